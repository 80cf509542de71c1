/*
 * Performs two quick-settings jobs, chosen by kind, and both finish by posting work to the
 * activity's UI thread. Kind 0 asks native code to apply a tool to a slot and reports the boolean
 * outcome through DeferredUiAction kind 3. Other kinds read the native screen-mode name, map it to
 * a mode value, and open a choice dialog with that value.
 */
package jp.pridanex.emulator;

import choices.ChoiceMapper;
import strings.StringUtils;

public final class QuickSettingsRunnable implements Runnable {
    public final int kind;
    public final EmulatorActivity activity;
    public final long handle;
    public final int slot;
    public final int tool;

    public QuickSettingsRunnable(int slot, int tool, int kind, long handle, EmulatorActivity activity) {
        this.kind = kind;
        this.activity = activity;
        this.handle = handle;
        this.slot = slot;
        this.tool = tool;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EmulatorActivity activity = this.activity;
                boolean applied = false;
                long handle = this.handle;
                // A handle of 0 means there is no native instance, and slot 0 is likewise
                // rejected. Either one leaves applied false.
                if (handle != 0L) {
                    int slot = this.slot;
                    if (slot != 0) {
                        int tool = this.tool;
                        // Only tools 8 to 11, 20 and 21 reach native code. For example, tool 12
                        // skips the call and reports false.
                        if (tool >= 8 && tool <= 11 || tool == 20 || tool == 21) {
                            applied = QuickGameSettings.applyToolNative(handle, slot, tool);
                        }
                    }
                }
                activity.runOnUiThread(new DeferredUiAction(activity, applied, 3));
                return;
            default:
                activity = this.activity;
                long handle2 = this.handle;
                // This branch does not check handle2 for zero before calling native code.
                String current = QuickGameSettings.screenModeNative(handle2);
                int[] modes = ChoiceMapper.values(4);
                int length = modes.length;
                int n = 0;
                int mode;
                // Falls back to mode 1 when no mode name matches the native one.
                while (true) {
                    if (n >= length) {
                        mode = 1;
                        break;
                    }
                    mode = modes[n];
                    // Modes are tried in array order and the first whose name equals the native
                    // string wins.
                    if (StringUtils.nameOf(mode).equals(current)) {
                        break;
                    }
                    n++;
                }
                // The dialog receives the original slot, tool and handle together with the
                // resolved mode.
                activity.runOnUiThread(new EmulatorChoiceDialogRunnable(this.slot, mode, this.tool, handle2, activity));
                return;
        }
    }
}
