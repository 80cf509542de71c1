/*
 * One rumble output the rumble test can drive (RumbleController.listRumbleDevices): the target as
 * the screen lists it, and the Vibrator motors that make it vibrate (none for an SDL/HID pad, which
 * the native rumble drives instead).
 */
package jp.pridanex.emulator;

import java.util.List;

public final class Endpoint {
    public final RumbleTestTarget target;
    public final List motors;

    public Endpoint(RumbleTestTarget target, List motors) {
        this.target = target;
        this.motors = motors;
    }
}
