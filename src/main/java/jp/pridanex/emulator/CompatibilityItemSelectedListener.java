/*
 * Turns spinner selections on the compatibility screen into a filter value on the activity, notes
 * whether the user made the change, and reapplies the filter.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class CompatibilityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final CompatibilityActivity activity;

    public CompatibilityItemSelectedListener(CompatibilityActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside filterOptions are ignored, so an out-of-range callback never indexes
        // past the list.
        if (position < 0 || position >= this.activity.reportRows.size()) {
            return;
        }
        CompatibilityActivity compatibilityActivity = this.activity;
        compatibilityActivity.selection = compatibilityActivity.reportRows.get(position).id;
        // Only a selection made while the spinner has focus is flagged as user-driven; other
        // selections leave the flag as it was.
        if (this.activity.reportList.hasFocus()) {
            this.activity.selectionChanged = true;
        }
        this.activity.refreshSidebarMenu();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
