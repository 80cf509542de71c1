/*
 * Handles key events in the shortcut capture dialog, accepting only events from gamepad or
 * joystick devices. Each key code is mapped through the device's remap table, which is read from
 * the "controllers" preferences using the device descriptor. Press and release events for valid
 * buttons go to activity.manager.setItemFlag, with a ShortcutViewStateListener for the result.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.TextView;

public final class ShortcutKeyListener implements DialogInterface.OnKeyListener {
    public final ControllerShortcutsActivity activity;
    public final TextView statusView;
    public final OverlayToggle binding;
    public final AlertDialog dialog;

    public ShortcutKeyListener(AlertDialog dialog, TextView statusView, ControllerShortcutsActivity activity, OverlayToggle binding) {
        this.activity = activity;
        this.statusView = statusView;
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        ControllerShortcutsActivity activity = this.activity;
        InputDevice device = event.getDevice();
        // Returning false leaves the key to the dialog's normal handling. Because && binds tighter
        // than ||, a device is rejected only when it lacks both the gamepad and the joystick
        // source bits.
        if (activity.dialog != dialog || device == null
                || event.getDeviceId() < 0
                || (device.getSources() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
                && (device.getSources() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;

        GameLibrary record = new GameLibrary(
                activity.getSharedPreferences("controllers", Context.MODE_PRIVATE), device.getDescriptor());
        // A key with no stored mapping keeps its own key code.
        int button = ((SparseIntArray) record.store).get(keyCode, keyCode);
        // Buttons outside the valid set are not consumed.
        if (!BindingEntry.validButtons.contains(button)) return false;
        // Actions other than down and up are consumed but not dispatched.
        if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP) return true;
        // A cancelled event ends the capture and shows the failure text instead of being
        // dispatched.
        if (event.isCanceled()) { activity.resetSelection(); statusView.setText(R.string.binding_capture_failed); return true; }

        activity.manager.setItemFlag(event.getDeviceId(), button, event.getAction() == KeyEvent.ACTION_DOWN,
                event.getRepeatCount(), false, new ShortcutViewStateListener(activity, binding, dialog, statusView, 0));
        return true;
    }
}
