/*
 * A dialog click handler with three behaviours picked by constructor: mode 0 binds an input device
 * to a controller slot, mode 1 stores a controller type for a slot, and mode 2 starts a metadata
 * search. The choice field holds a different type per mode: a list of device ids, an array of type
 * values, or the button that started the search. The which index from the dialog selects an entry
 * in choice for modes 0 and 1.
 * Built with only a mode (no host), it is a dialog click handler that ignores which button was
 * pressed. Mode 0 sets the static UpdateNotifier.suppressed flag, and any other mode calls
 * notifyChanged on RemoteHost.instance.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.InputDevice;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final TvAwareActivity host;
    public final int slot;
    public final Object choice;

    public DialogChoiceListener(EmulatorActivity host, int slot, int[] choice) {
        this.mode = 1;
        this.host = host;
        this.slot = slot;
        this.choice = choice;
    }

    public DialogChoiceListener(EmulatorActivity host, ArrayList choice, int slot) {
        this.mode = 0;
        this.host = host;
        this.choice = choice;
        this.slot = slot;
    }

    public DialogChoiceListener(int mode) {
        this.mode = mode;
        this.host = null;
        this.slot = 0;
        this.choice = null;
    }

    public DialogChoiceListener(MetadataActivity host, int slot, SidebarLayout sidebar, Button choice) {
        this.mode = 2;
        this.host = host;
        this.slot = slot;
        this.choice = choice;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface d, int which) {
        if (this.host == null) {
            // Built with only a mode: the button pressed does not matter.
            switch (mode) {
                default -> {
                    RemoteHost host = RemoteHost.instance;
                    host.notifyChanged();
                }
                case 0 -> {
                    UpdateNotifier.suppressed = true;
                }
            }
            return;
        }
        int index = 0;
        final int slot = this.slot;
        Object choice = this.choice;
        final TvAwareActivity host = this.host;
        switch (this.mode) {
        case 0:
            {
                EmulatorActivity emulatorActivity = (EmulatorActivity) host;
                // Called before any preference is changed, so the activity can prepare for the
                // slot change.
                emulatorActivity.prepareSlotChange();

                int device = ((ArrayList<Integer>) choice).get(which).intValue();
                SharedPreferences.Editor editor = emulatorActivity.controllerPrefs.edit();
                // Non-negative values are real InputDevice ids, stored by descriptor so the
                // binding survives reconnects. -3 means keyboard, -4 means disconnected, and every
                // other negative value is stored as "virtual".
                InputDevice inputDevice = device >= 0 ? InputDevice.getDevice(device) : null;
                if (device >= 0 && inputDevice == null) {
                    device = -4;
                }
                String id = device >= 0 ? inputDevice.getDescriptor() : device == -3 ? "keyboard" : device == -4 ? "disconnected" : "virtual";
                MotionAxisState[] states = emulatorActivity.slotStates;
                // A real device moves here from any other slot it was bound to
                while (true) {
                    if (index >= 4) {
                        break;
                    }
                    // Only real devices and the keyboard are unique. If the same one is in another
                    // slot, matched by live pointerId or by saved descriptor, that slot is reset
                    // and its saved value blanked. Virtual or disconnected choices may repeat
                    // across slots.
                    if (index != slot && (device >= 0 || device == -3) && (states[index].pointerId == device || id.equals(emulatorActivity.controllerPrefs.getString("slot" + index, null)))) {
                        states[index].reset();
                        editor.putString("slot" + index, "");
                    }
                    index++;
                }
                // -2 removes the slot's saved entry entirely instead of storing "virtual".
                if (device == -2) {
                    editor.remove("slot" + slot);
                } else {
                    editor.putString("slot" + slot, id);
                }
                editor.apply();
                states[slot].reset();
                // Negative choices leave no live device attached, so pointerId becomes -1.
                states[slot].pointerId = device < 0 ? -1 : device;
                emulatorActivity.onSlotsChanged();
                emulatorActivity.applyControllerSettings();
                break;
            }
        case 1:
            {
                EmulatorActivity activity = (EmulatorActivity) host;
                // The stored value is the choice's entry at which, saved as "type<slot>", and the
                // settings are reapplied before the dialog closes.
                activity.controllerPrefs.edit().putInt("type" + slot, ((int[]) choice)[which]).apply();
                activity.applyControllerSettings();
                d.dismiss();
                break;
            }
        default:
            {
                MetadataActivity activity = (MetadataActivity) host;
                // busy blocks a second search from repeated taps. It is set here, and the
                // button is disabled before the task is queued on the worker.
                if (!activity.busy) {
                    activity.busy = true;
                    View button = (Button) choice;
                    button.setEnabled(false);
                    DeferredUiTask task = new DeferredUiTask(activity, slot, button, 14);
                    activity.worker.execute(task);
                }
                break;
            }
        }
    }
}
