/*
 * Tracks one game controller's analog state from Android motion events: six axes, a hat bit field
 * and two trigger flags. The first joystick or gamepad device seen is claimed, and other devices
 * are ignored until reset releases the claim. handleMotion fills the axes through readAxis, which
 * applies a dead zone. An optional mapping supplies an axis code and an inversion flag for each
 * slot.
 */
package jp.pridanex.emulator;

import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Arrays;

public final class MotionAxisState {
    public int pointerId = -1;
    public final float[] axes = new float[6];
    public int hat;
    public int buttons;
    public boolean rightTriggerDown;
    public boolean leftTriggerDown;
    public GameLibrary mapping;

    public final void reset() {
        this.pointerId = -1;
        this.hat = 0;
        this.buttons = 0;
        this.rightTriggerDown = false;
        this.leftTriggerDown = false;
        Arrays.fill(this.axes, 0.0f);
    }

    public final float axisOrButton(int index) {
        // Slots 4 and 5 report 1.0 while leftTriggerDown or rightTriggerDown is set, overriding
        // the analog value.
        return (index == 4 && leftTriggerDown) || (index == 5 && rightTriggerDown) ? 1.0f : this.axes[index];
    }

    public static float readAxis(MotionEvent event, int axis) {
        float value = event.getAxisValue(axis);
        InputDevice.MotionRange range = event.getDevice() == null ? null : event.getDevice().getMotionRange(axis, event.getSource());
        // Values within the device's flat range, or within 0.15 when no range is reported, read as
        // 0. For example, a drift of 0.1 on a device with no range gives 0.
        return Math.abs(value) > (range == null ? 0.15f : range.getFlat()) ? value : 0.0f;
    }

    public final boolean handleMotion(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && claimDevice(event.getDeviceId(), event.getSource())) {
            for (int i = 0; i < 6; i++) {
                // With a mapping, root is read as an int array of axis codes and items as a
                // boolean array of inversion flags, both indexed by slot.
                int axis = this.mapping == null ? GameLibrary.AXIS_CODES[i] : ((int[])this.mapping.root)[i];
                float value = readAxis(event, axis);
                if (this.mapping != null) value *= ((boolean[])this.mapping.items)[i] ? -1.0f : 1.0f;
                // Slots 1 and 3 are negated after any inversion, and trigger slots 4 and 5 are
                // clamped to at least 0.
                if (i == 1 || i == 3) value = -value;
                else if (i >= 4) value = Math.max(0.0f, value);
                this.axes[i] = value;
            }
            // When slot 4 uses AXIS_LTRIGGER or no mapping exists, AXIS_BRAKE is also read and the
            // larger value wins. Slot 5 does the same with AXIS_RTRIGGER and AXIS_GAS.
            if (this.mapping == null || ((int[])this.mapping.root)[4] == 17) this.axes[4] = Math.max(this.axes[4], readAxis(event, 23));
            if (this.mapping == null || ((int[])this.mapping.root)[5] == 18) this.axes[5] = Math.max(this.axes[5], readAxis(event, 22));
            this.hat = 0;
            float hatX = readAxis(event, 15);
            float hatY = readAxis(event, 16);
            // The hat bits match the d-pad bits in keyCodeToButton, so a hatX of -1.0 sets bit 4
            // just as KEYCODE_DPAD_LEFT does.
            if (hatX < -0.5) this.hat |= 4;
            if (hatX > 0.5) this.hat |= 8;
            if (hatY < -0.5) this.hat |= 1;
            if (hatY > 0.5) this.hat |= 2;
            return true;
        }
        return false;
    }

    public final boolean claimDevice(int deviceId, int source) {
        if ((source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD &&
            (source & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;
        // A second device is rejected while another id is held; reset sets pointerId back to -1.
        if (this.pointerId != -1 && this.pointerId != deviceId) return false;
        this.pointerId = deviceId;
        return true;
    }

    public static int keyCodeToButton(int keyCode) {
        switch (keyCode) {
            case 19: return 1;
            case 20: return 2;
            case 21: return 4;
            case 22: return 8;
            case 96: return 4096;
            case 99: return 16384;
            case 97: return 8192;
            case 100: return 32768;
            case 102: return 256;
            case 103: return 512;
            case 106: return 64;
            case 107: return 128;
            case 108: return 16;
            case 109: return 32;
            default: break;
        }
        // KEYCODE_DPAD_CENTER shares the 4096 bit with KEYCODE_BUTTON_A; any other unlisted key
        // yields 0.
        return keyCode == 23 ? 4096 : 0;
    }
}
