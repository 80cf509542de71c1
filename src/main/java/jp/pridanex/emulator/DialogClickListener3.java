/*
 * Serves as the click handler for many dialogs and picks its behaviour from mode. Each mode reads
 * the three untyped slots as the types its case casts them to, so whoever creates the listener
 * must pass target, extra and extra2 in exactly those types. Most branches treat the chosen
 * position as an index into an array or list held in extra or extra2, then save a setting or hand
 * work to an executor or thread. Some branches build follow-up dialogs with this same class under
 * another mode: 11 chains to 12, and 14 can open an entry dialog that the default branch answers.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.InputDevice;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import textutils.StringUtils;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 14 have their own cases, and any other value,
     * including the 15 used below, falls to the default.
     */
    public final int mode;
    public final Object target;

    public final Object extra;

    public DialogClickListener3(Object target, Object extra, Object extra2, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.extra2 = extra2;
    }

    public final Object extra2;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                GpuCompatibilityActivity gpuActivity = (GpuCompatibilityActivity) this.target;
                // Focus state is captured before the dialog is dismissed, and it is passed on to
                // the background task.
                Bundle savedFocusState = SettingsTransfer.saveFocusState(gpuActivity.scrollView);
                dialog.dismiss();
                String selection = null;
                // Choice 0 means no selection and leaves selection null; choice n picks entry n -
                // 1 of the array, so with entries {a, b}, choice 2 yields b.
                if (which != 0) {
                    selection = ((String[]) this.extra2)[which - 1];
                }
                gpuActivity.busy = true;
                // The request counter is bumped and the new value is passed to the task, so each
                // selection runs under its own id.
                long requestId = gpuActivity.requestId + 1;
                gpuActivity.requestId = requestId;
                gpuActivity.statusText.setText(2131559201);
                gpuActivity.listLayout.setEnabled(false);
                GameSettings.backgroundExecutor.execute(new MultiModeTask(gpuActivity, selection, (String) this.extra, requestId, savedFocusState));
                return;
            }
            case 1: {
                PlayerAccountActivity playerAccountActivity = (PlayerAccountActivity) this.target;
                String accountText = ((EditText) this.extra).getText().toString();
                EditText editText = (EditText) this.extra2;
                String passwordText = editText.getText().toString();
                // The password field is emptied as soon as its text is read, so the text does not
                // stay in the dialog.
                editText.setText("");
                DispatchTask task = new DispatchTask(playerAccountActivity, accountText, passwordText, 6);
                // Marks the activity busy and refreshes its view before the sign-in work is queued
                // on the shared background executor.
                playerAccountActivity.busy = true;
                playerAccountActivity.refreshAccountView();
                GameSettings.backgroundExecutor.execute(new DeferredAction(13, playerAccountActivity, task));
                return;
            }
            case 2: {
                ArtworkSettingsActivity artworkActivity = (ArtworkSettingsActivity) this.target;
                // The stored preference is the raw choice index, and the button label is taken
                // from the array at the same index.
                artworkActivity.getSharedPreferences("android_settings", 0).edit().putInt("library_artwork", which).apply();
                String label = ((String[]) this.extra2)[which];
                Button artworkButton = (Button) this.extra;
                artworkButton.setText(label);
                dialog.dismiss();
                return;
            }
            case 3: {
                CompatibilityActivity compatActivity = (CompatibilityActivity) this.target;
                CompatibilityPage pageToLoad = (CompatibilityPage) this.extra2;
                String pageKey = (String) this.extra;
                // Builds a task from the page key and the page object, then runs it through the
                // activity's task runner.
                DispatchTask task = new DispatchTask(compatActivity, pageKey, pageToLoad, 1);
                compatActivity.runTask(new TaskRunner(6, compatActivity, task));
                return;
            }
            case 4: {
                CompatibilityActivity compatActivity = (CompatibilityActivity) this.target;
                String accountText = ((EditText) this.extra).getText().toString();
                EditText editText2 = (EditText) this.extra2;
                String passwordText = editText2.getText().toString();
                editText2.setText("");
                DispatchTask verifyTask = new DispatchTask(compatActivity, accountText, passwordText, 2);
                compatActivity.runTask(verifyTask);
                return;
            }
            case 5: {
                SharedPreferences prefs = (SharedPreferences) this.target;
                SharedPreferences.Editor editor = prefs.edit();
                Map<String, ?> prefsMap = prefs.getAll();
                String prefix = (String) this.extra;

                // Every stored key that begins with the prefix is removed in one editor, which is
                // applied once; only after that does the follow-up action run.
                for (String key : prefsMap.keySet()) {
                    if (key.startsWith(prefix)) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                ((EmulatorActionRunnable) this.extra2).run();
                return;
            }
            case 6: {
                ControllerShortcutsActivity shortcutsActivity = (ControllerShortcutsActivity) this.target;
                OverlayToggle toggle = (OverlayToggle) this.extra;
                List togglesList = (List) this.extra2;
                shortcutsActivity.saveShortcut(toggle, togglesList);
                return;
            }
            case 7: {
                ControlsActivity controlsActivity = (ControlsActivity) this.target;
                ControlsSettings settings = controlsActivity.preferences;
                InputDevice inputDevice = (InputDevice) this.extra;
                String descriptor = inputDevice.getDescriptor();

                ArrayList devices = (ArrayList) this.extra2;
                String targetPath = null;
                // Choice 0 clears the rumble path for this device; choice n takes the path of
                // device n - 1 in the list.
                if (which != 0) {
                    targetPath = ((InputDeviceInfo) devices.get(which - 1)).path;
                }
                JSONObject settingsJson = settings.settings;
                JSONObject devicePaths = settingsJson.optJSONObject("sdlRumblePaths");
                // A missing map is created here, and the put below stores it back, which is what
                // attaches a newly made map to the settings.
                if (devicePaths == null) {
                    devicePaths = new JSONObject();
                }
                try {
                    // An empty path is treated like no path and removes the entry keyed by the
                    // device descriptor.
                    if (targetPath != null && targetPath.length() != 0) {
                        devicePaths.put(descriptor, targetPath);
                    } else {
                        devicePaths.remove(descriptor);
                    }
                    settingsJson.put("sdlRumblePaths", devicePaths);
                } catch (JSONException exception) {
                    // JSONException is checked, so it is rethrown unwrapped through sneakyThrow.
                    throw sneakyThrow(exception);
                }
                controlsActivity.reloadPreferences();
                dialog.dismiss();
                return;
            }
            case 8: {
                DriverOptionsActivity optionsActivity = (DriverOptionsActivity) this.target;
                String optionKey = (String) this.extra;
                List optionsList = (ArrayList) this.extra2;
                try {
                    // The choice index picks the value from the options list. If storing it
                    // throws, the dialog stays open and the error is shown instead of the list
                    // being refreshed.
                    optionsActivity.valueSource.setOptionWithFiles(optionsActivity.titleId, optionsActivity.driver.id, optionKey, optionsList.get(which));
                    dialog.dismiss();
                    optionsActivity.populateOptions();
                    return;
                }
                catch (Exception exception) {
                    optionsActivity.showError(exception);
                    return;
                }
            }
            case 9: {
                DriversActivity driversActivity = (DriversActivity) this.target;
                TimestampedPair driverPair = (TimestampedPair) this.extra2;
                String driverName = driverPair.label;
                DriverEntry selectedDriver = (DriverEntry) this.extra;

                // Choice 2 runs the background task for this driver name, and so does any choice
                // when no installed entry was given. Choice 0 starts a probe, and choice 1 opens
                // the options screen for this driver and title.
                if (selectedDriver == null || which == 2) {
                    driversActivity.runBackground(R.string.title_loading, new TaskRunner(8, driversActivity, driverName));
                } else if (which == 0) {
                    driversActivity.startDriverProbe(driverName);
                } else {
                    Intent optionsIntent = new Intent(driversActivity, DriverOptionsActivity.class)
                        .putExtra("driver_id", driverName)
                        .putExtra("title_id", driversActivity.titleId);
                    driversActivity.startActivity(optionsIntent);
                }
                return;
            }
            case 10: {
                GameSettingsActivity settingsActivity = (GameSettingsActivity) this.target;
                // Remembers the target field and the picker kind on the activity before the picker
                // is launched.
                settingsActivity.pendingPathField = (EditText) this.extra;
                settingsActivity.useUriPicker = which == 1;
                boolean useUri = settingsActivity.useUriPicker;
                String action;
                // Choice 1 asks for a directory tree. Otherwise a log_file key creates a new
                // document, and any other key opens an existing one.
                if (useUri)
                    action = "android.intent.action.OPEN_DOCUMENT_TREE";
                else if (((String[]) this.extra2)[0].equals("log_file"))
                    action = "android.intent.action.CREATE_DOCUMENT";
                else
                    action = "android.intent.action.OPEN_DOCUMENT";

                Intent intent = new Intent(action);
                // The file pickers get a match-all type and the openable category; the tree picker
                // gets neither.
                if (!settingsActivity.useUriPicker)
                    intent.setType("*/*").addCategory("android.intent.category.OPENABLE");

                settingsActivity.startActivityForResult(intent, 7302);
                return;
            }
            case 11: {
                LauncherActivity launcherActivity = (LauncherActivity) this.target;
                List mainGamesList = (ArrayList) this.extra;
                GameEntry chosenGame = (GameEntry) mainGamesList.get(which);
                String chosenName = ((String[]) this.extra2)[which];
                // The follow-up menu positions are fixed: 0 configures the game, 1 hides it and 2
                // removes it, matching the branches of mode 12.
                CharSequence[] options = new CharSequence[3];
                options[0] = launcherActivity.getString(R.string.gpu_recommendation_custom);
                options[1] = launcherActivity.getString(R.string.hide);
                options[2] = launcherActivity.getString(R.string.library_remove_game);
                // Mode 12 receives the chosen game as extra and the whole list as extra2.
                new DialogBuilder(launcherActivity).setTitle(chosenName).setItems(options, new DialogClickListener3(launcherActivity, chosenGame, mainGamesList, 12)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 12: {
                LauncherActivity launcherActivity = (LauncherActivity) this.target;
                GameEntry game = (GameEntry) this.extra;
                // Choice 0 only opens configuration; hide and remove both finish by updating the
                // library and refreshing the launcher.
                if (which == 0) {
                    launcherActivity.configureGame(game);
                } else {
                    if (which == 1) {
                        for (GameEntry mainGame : (ArrayList<GameEntry>) this.extra2) {
                            mainGame.hidden = mainGame == game;
                        }
                    } else {
                        GameLibrary libraryManager = launcherActivity.games;
                        libraryManager.removeGames(Collections.singletonList(game));
                    }
                    launcherActivity.games.saveGames(null, null);
                    launcherActivity.refreshLibrary();
                }
                return;
            }
            case 13: {
                NetplayActivity netplayActivity = (NetplayActivity) this.target;
                EditText extraPasswordField = (EditText) this.extra;
                EditText passwordField = (EditText) this.extra2;
                // The first field supplies the password and is cleared right away; the second
                // field supplies the player name.
                String password = extraPasswordField.getText().toString();
                extraPasswordField.setText("");
                if (netplayActivity.service != null) {
                    String playerName = passwordField.getText().toString();
                    NetplayService netplayService = netplayActivity.service;
                    // The readySent flag lets only the first confirmation queue work on the
                    // service worker. Later clicks do nothing, and when there is no service
                    // nothing is sent at all.
                    if (!netplayService.readySent) {
                        netplayService.readySent = true;
                        netplayService.worker.execute(new DispatchRunnable4(netplayService, playerName, password, 20));
                    }
                }
                return;
            }
            case 14: {
                List profileList = (List) this.target;
                RemoteHostProfileRequest profileRequest = (RemoteHostProfileRequest) this.extra;
                UUID requestId = profileRequest.clientId;
                // Positions below the list size pick a profile. With two profiles, choices 0 and 1
                // finish pairing with that profile's xuid and gamertag, and choice 2 opens manual
                // xuid entry when the input bridge is connected. Every other case finishes pairing
                // with no credentials.
                if (which < profileList.size()) {
                    RemoteProfile selectedProfile = (RemoteProfile) profileList.get(which);
                    CredentialPair credentials = new CredentialPair(selectedProfile.xuid, selectedProfile.gamertag);
                    RemoteHost.finishPairing(requestId, credentials);
                    dialog.dismiss();
                    return;
                }

                if (which == profileList.size()) {
                    if (RemoteInputBridge.isConnected()) {
                        Activity activity = (Activity) this.extra2;
                        dialog.dismiss();
                        EditText input = new EditText(activity);
                        input.setHint(activity.getString(R.string.remote_player_xuid_hint));
                        input.setInputType(8193);
                        input.setSingleLine(true);
                        // The positive button uses mode 15, which lands in the default branch with
                        // the input field as target, the activity as extra and the request as
                        // extra2.
                        AlertDialog xuidDialog = new DialogBuilder(activity).setTitle(R.string.remote_enter_xuid).setView(input).setNegativeButton(android.R.string.cancel, new DialogChoiceListener(1)).setPositiveButton(R.string.remote_enter_xuid, new DialogClickListener3(input, activity, profileRequest, 15)).setOnCancelListener(new RemoteCancelListener()).create();
                        xuidDialog.setOnDismissListener(new DialogResetListener(2));
                        xuidDialog.show();
                        input.requestFocus();
                        // Stored on RemoteHost so that the host holds a reference to the open
                        // entry dialog.
                        RemoteHost.pairingDialog = xuidDialog;
                        return;
                    }
                }

                RemoteHost.finishPairing(requestId, NoCredentials.INSTANCE);
                dialog.dismiss();
                return;
            }
            default: {
                // Input is trimmed first, so whitespace-only text counts as blank: it only
                // notifies the host of a change and starts no background thread.
                String input = StringUtils.trim(((EditText) this.target).getText().toString()).toString();
                if (StringUtils.isBlank(input)) {
                    RemoteHost.instance.notifyChanged();
                } else {
                    Activity activity = (Activity) this.extra;
                    RemoteHostProfileRequest request = (RemoteHostProfileRequest) this.extra2;
                    DispatchRunnable4 task = new DispatchRunnable4(activity, input, request, 28);
                    new Thread(task).start();
                }
                return;
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception propagates unchanged; the
        // declared return type lets callers write throw before the call.
        throw (T) thrown;
    }
}
