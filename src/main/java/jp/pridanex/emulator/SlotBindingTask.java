/*
 * Builds a BaseBridgeController for an emulator activity around an i0.d_2 made from a native
 * handle, then loads its settings.
 */
package jp.pridanex.emulator;

public final class SlotBindingTask extends GamepadOverlayView {
    public static final int NONE = 0;

    public final i0.d_2 bridge;

    public SlotBindingTask(EmulatorActivity emulatorActivity, long handle, EmulatorCallback callback, EmulatorTask emulatorTask) {
        // The public constructor creates the bridge from the handle and hands it to the private
        // one.
        this(emulatorActivity, new i0.d_2(emulatorActivity, handle), callback, emulatorTask);
    }

    // Shares one bridge instance between the visibility listener and the field.
    private SlotBindingTask(EmulatorActivity emulatorActivity, i0.d_2 bridge, EmulatorCallback callback, EmulatorTask emulatorTask) {
        super(emulatorActivity, new VisibilityListener(5, bridge), new DriverStore(callback, emulatorTask));
        this.bridge = bridge;
        // Settings load only after the bridge field is set, so loading can already use it.
        reloadSettings();
    }
}
