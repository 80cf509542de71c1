/*
 * Turns a click on one of many dialogs into the matching action, and each kind number picks which
 * branch of the switch runs. The dialog that owns the listener supplies the target and payload,
 * and the branch for that kind casts them to the types it expects. The button or row index `which`
 * then selects the sub-action or an item in the payload list. Most branches just hand work to the
 * target activity, an executor or a task object. Only a few branches change shared state inline:
 * the pins on the home screen, the patch repositories, and the controller slots of remote clients.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.InputDevice;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import input.SlotTable;
import outcome.Failure;
import outcome.Outcome;
import app.remote.tls.RemoteConnectedDevice;
import results.ResultFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * One listener class serves every dialog, and `kind` picks the behaviour. Passing a `kind` whose
 * branch casts to other types than the given `target` and `payload` will fail with a
 * ClassCastException when the dialog is clicked.
 */
public final class DialogClickListener4 implements DialogInterface.OnClickListener {

    /**
     * The object the branch acts on, usually an activity. Its real type depends on `kind`.
     */
    public final Object target;
    /**
     * Extra data for the branch, such as a list indexed by `which`, a row, or a one-element flag
     * array.
     */
    public final Object payload;
    /**
     * Picks the branch in onClick. Values 0 to 28 have their own cases, and any other value falls
     * to the display-chooser default.
     */
    public final int kind;

