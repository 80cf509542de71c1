/*
 * Captures joystick motion for the controller-shortcut dialog. It keeps a per-device axis state
 * that is read from the "controllers" preferences, and it forwards axes 4 and 5 and the hat to the
 * shortcut capture.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class ControllerMotionListener implements View.OnGenericMotionListener {
    public final ControllerShortcutsActivity activity;
    public final OverlayToggle binding;
    public final AlertDialog dialog;
    public final TextView statusView;

    public ControllerMotionListener(AlertDialog dialog, TextView statusView, ControllerShortcutsActivity activity, OverlayToggle binding) {
        this.activity = activity;
        this.binding = binding;
        this.dialog = dialog;
        this.statusView = statusView;
    }

    @Override
    public final boolean onGenericMotion(View v, MotionEvent event) {
        ControllerShortcutsActivity activity = this.activity;
        // only joystick motion while this dialog is the open capture dialog
        if (activity.dialog != dialog || activity.manager == null || activity.browseState == null || event.getDeviceId() < 0
                || event.getDevice() == null || (event.getSource() & 0x1000010) != 16777232) {
            // Returning false leaves the event unconsumed, so other handlers can still see it.
            return false;
        }
        // Axis state is created the first time a device id is seen and is cached by that id; its
        // mapping is keyed by the device descriptor.
        MotionAxisState state = (MotionAxisState) activity.pending.get(event.getDeviceId());
        if (state == null) {
            state = new MotionAxisState();
            state.mapping = new GameLibrary(activity.getSharedPreferences("controllers", 0), event.getDevice().getDescriptor());
            activity.pending.put(event.getDeviceId(), state);
        }
        // If handleMotion reports no change, the event is left unconsumed and the capture is not
        // updated.
        if (!state.handleMotion(event)) {
            return false;
        }
        activity.manager.updateFromInput(event.getDeviceId(), state.axisOrButton(4), state.axisOrButton(5),
                state.hat, new ShortcutViewStateListener(activity, binding, dialog, statusView, 1));
        return true;
    }
}
