/*
 * Keeps CompatibilityActivity.selection on the highlighted row of the report list (D-pad or
 * keyboard focus), so the sidebar's actions apply to it.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class ReportSelectionListener implements AdapterView.OnItemSelectedListener {
    public final CompatibilityActivity activity;

    public ReportSelectionListener(CompatibilityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= activity.reportRows.size()) return;
        activity.selection = activity.reportRows.get(position).id;
        activity.refreshSidebarMenu();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
