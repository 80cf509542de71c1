/*
 * A click on a row of the compatibility report list: the row becomes the selection and its own
 * action runs (open a game's reports, or rate or delete a report). Ignored while a task runs.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class ReportClickListener implements AdapterView.OnItemClickListener {
    public final CompatibilityActivity activity;
    public final int kind;

    public ReportClickListener(CompatibilityActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CompatibilityActivity activity = this.activity;
        if (activity.busy || position < 0 || position >= activity.reportRows.size()) return;
        ListRow row = activity.reportRows.get(position);
        activity.selection = row.id;
        activity.refreshSidebarMenu();
        row.action.run();
    }
}