    public DialogClickListener4(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut constructor for the remote-controller menu. It fixes the kind at 23, so `target` is
     * the connected device and `payload` is the activity used for toasts.
     */
    public DialogClickListener4(RemoteConnectedDevice device, RemoteControllersActivity activity) {
        this.kind = 23;
        this.target = device;
        this.payload = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AndroidProfiles f = (AndroidProfiles) target;
                // Hands the payload string array and the clicked index to a deferred task with
                // mode 0, which the profiles object queues itself.
                Runnable uiTask = new DeferredUiTask(f,
                        (String[]) payload, which, 0);
                f.enqueue(uiTask);
            }
            return;
            case 1: {
                // The dialog is dismissed first, so the work queued on the shared GameSettings
                // executor runs after the picker has closed.
                dialog.dismiss();
                Executor executor = GameSettings.executor;
                Runnable uiTask = new DeferredUiTask(
                        (Activity) target, (ArrayList<?>) payload, which, 1);
                executor.execute(uiTask);
            }
            return;
            case 2: {
                ControlsActivity controlsActivity = (ControlsActivity) payload;
                // `which` indexes the list of input devices the dialog was built from, so the rows
                // must be in the same order as that list.
                final InputDevice d = (InputDevice) ((ArrayList) target).get(which);
                Object result;
                // The rumble helper is built lazily and cached on the activity, so later tests
                // reuse it. If the constructor throws, the error is wrapped as a Failure result
                // and does not escape.
                try {
                    result = controlsActivity.rumble;
                    if (result == null) {
                        SdlRumble rumble2 = new SdlRumble(controlsActivity);
                        result = rumble2;
                        controlsActivity.rumble = rumble2;
                    }
                } catch (Throwable e) {
                    result = ResultFactory.failure(e);
                }
                if (!(result instanceof Failure)) {
                    SdlRumble rumble = (SdlRumble) result;
                    // On success the test is posted 150 ms later on the activity's main handler
                    // rather than run right away.
                    controlsActivity.mainHandler.postDelayed(new DispatchRunnable4(
                            controlsActivity, rumble, d, 0), 150L);
                }
                // The toast shows only when the result carries an exception, that is when building
                // the helper failed.
                if (Outcome.exceptionOrNull(result) != null) {
                    Toast.makeText(controlsActivity, R.string.rumble_test_failed, Toast.LENGTH_LONG).show();
                }
            }
            return;
            case 3: {
                BackupActivity activity = (BackupActivity) target;
                GameEntry row = (GameEntry) payload;
                // Row 2 starts an import for the game's title id. Any other row runs a transfer,
                // and the SettingsTask callback receives `which` so it can tell those rows apart.
                if (which == 2) {
                    activity.pickImport(row.titleId);
                } else {
                    TaskRunner task = new TaskRunner(0, activity, row);
                    SettingsTask callback = new SettingsTask(
                            which, activity);
                    activity.runTransfer(task, callback);
                }
            }
            return;
            case 4: {
                BackupActivity activity = (BackupActivity) target;
                NamedFile row = (NamedFile) payload;
                // Row 1 means the backup also includes inputs. Every other row backs up without
                // them.
                boolean includeInputs = which == 1;
                // A profile backup passes empty strings for the game title and the last name
                // field, unlike the save backup below, which fills both from the file name.
                BackupTask task = new BackupTask(activity,
                        "profile", row.file, row.name, "", row.extension, "");
                BackupZipConsumer callback = new BackupZipConsumer(
                        activity, includeInputs);
                activity.runTransfer(task, callback);
            }
            return;
            case 5: {
                BackupActivity activity = (BackupActivity) target;
                BackupCandidate row = (BackupCandidate) payload;
                boolean includeInputs = which == 1;
                BackupTask task = new BackupTask(activity,
                        "save", row.file, row.label, row.titleId,
                        row.file.getName(), row.file.getName());
                BackupZipConsumer callback = new BackupZipConsumer(
                        activity, includeInputs);
                activity.runTransfer(task, callback);
            }
            return;
            case 6: {
                CompatibilityActivity activity = (CompatibilityActivity) target;
                CompatibilityPage page = (CompatibilityPage) payload;
                // The probe task for the page is wrapped in a second task of mode 6, and only that
                // outer task is launched.
                TaskRunner probe = new TaskRunner(
                        5, activity, page);
                activity.runTask(new TaskRunner(6, activity, probe));
            }
            return;
            case 7: {
                CompatibilityActivity activity = (CompatibilityActivity) target;
                // The list dialog is closed before the details of the chosen page open, so the two
                // do not stack.
                dialog.dismiss();
                activity.confirmPageAction((CompatibilityPage) ((ArrayList) payload).get(which));
            }
            return;
            case 8: {
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity) target;
                final OverlayToggle item = (OverlayToggle) payload;
                // Row 0 opens a key-capture dialog, row 1 opens a checklist of buttons, and any
                // other row toggles the overlay with no buttons.
                if (which == 0) {
                    // Capture state is reset before the dialog appears, so keys pressed in an
                    // earlier capture are not carried over.
                    activity.browseState = new BrowseState();
                    activity.manager = new RecommendedSettingsManager();
                    activity.pending.clear();
                    TextView hintView = SettingsTransfer.createLabel(
                            activity, activity.getString(R.string.shortcut_key_hint), 18, -854541, true);
                    AlertDialog keyDialog = new DialogBuilder(activity)
                            .setTitle(item.labelResId)
                            .setMessage(activity.getString(R.string.shortcut_key_binding_hint) + "\n\n" + activity.getString(R.string.shortcut_key_console_hint))
                            .setView(hintView)
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    // The key dialog is stored on the activity as its active dialog, and the
                    // dismiss listener is also handed the dialog, so the activity can refer to it
                    // while capture is running.
                    activity.dialog = keyDialog;
                    keyDialog.setOnKeyListener(new ShortcutKeyListener(
                            keyDialog, hintView, activity, item));
                    keyDialog.setOnShowListener(new DialogShowListener(
                            activity, keyDialog, item, hintView, 1));
                    keyDialog.setOnDismissListener(new DialogDismissListener(1,
                            activity, keyDialog));
                    keyDialog.show();
                } else if (which == 1) {
                    // The sixteen button ids offered as shortcut keys. The labels and checked
                    // flags built below are parallel arrays in this same order.
                    int[] buttonIds = new int[]{102, 103, 104, 105,
                            106, 107, 108, 109, 96,
                            97, 99, 100, 19, 20,
                            21, 22};
                    String[] labels = new String[buttonIds.length];
                    boolean[] checked = new boolean[buttonIds.length];
                    HashSet<Integer> selected = new HashSet<>();
                    String key = item.key;
                    // First shortcut bound to this action, if any
                    BindingEntry matchedEntry = null;
                    // The search stops at the first shortcut whose action equals this item's key.
                    // Its buttons start out checked, and with no match every box starts unchecked.
                    Iterator<?> iterator = activity.lookup.files.iterator();
                    while (iterator.hasNext()) {
                        BindingEntry candidate = (BindingEntry) iterator.next();
                        if (candidate.action.equals(key)) { matchedEntry = candidate; break; }
                    }
                    BindingEntry s = matchedEntry;
                    if (s != null) selected.addAll(s.buttons);
                    for (int i2 = 0; i2 < buttonIds.length; i2++) {
                        labels[i2] = ControllerShortcutsActivity.buttonLabel(buttonIds[i2]);
                        checked[i2] = selected.contains(buttonIds[i2]);
                    }
                    TextView message = SettingsTransfer.createLabel(
                            activity, activity.getString(R.string.shortcut_buttons_hint), 13, -4669252, false);
                    // The Save button has no click listener here. DialogButtonBinder attaches the
                    // save handling when the dialog is shown, using the shared `selected` set that
                    // the multi-choice listener keeps up to date.
                    AlertDialog.Builder listener = new DialogBuilder(activity)
                            .setTitle(item.labelResId)
                            .setView(message)
                            .setMultiChoiceItems(labels, checked, new MultiChoiceSelectionListener(
                                    selected, buttonIds))
                            .setPositiveButton(R.string.save, null)
                            .setNegativeButton(android.R.string.cancel, null);
                    AlertDialog buttonsDialog = listener.create();
                    buttonsDialog.setOnShowListener(new DialogButtonBinder(
                            activity, buttonsDialog, item, selected, message, 1));
                    buttonsDialog.show();
                } else {
                    activity.saveShortcut(item, Collections.EMPTY_LIST);
                }
            }
            return;
            case 9: {
                DriversActivity activity = (DriversActivity) target;
                DriverEntry driver = (DriverEntry) payload;
                // Starts a probe for the chosen driver by its id.
                activity.startDriverProbe(driver.id);
            }
            return;
            case 10: {
                DriversActivity activity = (DriversActivity) target;
                SourceRecord source = (SourceRecord) payload;
                // Removing a source and applying a driver both run in the background under a
                // progress string, as TaskRunner modes 7 and 10.
                activity.runBackground(R.string.removing,
                        new TaskRunner(7, activity, source));
            }
            return;
            case 11: {
                DriversActivity activity = (DriversActivity) target;
                DriverItem driver = (DriverItem) payload;
                activity.runBackground(R.string.driver_applying,
                        new TaskRunner(10, activity, driver));
            }
            return;
            case 12: {
                EmulatorActivity activity = (EmulatorActivity) target;
                ((boolean[]) payload)[0] = true;
                activity.finishGame();
            }
            return;
            case 13: {
                EmulatorActivity activity = (EmulatorActivity) target;
                String[] arr = (String[]) payload;
                // `b2` and `names` are parallel lists. The item at position i in the dialog maps
                // to input id `b2.get(i)`, so every add must go to both lists in step.
                ArrayList<Integer> b2 = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                // Negative ids stand for the built-in sources: -2 keyboard, -3 mouse, -1
                // touchscreen and -4 gamepad. Real devices follow with their positive system ids.
                b2.add(-2);
                names.add(activity.getString(R.string.keyboard));
                b2.add(-3);
                names.add(activity.getString(R.string.mouse));
                // The touchscreen entry is offered only for the first row. For row 0 the list
                // reads keyboard, mouse, touchscreen, gamepad. For other rows it reads keyboard,
                // mouse, gamepad.
                if (which == 0) {
                    b2.add(-1);
                    names.add(activity.getString(R.string.touchscreen));
                }
                b2.add(-4);
                names.add(activity.getString(R.string.gamepad));
                // Only devices reporting a gamepad or joystick source are listed. An id whose
                // device has gone away returns null and is skipped.
                for (int deviceId : InputDevice.getDeviceIds()) {
                    InputDevice device = InputDevice.getDevice(deviceId);
                    if (device == null) continue;
                    if (device.supportsSource(InputDevice.SOURCE_GAMEPAD)
                            || device.supportsSource(InputDevice.SOURCE_JOYSTICK)) {
                        b2.add(deviceId);
                        names.add(device.getName());
                    }
                }
                // The title, the item listener and both the Apply and Reset buttons all get
                // `which`, so every later choice applies to the row that was clicked. Reset uses
                // mode 1 and Apply uses mode 0.
                AlertDialog.Builder positiveBuilder = new DialogBuilder(activity)
                        .setTitle(arr[which])
                        .setItems((CharSequence[]) names.toArray(new String[0]),
                                new DialogChoiceListener(
                                        activity, b2, which))
                        .setPositiveButton(R.string.apply,
                                new EmulatorDialogClickListener(
                                        activity, which, 0))
                        .setNeutralButton(R.string.reset,
                                new EmulatorDialogClickListener(
                                        activity, which, 1))
                        .setNegativeButton(android.R.string.cancel, null);
                positiveBuilder.show();
            }
            return;
            case 14: {
                EmulatorActivity f = (EmulatorActivity) target;
                SessionOptions options = (SessionOptions) payload;
                // Nothing happens while the activity is closing, paused, finishing or destroyed.
                if (f.closing || f.paused || f.isFinishing() || f.isDestroyed()) {
                    return;
                }
                // Picture-in-picture starts only when none is in progress, PiP options exist and
                // are enabled, and their detail matches this session's. Otherwise the user gets a
                // "session state unavailable" toast.
                if (!f.pipInProgress && f.pipOptions != null
                        && f.pipOptions.isEnabled
                        && options.detail.equals(f.pipOptions.detail)) {
                    // The audio flag is saved so that the catch block can restore it if any step
                    // fails.
                    boolean previousAudio = f.pipAudioEnabled;
                    try {
                        Intent intent = EmulatorUtils.resolvePictureInPictureIntent(
                                f, options);
                        // Audio is turned off for PiP and then restarted. If audio is unavailable
                        // or disabled afterwards, the step throws, which leads to the rollback in
                        // the catch block.
                        f.pipAudioEnabled = false;
                        f.stopAudio();
                        f.restoreAudio();
                        if (f.audioUnavailable || !f.audioState.busy) {
                            throw new IllegalStateException("PiP audio coexistence unavailable");
                        }
                        f.startActivity(intent);
                        // PiP is marked active only after startActivity returned without throwing.
                        f.pipActive = true;
                        f.enterPip();
                    } catch (IOException | RuntimeException error) {
                        // On failure the earlier audio flag is restored and audio is restarted
                        // again before the error toast is shown.
                        f.pipAudioEnabled = previousAudio;
                        f.stopAudio();
                        f.restoreAudio();
                        Toast.makeText(f,
                                error instanceof RowValues
                                        ? DialogUtils.describeError(
                                        f, error)
                                        : f.getString(R.string.engine_failed),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(f, R.string.session_state_unavailable,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
            case 15: {
                LauncherItemTask item = (LauncherItemTask) payload;
                LauncherActivity activity = (LauncherActivity) target;
                // The pending item is stored before the settings screen opens, so the result for
                // request code 12 can pick it up again.
                activity.pendingItem = item;
                // The all-files-access settings page is opened for this app's own package through
                // a package: URI.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivityForResult(new Intent(
                                android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                uri),
                        12);
            }
            return;
            case 16: {
                LauncherActivity activity = (LauncherActivity) target;
                EditText field = (EditText) payload;
                activity.searchQuery = field.getText().toString();
                GameLibraryView gameView = activity.libraryView;
                String query = activity.searchQuery;
                // The library's search field is written only when its text differs from the new
                // query.
                if (!gameView.searchText().equals(query)) {
                    gameView.searchField.setText(query);
                }
                // The library switches to section 3 and the activity refreshes with the new query.
                gameView.setSection(3);
                activity.refreshList();
            }
            return;
            case 17: {
                LegacyMigrationActivity f = (LegacyMigrationActivity) target;
                PreviewData preview = (PreviewData) payload;
                // The task is built before the guard but runs only when no migration is already
                // running. The flag is set before the executor is called, so a second click is
                // ignored.
                TaskRunner uiTask = new TaskRunner(
                        16, f, preview);
                if (f.migrating) {
                    return;
                }
                f.migrating = true;
                Runnable uiTask2 = new DeferredUiTask(f,
                        uiTask, f.loadGeneration, 11);
                f.executor.execute(uiTask2);
            }
            return;
            case 18: {
                LegacyMigrationActivity f = (LegacyMigrationActivity) target;
                MigrationResult result = (MigrationResult) payload;
                // Same single-run guard as above, but running TaskRunner mode 4 with the migration
                // result.
                TaskRunner uiTask = new TaskRunner(4,
                        f, result);
                if (f.migrating) {
                    return;
                }
                f.migrating = true;
                Runnable uiTask2 = new DeferredUiTask(f,
                        uiTask, f.loadGeneration, 11);
                f.executor.execute(uiTask2);
            }
            return;
            case 19: {
                GameLibraryView library = (GameLibraryView) target;
                GameEntry game = (GameEntry) payload;
                // Row 1 opens the game's action menu. Any other row toggles whether the game is
                // pinned.
                if (which == 1) {
                    RecommendedSettingsManager callbacks = library.settingsManager;
                    LauncherActivity launcher = (LauncherActivity) callbacks.target;
                    AlertDialog.Builder builder = new DialogBuilder(
                            launcher).setTitle(game.name);
                    // The order of this array must match the indexes that LaunchChoiceListener
                    // handles.
                    String[] items = new String[]{launcher.getString(R.string.home_action_open),
                            launcher.getString(R.string.home_action_open_with),
                            launcher.getString(R.string.pip_open), launcher.getString(R.string.xbox_guide),
                            launcher.getString(R.string.game_guide_shortcut),
                            launcher.getString(R.string.controls),
                            launcher.getString(R.string.game_controls_shortcut),
                            launcher.getString(R.string.recommended_settings),
                            launcher.getString(R.string.controller_shortcuts),
                            launcher.getString(R.string.home_action_pin),
                            launcher.getString(R.string.custom_artwork),
                            launcher.getString(R.string.launch_on_boot),
                            launcher.getString(R.string.game_information)};
                    builder.setItems(items,
                                    new LaunchChoiceListener(
                                            launcher, game, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return;
                }

                // If remove succeeds, the game was pinned and is now unpinned. Otherwise it is
                // added, unless eight pins already exist. Example: with 8 pins, tapping a pinned
                // game leaves 7, while tapping an unpinned one shows the limit dialog.
                if (!library.pins.remove(game.displayId())) {
                    if (library.pins.size() >= 8) {
                        Context context = library.getContext();
                        new DialogBuilder(context)
                                .setTitle(R.string.home_pin_limit)
                                .setMessage(library.getContext().getString(
                                        R.string.home_pin_limit_message, 8))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        // Returning here skips both saving and rebuilding, so the pins stay as
                        // they were.
                        return;
                    }
                    library.pins.add(game.displayId());
                }
                // A new HashSet copy is saved instead of the live pins collection.
                library.metroPrefs.edit().putStringSet(
                        "metro_pins",
                        new HashSet<>(library.pins)).apply();
                library.rebuild();
            }
            return;
            case 20: {
                NetplayActivity activity = (NetplayActivity) target;
                // The action is stored before "leave" is sent, so it can run once leaving has been
                // handled.
                activity.pendingAction = (Runnable) payload;
                activity.sendCommand("leave", (org.json.JSONObject) null);
            }
            return;
            case 21: {
                EditText t = (EditText) target;
                // The text is read before the field is cleared, and only then handed to the
                // consumer.
                String text = t.getText().toString();
                t.setText("");
                ((FileOrJoinConsumer) payload).accept(text);
            }
            return;
            case 22: {
                PatchesActivity activity = (PatchesActivity) target;
                PatchCatalog catalog = activity.store;
                // The repositories are copied into a sorted set, and the URL is removed from that
                // copy. The copy is written back together with removal of the URL's "etag:" key,
                // so nothing cached for that URL remains.
                TreeSet<String> repositories = new TreeSet<>(catalog.getRepositories());
                String url = (String) payload;
                repositories.remove(url);
                catalog.prefs.edit().putStringSet("repositories", repositories).remove("etag:" + url).apply();
                // The selected repository is cleared before a refresh with argument false.
                activity.repository = "";
                activity.startRefresh(false);
            }
            return;
            case 23: {
                final RemoteConnectedDevice device = (RemoteConnectedDevice) target;
                RemoteControllersActivity activity = (RemoteControllersActivity) payload;
                // Row 5 reconnects, row 4 disconnects, and rows 0 to 3 assign the client to a
                // controller slot.
                if (which == 5) {
                    final UUID clientId = device.clientId;
                    RemoteConnection connection = (RemoteConnection) RemoteHost.activeSessions.get(clientId);
                    // Reconnecting needs a live session for this client and a connected input
                    // bridge. Without either it stops quietly, and without a host scope no task
                    // starts.
                    if (connection == null) {
                        return;
                    }
                    if (!RemoteInputBridge.isConnected()) {
                        return;
                    }
                    kotlinx.coroutines.CoroutineScope hostScope = RemoteHost.hostScope;
                    if (hostScope != null) {
                        RemoteHost.launch((scope, continuation) ->
                                DeviceConnectTaskKt.runDeviceConnectTask(
                                        RemoteHost.INSTANCE, clientId, connection, continuation));
                    }
                } else if (which == 4) {
                    UUID clientId = device.clientId;
                    RemoteConnection connection = (RemoteConnection) RemoteHost.activeSessions.get(clientId);
                    // If no session exists for the client, disconnect does nothing.
                    if (connection != null) {
                        connection.disconnect("host disconnect");
                    }
                } else {
                    final UUID clientId = device.clientId;
                    // The slot is changed only for rows 0 to 3 and for a client that still has a
                    // session. Otherwise the failure toast at the end is shown.
                    if (which >= 0 && which < 4 && RemoteHost.activeSessions.containsKey(clientId)) {
                        RemoteInputBridge bridge = RemoteInputBridge.INSTANCE;
                        final String clientIdStr = clientId.toString();
                        // Reading and changing the slot table happens under the bridge lock, so
                        // the slot check and the binding update take effect together.
                        synchronized (RemoteInputBridge.sLock) {
                            SlotTable table = RemoteInputBridge.sSlots;
                            int slotIndex = table.slotOf(clientIdStr);
                            LinkedHashMap bindings = (LinkedHashMap) table.slotMap;
                            if (bindings.containsKey(clientIdStr) && which >= 0 && which < 4) {
                                Integer prevOccupant = (Integer) bindings.get(clientIdStr);
                                // Choosing the slot the client already holds is not a change and
                                // can never count as taken.
                                boolean changed = prevOccupant == null || prevOccupant.intValue() != which;
                                // The requested slot is refused when it is already in use
                                boolean taken = changed
                                        && ((table.usedSlots & 1 << which) != 0
                                        || ((LinkedHashMap) table.slotMap).values().contains(Integer.valueOf(which)));
                                if (!taken) {
                                    if (changed) {
                                        bindings.put(clientIdStr, which);
                                    }
                                    // When the client moves, the old slot's state is cleared, the
                                    // client's state is sent again, the new slot is bound, and a
                                    // notice is posted to the main thread.
                                    if (slotIndex != which) {
                                        bridge.clearState(slotIndex);
                                        bridge.sendState(clientIdStr);
                                        bridge.bind(which);
                                        RemoteInputBridge.sMainHandler.post(new DispatchRunnable2(which, 6, clientIdStr));

                                    }
                                    // Success returns here. Every refused or unbound case falls
                                    // through to the toast below.
                                    return;
                                }
                            }
                        }
                    }
                    Toast.makeText(activity, 2131559388, Toast.LENGTH_LONG).show();
                }
            }
            return;
            case 24: {
                // `which` indexes the target list, and only that target's id is kept.
                String id = ((RumbleTestTarget) ((List) payload).get(which)).id;
                RumbleTestActivity activity = (RumbleTestActivity) target;
                activity.targetName = id;
                // Choosing a new target resets the job to IDLE before the list updates.
                activity.mState = JobState.IDLE;
                dialog.dismiss();
                activity.updateTargets();
            }
            return;
            case 25: {
                SafLaunchActivity activity = (SafLaunchActivity) target;
                // Nothing happens if the activity is no longer usable.
                if (!activity.isUsable()) {
                    return;
                }
                FileEntry2 entry = (FileEntry2) payload;
                // The launch of the chosen file runs on the activity's worker, with SafLaunchTask
                // mode 1.
                SafLaunchTask task = new SafLaunchTask(activity, entry, 1);
                activity.worker.execute(task);
            }
            return;
            case 26: {
                ToolsActivity activity = (ToolsActivity) target;
                // The payload list is shown again, with the flag set to true.
                activity.showItems((ArrayList) payload, true);
            }
            return;
            case 27: {
                ToolsActivity activity = (ToolsActivity) target;
                // The busy flag allows one tool job at a time. It is set, and the status text
                // changed, before the job is queued, so clicks made while a job runs are ignored.
                if (activity.busy) {
                    return;
                }
                activity.busy = true;
                activity.statusText.setText(R.string.tools_working);
                ContentEntry tool = (ContentEntry) payload;
                Runnable task = new ToolsActionRunnable(activity, tool, 3);
                activity.executor.execute(task);
            }
            return;
            case 28: {
                ToolsActivity activity = (ToolsActivity) target;
                if (activity.busy) {
                    return;
                }
                activity.busy = true;
                activity.statusText.setText(R.string.tools_working);
                ListHolder info = (ListHolder) payload;
                Runnable task = new ToolsTask(
                        activity, info, 1);
                activity.executor.execute(task);
            }
            return;
            default: {
                TvDisplayController controller = (TvDisplayController) target;
                TvAwareActivity activity = controller.activity;
                // Row 0 opens the display-mode preference. Rows 1 and 2 pick the main display or
                // the display from getDisplayId, and rows from 3 on map to entries of the payload
                // display list.
                if (which == 0) {
                    LinearLayout layout = SettingsTransfer.createColumn(activity);
                    // The custom title is a padded layout with a heading and a body text, in place
                    // of a plain title string.
                    layout.setPadding(SettingsTransfer.dpToPx(activity, 24.0F), SettingsTransfer.dpToPx(activity, 20.0F), SettingsTransfer.dpToPx(activity, 24.0F), SettingsTransfer.dpToPx(activity, 12.0F));
                    TextView title = SettingsTransfer.createLabel(activity, activity.getString(R.string.game_display_mode), 24, -854541, false);
                    layout.addView(title);
                    TextView body = SettingsTransfer.createLabel(activity, activity.getString(R.string.game_display_mode_body), 16, -4669252, false);
                    layout.addView(body);
                    AlertDialog.Builder builder = new DialogBuilder(activity)
                            .setCustomTitle(layout)
                            .setSingleChoiceItems(
                                    new String[]{
                                            activity.getString(R.string.game_display_mode_ask),
                                            activity.getString(R.string.game_display_mode_remember)
                                    },
                                    controller.flagStore.dir.exists() ? 1 : 0,
                                    new DialogClickHandler2(controller, 2))
                            .setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                } else {
                    dialog.dismiss();
                    if (which == 1) {
                        // Display 0 is passed with false, while the other choices pass true.
                        controller.moveToDisplay(0, false);
                    } else if (which == 2) {
                        controller.moveToDisplay(TvDisplayController.getDisplayId(activity), true);
                    } else {
                        // The three fixed rows come first, so row 3 is payload index 0. Example:
                        // row 4 selects `payload.get(1)`.
                        Display display = (Display) ((ArrayList) payload).get(which - 3);
                        controller.moveToDisplay(display.getDisplayId(), true);
                    }
                }
            }
        }
    }
}
