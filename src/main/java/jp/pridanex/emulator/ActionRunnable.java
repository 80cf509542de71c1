/*
 * Runs one of four deferred UI actions chosen by mode, with context, extra and data cast to that
 * mode's types. The actions are: restoring a tools dialog and reporting an error, handing a trace
 * surface to the UI thread, re-running a windowed app action with new cvars, and refocusing or
 * submitting a text field. Modes 0 and 2 first check that their activity is still alive, and the
 * default mode checks that the field is still attached, doing nothing otherwise.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object context;
    public final Object extra;
    public final Object data;

    public ActionRunnable(Object activity, Object input, Object callback, int mode) {
        this.mode = mode;
        this.context = activity;
        this.extra = input;
        this.data = callback;
    }

    @Override
    public final void run() {
        Object override = data;
        Object overrides = extra;
        Object modeRaw = context;
        switch (mode) {
            case 0:
                int toolsState = ToolsActivity.STATE_NONE;
                ToolsActivity tools = (ToolsActivity) modeRaw;
                // A destroyed activity must not show dialogs, so the runnable returns without
                // touching the dialog.
                if (tools.isDestroyed()) {
                    return;
                }
                AlertDialog dialog = (AlertDialog) overrides;
                // The dialog's positive button and cancelability are restored first. The described
                // error then appears in a separate dialog with only an OK button.
                dialog.getButton(-1).setEnabled(true);
                DialogUtils.setDialogCancelable(dialog, true);
                String error = DialogUtils.describeError(tools, (Exception) override);
                String message = tools.getString(2131559060, error);
                new DialogBuilder(tools).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
                return;

            case 1:
                TraceSurfaceCallback traceSurfaceCallback = (TraceSurfaceCallback) modeRaw;
                TraceActivity activity = traceSurfaceCallback.activity;
                // The ANGLE choice is worked out here and passed, with the host frame and surface
                // view, to TraceSurfaceTask mode 3, which is posted to the UI thread.
                boolean useAngle = TraceActivity.shouldUseAngle(activity, activity.surfaceView);
                FrameLayout host = (FrameLayout) overrides;
                TraceSurfaceTask surfaceTask = new TraceSurfaceTask(traceSurfaceCallback, host, useAngle, (WindowSurfaceView) override, 3);
                activity.runOnUiThread(surfaceTask);
                return;

            case 2:
                int windowState = WindowedAppActivity.STATE_NONE;
                WindowedAppActivity windowedActivity = (WindowedAppActivity) modeRaw;
                if (!windowedActivity.isFinishing() && !windowedActivity.isDestroyed()) {
                    // The cvars bundle is put on the activity's intent before the action runs, so
                    // the action can read it under that extra key.
                    windowedActivity.getIntent().putExtra("jp.pridanex.emulator.WindowedAppActivity.EXTRA_CVARS", (Bundle) overrides);
                    ((Runnable) override).run();
                }
                return;

            default:
                Activity owner = (Activity) modeRaw;
                View root = owner.getWindow().getDecorView();
                // The decor view tag at this id is cleared whether or not the field is still
                // attached.
                root.setTag(2131165321, null);

                EditText source = (EditText) overrides;
                if (source.isAttachedToWindow()) {
                    boolean[] editorFlag = (boolean[]) override;
                    // IME action 3 is "search": submit directly unless the flag asks for focus only
                    if (editorFlag[0] || (source.getImeOptions() & 0xFF) != 3) {
                        source.requestFocus();
                    } else {
                        source.onEditorAction(3);
                    }
                }

                return;
        }
    }
}
