/*
 * Dialog click handler with two roles, selected by kind. With kind 0 it reacts to picking a
 * control from a list: button entries open a key-capture dialog and axis entries open an axis
 * picker. With kind 1 it is the axis picker's save button, which writes the chosen axis and invert
 * flag to preferences and then runs onSaved. The kind 0 path builds the kind 1 listener, and the
 * shared Object fields change type with kind.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

public final class ControllerMappingListener implements DialogInterface.OnClickListener {
    /**
     * With kind 0 the Object fields hold the Activity, the titles and the InputDevice; with kind 1
     * they hold the axis codes, the selector and the invert CheckBox.
     */
    public final int kind;
    public final Object contextOrAxes;
    public final Object titlesOrSelector;
    public final int slot;
    public final SharedPreferences preferences;
    public final String prefix;
    public final EmulatorActionRunnable onSaved;
    public final Object deviceOrCheckBox;

    public ControllerMappingListener(Activity activity, String[] titles, int slot, SharedPreferences preferences, String prefix, EmulatorActionRunnable onSaved, InputDevice device) {
        this.kind = 0;
        this.contextOrAxes = activity;
        this.titlesOrSelector = titles;
        this.slot = slot;
        this.preferences = preferences;
        this.prefix = prefix;
        this.onSaved = onSaved;
        this.deviceOrCheckBox = device;
    }

    public ControllerMappingListener(SharedPreferences preferences, String prefix, int slot, ArrayList axes, OptionSelector controls, CheckBox invertBox, EmulatorActionRunnable onSaved) {
        this.kind = 1;
        this.preferences = preferences;
        this.prefix = prefix;
        this.slot = slot;
        this.contextOrAxes = axes;
        this.titlesOrSelector = controls;
        this.deviceOrCheckBox = invertBox;
        this.onSaved = onSaved;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String[] titles = (String[]) this.titlesOrSelector;
                Activity activity = (Activity) this.contextOrAxes;
                // Entries below 16 are buttons; the key-capture dialog hands the pressed key to
                // KeyBindListener along with the slot, the prefix and the entry index.
                if (which < 16) {
                    AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(titles[which]).setMessage(R.string.control_press).setNegativeButton(android.R.string.cancel, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOnKeyListener(new KeyBindListener(this.slot, this.preferences, this.prefix, which, this.onSaved, alertDialog));
                    alertDialog.setOnShowListener(new DialogShowListener3(alertDialog, activity, 0));
                    alertDialog.show();
                    return;
                }
                // Entries from 16 on are axes, so entry 18 edits axis slot 2.
                int axisSlot = which - 16;
                ArrayList<Integer> axes = new ArrayList<>();
                ArrayList<String> axisNames = new ArrayList<>();
                InputDevice device = (InputDevice) this.deviceOrCheckBox;
                // Motion ranges can repeat an axis, so axes keeps each code only once, with its
                // name at the same index in axisNames.
                for (InputDevice.MotionRange range : device.getMotionRanges()) {
                    if (!axes.contains(range.getAxis())) {
                        axes.add(Integer.valueOf(range.getAxis()));
                        axisNames.add(MotionEvent.axisToString(range.getAxis()));
                    }
                }
                // A device with no motion ranges gets no dialog at all.
                if (!axes.isEmpty()) {
                    ViewGroup layout = SettingsTransfer.createColumn(activity);
                    GameLibrary library = new GameLibrary(this.preferences, device.getDescriptor());
                    // Preselects the axis saved for this slot; indexOf returns -1 when that axis
                    // is not on this device, and max turns that into the first entry.
                    OptionSelector selector = new OptionSelector(activity, axisNames, Math.max(0, axes.indexOf(Integer.valueOf(((int[]) library.root)[axisSlot]))));
                    CheckBox invertBox = new CheckBox(activity);
                    invertBox.setText(R.string.gamepad_invert);
                    // The ternary reduces to the stored invert flag for this slot.
                    invertBox.setChecked((((boolean[]) library.items)[axisSlot] ? -1.0f : 1.0f) < 0.0f);
                    layout.addView((Button) selector.view);
                    layout.addView(invertBox);
                    new DialogBuilder(activity).setTitle(titles[which]).setView(layout).setPositiveButton(R.string.save, new ControllerMappingListener(this.preferences, this.prefix, axisSlot, axes, selector, invertBox, this.onSaved)).setNegativeButton(android.R.string.cancel, null).show();
                }
                return;
            }
            default: {
                // Writes keys prefix + "axis." + slot and prefix + "invert." + slot, so slot 2
                // writes keys ending in axis.2 and invert.2. apply saves asynchronously, and
                // onSaved runs right after.
                this.preferences.edit().putInt(this.prefix + "axis." + this.slot, (Integer) ((ArrayList) this.contextOrAxes).get(((OptionSelector) this.titlesOrSelector).selectedIndex)).putBoolean(this.prefix + "invert." + this.slot, ((CheckBox) this.deviceOrCheckBox).isChecked()).apply();
                this.onSaved.run();
                return;
            }
        }
    }
}
