/*
 * One dialog click listener serves many screens: kind selects which action runs, and target is
 * cast to the matching type. Most kinds set a cancel flag, finish or refresh an activity, or start
 * another screen. Others persist a choice made by list index, pass a folder selection to
 * background work, or revoke a trusted remote device. For those, which is the tapped item's
 * position in the list the dialog was built from.
 */
package jp.pridanex.emulator;

import choices.ChoiceMapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Click handler shared by several dialogs; kind selects the action on target. */
public final class DialogClickListener6 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;
    public DialogClickListener6(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    /**
     * Shortcut for the trust-revoke action, kind 11, on one trusted device.
     */
    public DialogClickListener6(app.remote.tls.TrustedDevice d) {
        this.kind = 11;
        RemoteHost host = RemoteHost.instance;
        this.target = d;
    }
    @Override public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (kind) {
            case 0: {
                PortableSettings a = (PortableSettings) target;
                // The item is handled only if that dialog is still showing, still on top, has its
                // list enabled, and which is a valid index into the folder list.
                if (a.isDialogShowing(a.titleId) && DialogStack.isTopDialog((AlertDialog) a.driverPackages)
                        && ((AlertDialog) a.driverPackages).getListView().isEnabled() && which >= 0 && which < ((ArrayList<String>) a.driver).size()) {
                    // Incrementing titleId gives this selection a new request number, which goes
                    // to the background task.
                    final int selectionRequest = ++a.titleId;
                    final String folderUri = ((ArrayList<String>) a.driver).get(which);
                    // Lock input while the selection is handled off the UI thread.
                    DialogUtils.setDialogCancelable((AlertDialog) a.driverPackages, false);
                    ((AlertDialog) a.driverPackages).getListView().setEnabled(false);
                    // Because the list was disabled just before this, a second tap fails the guard
                    // until the task re-enables it.
                    GameSettings.executor.execute(new DeferredUiTask(a, folderUri, selectionRequest, 20));
                }
                return;
            }
            case 1:
                ((BackupActivity) target).disposed.set(true);
                return;
            case 2: {
                int s = ControllerShortcutsActivity.DEFAULT_CODE;
                ControllerShortcutsActivity a = (ControllerShortcutsActivity) target;
                a.runJob(new SessionCallbacks(a));
                return;
            }
            case 3: {
                int s = DriversActivity.DEFAULT_FLAG;
                ((DriversActivity) target).refreshPage(false);
                return;
            }
            case 4: {
                int s = FilesActivity.DEFAULT_STATE;
                ((FilesActivity) target).finish();
                return;
            }
            case 5:
                ((AtomicBoolean) target).set(true);
                return;
            case 6: {
                ((GameSourcesActivity) target).cancelRequested.set(true);
                return;
            }
            case 7:{
                String[][] a = InitialSetupActivity.languageTable;
                InitialSetupActivity a2 = (InitialSetupActivity) target;
                a2.startActivityForResult(new Intent(
                                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:" + a2.getPackageName())),
                        27052);
                return;}
            case 8: {
                GameLibraryView a = (GameLibraryView) target;
                // which indexes the view-mode choices the dialog listed. The choice is saved as a
                // key, and the library is rebuilt before focus is put back on a view by its id.
                a.viewMode = ChoiceMapper.values(4)[which];
                a.viewPrefs.edit().putString("view_mode", StringUtils.formatViewMode(a.viewMode)).apply();
                dialog.dismiss();
                a.rebuild();
                View focus = a.findViewById(2131165249);
                if (focus != null) {
                    focus.requestFocus();
                }
                return;
            }
            case 9: {
                PipSettingsActivity a = (PipSettingsActivity) target;
                String pkg = a.apps.get(which).packageName;
                dialog.dismiss();
                SessionOptions c = a.pipSettings;
                // Copies the current options with only the package replaced, then saves the copy.
                a.saveSettings(new SessionOptions(c.isEnabled, c.isLocked, pkg, c.subtitle));
                return;
            }
            case 10: {
                RemoteHost host = RemoteHost.instance;
                RemoteHostProfileRequest request = (RemoteHostProfileRequest) target;
                // Ends the pending pairing for this client with the no-connection result.
                host.finishPairing(request.clientId, NoConnectionResult.INSTANCE);
                return;
            }
            case 11: {
                int s = RemoteControllersActivity.LIMIT;
                UUID clientId = ((app.remote.tls.TrustedDevice) target).clientId;
                RemoteHost host = RemoteHost.instance;
                app.remote.tls.HostIdentityStore a = host.trustStore;
                // throwUninitialized reports the missing trust store; throw null ends the branch
                // even if that call returns.
                if (a == null) {
                    internal.NullChecks.throwUninitialized("trustStore");
                    throw null;
                }
                String id = clientId.toString();
                // Removes all five entries kept under the client id prefix, then drops any live
                // session for that client.
                a.prefs.edit().remove(id + ".pin").remove(id + ".name").remove(id + ".slot")
                        .remove(id + ".profile_xuid").remove(id + ".profile_name").apply();
                RemoteConnection session = host.activeSessions.get(clientId);
                if (session != null) session.disconnect("trust revoked");
                return;
            }
            default:
                ((TraceSurfaceCallback) target).activity.finish();
                return;
        }
    }
}
