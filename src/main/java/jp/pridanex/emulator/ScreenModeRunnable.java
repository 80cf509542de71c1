/*
 * Applies the screen mode at index in modes through the native call, then reports the outcome on
 * the UI thread.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ScreenModeRunnable implements Runnable {
    public final EmulatorActivity activity;
    public final long nativeHandle;
    public final int slot;
    public final int[] modes;
    public final int index;
    public final DialogInterface dialog;

    public ScreenModeRunnable(EmulatorActivity emulatorActivity, long j, int i, int[] iArr, int i2, DialogInterface dialogInterface) {
        activity = emulatorActivity;
        nativeHandle = j;
        slot = i;
        modes = iArr;
        index = i2;
        dialog = dialogInterface;
    }

    @Override
    public final void run() {
        int unused = EmulatorActivity.DEFAULT_STATE;

        int mode = modes[index];
        boolean res = false;
        long handle = nativeHandle;
        // modes 0 and 1 are never sent to the native side
        if (handle != 0 && slot != 0 && mode != 0 && mode != 1) {
            res = QuickGameSettings.setScreenModeNative(handle, slot, strings.StringUtils.nameOf(mode));
        }
        // The hand-off goes through runOnUiThread, so UiUpdateTask3 touches the dialog on the UI
        // thread whatever thread ran this.
        activity.runOnUiThread(new UiUpdateTask3(activity, dialog, res, modes, index));
    }
}
