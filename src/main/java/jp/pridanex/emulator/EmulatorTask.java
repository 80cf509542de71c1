/*
 * Runs one of four activity actions, chosen by kind. Kind 2 handles a ready surface: it skips if
 * the activity is stopping, finishing or destroyed, and otherwise updates the status text and
 * queues title preparation for titleId on the activity's executor. Any kind other than 0, 1 and 2
 * completes the pending request with null.
 */
package jp.pridanex.emulator;

import android.util.Log;
import android.widget.Toast;

public final class EmulatorTask implements Runnable {
    public final int kind;
    public final EmulatorActivity activity;

    public EmulatorTask(EmulatorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int flag = EmulatorActivity.DEFAULT_FLAG;
                EmulatorActivity emulatorActivity = this.activity;
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(emulatorActivity, 2131559430, 1).show();
                return;
            }
            case 1: {
                int flag = EmulatorActivity.DEFAULT_FLAG;
                this.activity.applyPendingState();
                return;
            }
            case 2: {
                EmulatorActivity activity = this.activity;
                if (activity.exiting) {
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Log.i("xenia", "Android surface ready; preparing title");
                activity.statusView.setText(2131559164);
                long titleId = activity.titleId;
                activity.executor.execute(new EmulatorTask2(activity, titleId, 0));
                return;
            }
            default: {
                int flag = EmulatorActivity.DEFAULT_FLAG;
                this.activity.completePendingRequest(null);
                return;
            }
        }
    }
}
