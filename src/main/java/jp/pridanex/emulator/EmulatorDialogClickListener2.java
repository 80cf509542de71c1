/*
 * Serves many dialogs with one class. The action fixed at construction picks what a click does,
 * and which, the clicked index, matters only for actions 4 and 8. Actions 1, 3, 7, 9 and 10
 * restart without an intent, 2 resumes the session, and 0, 5 and 6 finish the activity.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

// Dispatches dialog button clicks to EmulatorActivity according to action.
public final class EmulatorDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final EmulatorActivity activity;

    public EmulatorDialogClickListener2(EmulatorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
        case 1:
            this.activity.restartEmulator(null);
            break;
        case 2:
            this.activity.resumeSession();
            break;
        case 3:
            this.activity.restartEmulator(null);
            break;
        case 4:
            // List items map to options from 8 upward: item 0 selects option 8 and item 2 selects
            // option 10.
            this.activity.selectOption(which + 8);
            break;
        case 5:
            this.activity.finish();
            break;
        case 6:
            this.activity.finish();
            break;
        case 7:
            this.activity.restartEmulator(null);
            break;
        case 8:
            // The picture-in-picture menu closes before any choice runs.
            dialog.dismiss();
            if (which == 0) {
                this.activity.enterPictureInPicture(false);
            } else if (which == 1) {
                this.activity.openPipBubble();
            } else if (which == 2) {
                this.activity.pauseEmulation();
                // The request code is cleared before finishActivity, so the field is already 0
                // even if that call throws. A zero code skips the call.
                int pipBubbleTaskId = this.activity.pipRequestCode;
                this.activity.pipRequestCode = 0;
                if (pipBubbleTaskId != 0) {
                    try {
                        this.activity.finishActivity(pipBubbleTaskId);
                    } catch (RuntimeException pipClosureUnavailable) {
                        Log.w("X360PiP", "Requested PiP closure unavailable", pipClosureUnavailable);
                    }
                }
                // Choices 2 and 3 both set backgroundRequested before prepareForBackground and
                // moveToBackground. Only choice 2 pauses first and shows a toast.
                this.activity.backgroundRequested = true;
                this.activity.prepareForBackground();
                this.activity.moveToBackground();
                Toast.makeText(this.activity, R.string.pip_paused, Toast.LENGTH_LONG).show();
            } else if (which == 3) {
                this.activity.backgroundRequested = true;
                this.activity.prepareForBackground();
                this.activity.moveToBackground();
            } else {
                this.activity.startActivity(new Intent(this.activity, PipSettingsActivity.class));
            }
            break;
        case 9:
            this.activity.restartEmulator(null);
            break;
        case 10:
            this.activity.restartEmulator(null);
            break;
        // Every unlisted action, negatives included, restarts through SessionActivity with the
        // current process id and a fixed install title id.
        default:
            Intent intent = new Intent(this.activity, SessionActivity.class);
            intent.putExtra("previous_pid", android.os.Process.myPid());
            intent.putExtra("install_title_id", 1414793383);
            this.activity.restartEmulator(intent);
            break;
        // Placed after default, but a switch matches by value, so action 0 still ends here.
        case 0:
            this.activity.finish();
        }
    }
}
