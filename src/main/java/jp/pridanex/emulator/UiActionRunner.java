/*
 * Runs one of eleven small actions chosen by actionId, most of which only read a static field of
 * another class. The actions with real effects close the remote pairing dialog, stop RemoteHost
 * when nothing keeps it running, and refresh the current emulator activity through
 * RemoteInputBridge.
 */
package jp.pridanex.emulator;

import android.app.Dialog;

import java.util.List;

/** Small UI/runtime actions queued as independent Runnable handlers. */
public final class UiActionRunner implements Runnable {
    public final int actionId;

    public UiActionRunner(int actionId) { this.actionId = actionId; }

    private void reset() {}

    @Override
    public void run() {
        // The bare static reads have no effect beyond loading the owning class.
        switch (actionId) {
            case 0 -> {
                int state = HintState.STABILITY;
            }
            case 1 -> {}
            case 2 -> {
                int init = LauncherActivity.CLASS_INIT;
            }
            case 3 -> {
                int flag = NetplayActivity.DEFAULT_FLAG;
            }
            // Dismisses any open pairing dialog and clears both the dialog and hostId, even when
            // no dialog was open.
            case 4 -> {
                Dialog dialog = RemoteHost.pairingDialog;
                if (dialog != null) dialog.dismiss();
                RemoteHost.pairingDialog = null;
                RemoteHost.hostId = null;
            }
            // Stops RemoteHost only when remote mode is off and no activity is started; case 6
            // checks the same two conditions in the opposite order.
            case 5 -> {
                if (!RemoteHost.remoteActivated && RemoteHost.startedActivityCount == 0) {
                    RemoteHost instance = RemoteHost.INSTANCE;
                    RemoteHost.stop();
                }
            }
            case 6 -> {
                if (RemoteHost.startedActivityCount == 0 && !RemoteHost.remoteActivated) {
                    RemoteHost instance = RemoteHost.INSTANCE;
                    RemoteHost.stop();
                }
            }
            case 7 -> {
                // Does nothing if no activity is set; otherwise it applies the bridge update
                // before refreshing the input state.
                EmulatorActivity activity = RemoteInputBridge.currentActivity;
                if (activity != null) { activity.onRemoteBridgeUpdate(); activity.refreshInputState(); }
            }
            case 8 -> {
                List sections = SettingsNavigator.topSections;
            }
            case 9 -> {
                int init = ToolsActivity.CLASS_INIT;
            }
            case 10 -> {
                List names = ControlSettings.buttonNames;
            }
            // Also handles any id above 10 or below 0.
            default -> {
                int tab = TvTabBar.FIRST_TAB;
            }
        }
    }
}
