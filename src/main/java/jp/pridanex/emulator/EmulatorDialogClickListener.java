package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.InputDevice;

/**
 * Handles choices in the controller menus of EmulatorActivity for one player slot. Mode 0 opens a
 * button-mapping list for that player's input device, with a reset option. Other modes open a
 * selector for the controller type. Both dialogs pass their results on to separate listeners,
 * which receive the shared input preferences.
 */
public final class EmulatorDialogClickListener implements DialogInterface.OnClickListener {
    public final EmulatorActivity activity;
    public final int playerIndex;
    public final int mode;

    public EmulatorDialogClickListener(final EmulatorActivity activity, final int playerIndex,
            final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.playerIndex = playerIndex;
    }

    @Override
    public final void onClick(final DialogInterface di, final int which) {
        final int j = playerIndex;
        final EmulatorActivity eca = activity;
        switch (mode) {
        case 0:
            final SharedPreferences prefs = eca.controllerPrefs;
            final int deviceId = eca.slotStates[j].pointerId;
            final EmulatorActionRunnable action = new EmulatorActionRunnable(eca, 1);
            // Query additional information about the device.
            final InputDevice device = InputDevice.getDevice(deviceId);
            // A negative device id or a device that is no longer connected shows nothing.
            if (deviceId >= 0 && device != null) {
                // Find the mapping key base.
                final String mapping = "mapping." +
                        device.getDescriptor() + ".";

                // Get the mapping list.
                final String[] buttons = new String[] {
                        "A", "B", "X", "Y", "\u2191", "\u2193", "\u2190", "\u2192", "Start",
                        "Back", "LS", "RS", "LB", "RB", "LT", "RT", "LX", "LY", "RX", "RY",
                        eca.getString(R.string.axis_minus, "LT"),
                        eca.getString(R.string.axis_minus, "RT")
                };

                // Pass the mapping information off to the callback.
                new DialogBuilder(eca)
                        .setTitle(R.string.configure_controller)
                        .setItems(buttons, new ControllerMappingListener(eca, buttons,
                                deviceId, prefs, mapping, action, device))
                        .setNeutralButton(R.string.reset,
                                new DialogClickListener3(prefs, mapping, action, 5))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
            break;
        default:
            // Pairs each list position with a stored type value; the same array goes to
            // DialogChoiceListener, which converts the choice back.
            final int[] dialogChoiceListener = new int[] {0, 1, 2, 3, 4, 5, 6, 8, 19};

            int selection = 0;
            final Resources rsr = eca.getResources();

            final CharSequence[] itemsC = rsr.getStringArray(R.array.controller_types);

            // See which index to highlight.
            for (int i = 0; i < 9; i++) {
                // If the stored "type<player>" value is not in the array, position 0 stays
                // checked. For example, a stored 8 checks position 7.
                if (dialogChoiceListener[i] == eca.controllerPrefs.getInt("type" +
                        j, 0)) {
                    selection = i;
                }
            }

            // Show the controller type selector.
            new DialogBuilder(eca)
                    .setTitle(R.string.controller_type)
                    .setSingleChoiceItems(itemsC, selection,
                            new DialogChoiceListener(eca, j, dialogChoiceListener))
                    .setNegativeButton(android.R.string.cancel, null).show();
            break;
        }
    }
}
