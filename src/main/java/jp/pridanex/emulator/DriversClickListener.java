/*
 * One click listener serves DriversActivity's buttons, with kind choosing the action: refresh,
 * previous or next page, a background scan, a probe, clearing the repository choice, or a document
 * picker. Every action except refresh is ignored while the activity is busy.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.view.View;

public final class DriversClickListener implements View.OnClickListener {
    public final int kind;
    public final DriversActivity activity;

    public DriversClickListener(DriversActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DriversActivity driversActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = DriversActivity.DEFAULT_FLAG;
                // Refresh runs even while busy, and passes true where the other page redraws pass
                // false.
                driversActivity.refreshPage(true);
                return;
            case 1:
                if (!driversActivity.busy) {
                    // Page index moves before the redraw, so refreshPage renders the new page.
                    driversActivity.pageIndex--;
                    driversActivity.refreshPage(false);
                }
                return;
            case 2:
                if (!driversActivity.busy) {
                    driversActivity.runBackground(2131558724, new DriverScanTask(driversActivity, 1));
                }
                return;
            case 3:
                if (!driversActivity.busy) {
                    driversActivity.pageIndex++;
                    driversActivity.refreshPage(false);
                }
                return;
            case 4:
                if (!driversActivity.busy) {
                    driversActivity.startDriverProbe("");
                }
                return;
            case 5:
                if (!driversActivity.busy) {
                    // -1 clears the chosen repository before the page is redrawn.
                    driversActivity.repositoryIndex = -1;
                    driversActivity.refreshPage(false);
                }
                return;
            default:
                if (!driversActivity.busy) {
                    // Opens the storage picker for any openable file; the result returns to
                    // onActivityResult with request code 1.
                    driversActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                            .setType("*/*").addCategory("android.intent.category.OPENABLE"), 1);
                }
                return;
        }
    }
}
