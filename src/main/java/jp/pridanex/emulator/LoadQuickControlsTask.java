/*
 * Collects three pieces of quick-control state for one controller port: its bindings, its
 * favorites and a touch-visibility flag. Each is read in its own try block, so a failure is logged
 * and leaves only that value null. All three are then posted together with the slot index to the
 * UI thread. The reads block, so run is meant for a background thread.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.util.Log;

import java.util.List;

public final class LoadQuickControlsTask implements Runnable {
    public final EmulatorActivity activity;
    public final int controllerPort;
    public final int slotIndex;

    public LoadQuickControlsTask(EmulatorActivity activity, int controllerPort, int slotIndex) {
        this.activity = activity;
        this.controllerPort = controllerPort;
        this.slotIndex = slotIndex;
    }

    // Reads bindings, favorites and touch visibility off the UI thread, then hands them to the UI thread.
    @Override // java.lang.Runnable
    public final void run() {
        int port = this.controllerPort;
        int classFlag = EmulatorActivity.classFlag;
        Activity activity = this.activity;
        LookupResult bindings = null;
        try {
            SettingsStorage storage = new SettingsStorage(activity, 0);
            // The same storage object both executes the task and is handed to it.
            bindings = (LookupResult) storage.withShortcutsLock(new SettingsTask(port, storage));
        } catch (Exception e) {
            Log.w("X360QuickControls", "Bindings unavailable", e);
        }
        List list = null;

        try {
            list = ((FavoritesResult) new SettingsStorage(activity, 2).update(new FavoritesQuery(port))).items;
        } catch (Exception e) {
            Log.w("X360QuickControls", "Favorites unavailable", e);
        }
        Boolean visible = null;
        try {
            // The key is "visible:" followed by the port widened with Integer.toUnsignedLong, so a
            // negative port is keyed by its unsigned value.
            Object value = new ControlsSettings(activity, true).settings.opt("visible:".concat(ControlsSettings.toKeyHex(Integer.toUnsignedLong(port))));
            if (value != null) {
                // A stored value that is not a Boolean is thrown and caught below, which leaves
                // visible null as if the key were absent.
                if (!(value instanceof Boolean)) {
                    throw new UiIoException(R.string.launch_failed);
                }
                visible = (Boolean) value;
            }
        } catch (Exception e) {
            Log.w("X360QuickControls", "Touch visibility unavailable", e);
        }
        activity.runOnUiThread(new UiUpdateTask(activity, this.slotIndex, bindings, list, visible, 0));
    }
}
