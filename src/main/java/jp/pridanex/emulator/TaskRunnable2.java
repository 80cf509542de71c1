/*
 * Delivers the result of finished background work to the screen that asked for it. A caller packs
 * an owning screen, up to three values in the Object slots, and a kind number; run then casts the
 * slots back according to that kind. The same slot means different things for each kind, so every
 * constructor must fill the slots its case reads. Most branches clear the screen's busy flag and
 * then stop if the activity is finishing or destroyed, before touching any view. Kind 1 and the
 * default branch do their own work and pass the outcome on through runOnUiThread.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;

/**
 * Hands the outcome of a background task back to the screen that started it;
 * {@code kind} selects which screen and which step.
 */
public final class TaskRunnable2 implements Runnable {
    /**
     * Picks the branch in run. Values 0 to 10 have their own cases; any other value falls to the
     * default branch, which treats owner as a WindowedAppActivity.
     */
    public final int kind;
    public final Object owner;
    public final Object arg;
    public final Object result;
    public final Object aux;

    /**
     * General form for kinds whose slots are filled directly. Each value must go in the slot its
     * case reads, because run casts without checking.
     */
    public TaskRunnable2(Object owner, Object arg, Object result, Object aux, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.result = result;
        this.aux = aux;
    }

    public TaskRunnable2(GameSettingsActivity activity, TextView status,
        Exception error, AlertDialog progressDialog)
    {
        // Kind 5 reads the error from arg, the dialog from result and the message view from aux.
        kind = 5;
        owner = activity;
        aux = status;
        arg = error;
        result = progressDialog;
    }

    public TaskRunnable2(GameSettingsActivity activity, String[][] settings,
        AlertDialog progressDialog, String selectedSetting)
    {
        // Kind 4 expects arg to be null when a global-scope screen should be recreated after
        // loading.
        kind = 4;
        owner = activity;
        aux = settings;
        result = progressDialog;
        arg = selectedSetting;
    }

    public TaskRunnable2(TvAwareActivity activity, Object newGamepadState,
        String clientName, Serializable serial, int kind)
    {
        // The caller chooses the kind here, so the matching case decides how these three values
        // are read.
        this.kind = kind;
        owner = activity;
        result = newGamepadState;
        arg = clientName;
        aux = serial;
    }

    public TaskRunnable2(PatchesActivity activity, ArrayList allPatches,
        ArrayList categories, String error)
    {
        // For kind 9, a non-null error string in arg replaces the normal status line.
        kind = 9;
        owner = activity;
        result = allPatches;
        aux = categories;
        arg = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AndroidProfiles.showProfileResult((AndroidProfiles) owner,
                    (String) arg, (AlertDialog) result, (TextView) aux);
                break;
            case 1:
                LauncherActivity launcherActivity = (LauncherActivity) owner;
                try {
                    // Any pending settings transfer must finish before launch. If it fails, the
                    // error is posted to the UI and nothing else in this branch runs.
                    ArchiveUtils.recoverTransaction(launcherActivity);
                } catch (IOException e) {
                    Log.e("Transfers", "Pre-launch recovery failed", e);
                    launcherActivity.runOnUiThread(new LauncherErrorTask(launcherActivity, e, 0));
                    break;
                }
                GameEntry gameEntry = (GameEntry) result;
                int titleId = gameEntry.titleId;
                boolean exists = false;
                try {
                    File file;
                    // Content URIs can't be checked as files, so existence means the resolver
                    // opened a read descriptor, which is closed at once. A plain path must be a
                    // readable regular file.
                    if (gameEntry.path.startsWith("content://")) {
                        ParcelFileDescriptor fd = launcherActivity.getContentResolver().openFileDescriptor(Uri.parse(gameEntry.path), "r");
                        exists = fd != null;
                        if (fd != null) fd.close();
                        file = null;
                    } else {
                        file = new File(gameEntry.path);
                        exists = file.isFile() && file.canRead();
                    }
                    // A missing title id is read from the game's metadata only for plain files,
                    // since file is null for content URIs. metadata[0] replaces the id only when
                    // the array is non-empty.
                    if (exists && titleId == 0 && file != null) {
                        int[] metadata = GameIcons.metadataNative(null, file.getAbsolutePath());
                        if (metadata != null && metadata.length > 0) {
                            titleId = metadata[0];
                        }
                    }
                } catch (IOException e) {
                    // Probing failures are ignored; launch continues with what is known.
                }
                String selectedPath = (String) arg;
                String launchModule = (String) aux;
                // Game files are prepared only for a game that was found, a selected path that is
                // not a content URI, and a non-empty target name. If preparation fails, the error
                // is posted and the launch confirmation is skipped.
                if (exists && !selectedPath.startsWith("content://") && !launchModule.isEmpty()) {
                    try {
                        ArchiveUtils.requireLayerOption(launcherActivity, selectedPath, gameEntry.format, launchModule);
                    } catch (IOException ex) {
                        launcherActivity.runOnUiThread(new LauncherErrorTask(launcherActivity, ex, 1));
                        break;
                    }
                }
                // Every other path ends here, passing whether the game was found and the resolved
                // title id. The id stays 0 if probing failed or gave nothing.
                launcherActivity.runOnUiThread(new ConfirmLaunchTask(launcherActivity, gameEntry, selectedPath, launchModule, exists, titleId));
                break;
            case 2:
                BackupActivity backupActivity = (BackupActivity) owner;
                Object value = arg;
                Exception failure = (Exception) result;
                ThrowingConsumer onSuccess = (ThrowingConsumer) aux;
                // The busy flag and the progress dialog are cleared before any other check, so
                // neither is left set whichever way the result goes.
                backupActivity.busy = false;
                Dialog backupDialog = backupActivity.progressDialog;
                if (backupDialog != null) {
                    backupDialog.dismiss();
                }
                backupActivity.progressDialog = null;
                // A screen that is gone can't use the value, so the value is handed to
                // ResourceCloser to run asynchronously.
                if (backupActivity.destroyed || backupActivity.isFinishing() || backupActivity.isDestroyed()) {
                    CompletableFuture.runAsync(new ResourceCloser(0, value));
                    return;
                } else if (failure != null) {
                    backupActivity.showError(failure);
                    return;
                } else if (backupActivity.disposed.get() && !Boolean.TRUE.equals(value)) {
                    CompletableFuture.runAsync(new ResourceCloser(1, value));
                    Toast.makeText(backupActivity, 2131559930, 1).show();
                    return;
                } else {
                    try {
                        // Exceptions thrown by the success handler are reported the same way as a
                        // failed task.
                        onSuccess.accept(value);
                        return;
                    } catch (Exception e) {
                        backupActivity.showError(e);
                        return;
                    }
                }
            case 3:
                DriversActivity driversActivity = (DriversActivity) owner;
                driversActivity.navigationView.setCurrentTag("drivers:installed");
                driversActivity.driverListLayout.removeAllViews();
                // The status line joins several parts: a scope label, the title id as eight
                // upper-case hex digits when it is non-zero (0x1A2B gives 00001A2B), a marker when
                // that title's target is global, and a fixed suffix.
                driversActivity.statusText.setText((driversActivity.titleId == 0 ? driversActivity.getString(2131558574) : driversActivity.getString(2131558646) + " " + String.format(Locale.ROOT, "%08X", Integer.valueOf(driversActivity.titleId)) + (driversActivity.driverMenu.getGameDriverSetting(driversActivity.titleId).equals("global") ? " · " + driversActivity.getString(2131559066) : "")) + " · " + driversActivity.getString(2131559468));
                ArrayList<TimestampedPair> installed = (ArrayList) result;
                if (installed.isEmpty()) {
                    // When no driver is installed, a placeholder label is shown and the loop below
                    // adds nothing.
                    driversActivity.driverListLayout.addView(SettingsTransfer.createLabel(driversActivity, driversActivity.getString(2131560066), 16, -4669252, false));
                }
                for (TimestampedPair info : installed) {
                    Button button = SettingsTransfer.createButton(driversActivity, driversActivity.getString(2131559791, info.value, Formatter.formatFileSize(driversActivity, info.timeMillis)), false);
                    // The tag holds the driver label. The button whose label equals arg, the
                    // current choice, is shown activated and selected.
                    button.setTag(info.label);
                    SettingsTransfer.setStyleTag(button, "driver");
                    button.setActivated(((String) arg).equals(info.label));
                    button.setSelected(((String) arg).equals(info.label));
                    button.setOnClickListener(new FolderClickListener(driversActivity, info, (HashMap) aux, 2));
                    driversActivity.driverListLayout.addView(button, SettingsTransfer.createLayoutParams(driversActivity, -2, 6));
                }
                // An empty arg means no current driver, which adds one more line to the status.
                if (((String) arg).isEmpty()) {
                    driversActivity.statusText.append("\n" + driversActivity.getString(2131560063));
                }
                break;
            case 4:
                GameSettingsActivity gameSettingsActivity = (GameSettingsActivity) owner;
                // busy is cleared even when the screen is going away. The settings, dialog and
                // header are touched only on a live screen.
                gameSettingsActivity.busy = false;
                if (!gameSettingsActivity.isFinishing() && !gameSettingsActivity.isDestroyed()) {
                    gameSettingsActivity.allSettings = (String[][]) aux;
                    ((AlertDialog) result).dismiss();
                    gameSettingsActivity.headerText.setText(2131559070);
                    gameSettingsActivity.filterSettings();
                    // A null arg on the global-scope screen rebuilds the whole activity after the
                    // settings list has been refreshed.
                    if (((String) arg) == null && gameSettingsActivity.isGlobalScope) {
                        gameSettingsActivity.recreate();
                    }
                }
                break;
            case 5:
                GameSettingsActivity settingsActivity = (GameSettingsActivity) owner;
                settingsActivity.busy = false;
                if (settingsActivity.isFinishing() || settingsActivity.isDestroyed()) {
                    return;
                }
                // The error text is shown inside the existing dialog rather than a new one.
                String message = settingsActivity.getString(2131559064, DialogUtils.describeError(settingsActivity, (Exception) arg));
                TextView errorView = (TextView) aux;
                errorView.setText(message);
                AlertDialog alertDialog = (AlertDialog) result;
                // The three standard dialog button ids are tried in turn and any missing button is
                // skipped. The dialog is then made cancelable again.
                for (int which : new int[]{-1, -2, -3}) {
                    if (alertDialog.getButton(which) != null) {
                        alertDialog.getButton(which).setEnabled(true);
                    }
                }
                DialogUtils.setDialogCancelable(alertDialog, true);
                break;
            case 6:
                GameSettingsActivity settingsScreen = (GameSettingsActivity) owner;
                int i = 2131559468;
                if (settingsScreen.isFinishing() || settingsScreen.isDestroyed()) {
                    return;
                }
                String[][] settings = (String[][]) arg;
                settingsScreen.allSettings = settings;
                ((Button) result).setEnabled(true);
                // The TreeSet keeps the distinct values of each setting's second field in sorted
                // order. The shown list is a fixed first entry followed by them, so categories b,
                // a, b give first, a, b.
                TreeSet treeSet = new TreeSet();
                for (String[] setting : settings) {
                    treeSet.add(setting[1]);
                }
                ArrayList categories = new ArrayList();
                categories.add(settingsScreen.getString(2131559061));
                categories.addAll(treeSet);
                settingsScreen.categoryNames.clear();
                settingsScreen.categoryNames.addAll(categories);
                settingsScreen.categoryList.setAdapter(new ConfigurableListAdapter(settingsScreen, settingsScreen, categories, 1));
                // A restored category index is clamped to the last entry: a saved 5 with three
                // entries gives 2. With no saved Bundle, the first entry is used.
                settingsScreen.categoryIndex = aux == null ? 0 : Math.min(((Bundle) aux).getInt("category"), categories.size() - 1);
                settingsScreen.categoryList.setItemChecked(settingsScreen.categoryIndex, true);
                settingsScreen.categoryList.setSelection(settingsScreen.categoryIndex);
                TextView headerView = settingsScreen.headerText;
                String group = settingsScreen.settingsGroup;
                // The header text depends on the group. Any group not listed keeps the default set
                // above.
                switch (group) {
                    case "console.video":
                        i = 2131559469;
                        break;
                    case "power.thermal":
                        i = 2131559522;
                        break;
                    case "video.resolution":
                        i = 2131559501;
                        break;
                    case "video.presentation":
                        i = 2131559498;
                        break;
                }
                headerView.setText(i);
                int unflagged = 0;
                int flagged = 0;
                // Only when groupFilter is on are settings whose category matches the group sorted
                // into flagged and unflagged. Both counters serve only as yes/no flags.
                for (int index = 0; index < settings.length; index++) {
                    String[] setting = settings[index];
                    if (settingsScreen.groupFilter && settingsScreen.settingsGroup.equals(EmulatorUtils2.settingCategory(setting[0], setting[1]))) {
                        if (EmulatorUtils2.isIncompatibleUpdateFlagged(setting)) {
                            flagged = 1;
                        } else {
                            unflagged = 1;
                        }
                    }
                }
                // The advanced checkbox is visible only if some matching setting is flagged. On a
                // fresh load with no saved Bundle, it starts checked when every matching setting
                // is flagged.
                settingsScreen.advancedCheckBox.setVisibility(flagged != 0 ? 0 : 8);
                if (aux == null && flagged != 0 && unflagged == 0) {
                    settingsScreen.advancedCheckBox.setChecked(true);
                }
                // The list is filtered only after the category and checkbox state are settled.
                settingsScreen.filterSettings();
                // On a fresh load, a setting named by the launching intent opens its dialog
                // directly. The first match wins; with no match, the list is left as it is.
                if (aux == null && settingsScreen.getIntent().hasExtra("settings_option")) {
                    for (int index = 0; index < settings.length; index++) {
                        if (settings[index][0].equals(settingsScreen.getIntent().getStringExtra("settings_option"))) {
                            settingsScreen.showSettingDialog(settings[index]);
                            return;
                        }
                    }
                    return;
                }
                break;
            case 7:
                GameSourcesActivity gameSourcesActivity = (GameSourcesActivity) owner;
                gameSourcesActivity.scanning = false;
                Dialog scanDialog = gameSourcesActivity.progressDialog;
                if (scanDialog != null) {
                    scanDialog.dismiss();
                }
                gameSourcesActivity.progressDialog = null;
                // The result is dropped if the screen is gone or a cancel was requested. Otherwise
                // a null error passes aux to the consumer, and any error is shown in a dialog.
                if (!gameSourcesActivity.destroyed && !gameSourcesActivity.isFinishing() && !gameSourcesActivity.isDestroyed() && !gameSourcesActivity.cancelRequested.get()) {
                    if (((Exception) arg) == null) {
                        ((ResultConsumer) result).accept(aux);
                    } else {
                        new DialogBuilder(gameSourcesActivity).setTitle(2131559254).setMessage(DialogUtils.describeError(gameSourcesActivity, (Exception) arg)).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
                break;
            case 8:
                OfflineAchievementsActivity offlineAchievementsActivity = ((AchievementsAdapter) owner).activity;
                // The id leaves shownIds first, whether or not the screen still exists.
                offlineAchievementsActivity.shownIds.remove(((AchievementItem) arg).key);
                if (!offlineAchievementsActivity.isDestroyed() && !offlineAchievementsActivity.isFinishing()) {
                    Bitmap bitmap = (Bitmap) result;
                    // A loaded bitmap is cached. When the bitmap is null, the id is recorded in
                    // pendingIds instead.
                    if (bitmap != null) {
                        offlineAchievementsActivity.imageCache.put(((AchievementItem) arg).key, bitmap);
                    } else {
                        offlineAchievementsActivity.pendingIds.add(((AchievementItem) arg).key);
                    }
                    ImageView imageView = (ImageView) aux;
                    // The view may now show another entry, so it is updated only if its tag is
                    // still this entry's id. A null bitmap clears the image.
                    if (((AchievementItem) arg).key.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                        return;
                    }
                    return;
                }
                return;
            case 9:
                PatchesActivity patchesActivity = (PatchesActivity) owner;
                patchesActivity.loading = false;
                if (patchesActivity.isFinishing() || patchesActivity.isDestroyed()) {
                    return;
                }
                patchesActivity.allPatches = (ArrayList) result;
                ArrayList repositories = (ArrayList) aux;
                // The repositories follow a fixed first entry in the list. The keys list mirrors
                // them, with an empty key for that first entry.
                patchesActivity.pending = repositories;
                ArrayList items = new ArrayList();
                items.add(patchesActivity.getString(2131559080));
                items.addAll(repositories);
                // The scroll position is saved before the adapter is replaced and restored
                // afterwards.
                Bundle listState = SettingsTransfer.saveFocusState(patchesActivity.optionList);
                patchesActivity.optionList.setAdapter(new ConfigurableListAdapter(patchesActivity, patchesActivity, items, 3));
                ArrayList keys = new ArrayList();
                keys.add("");
                keys.addAll(repositories);
                SettingsTransfer.setItemKeys(patchesActivity.optionList, keys);
                // Index 0 is the fixed first entry, and a repository maps to its position plus
                // one. With A, B and repository B, the checked index is 2. An unknown repository
                // gives -1 + 1 = 0.
                int checkedIndex = patchesActivity.repository.isEmpty() ? 0 : repositories.indexOf(patchesActivity.repository) + 1;
                patchesActivity.optionList.setChoiceMode(1);
                patchesActivity.optionList.setItemChecked(checkedIndex, true);
                SettingsTransfer.bindStateRestore(patchesActivity.optionList, listState);
                String status;
                TextView patchStatus = patchesActivity.statusView;
                // The status is chosen in this order: an error string if there is one, then the
                // patch count when no repository is selected, and otherwise the repository's
                // stored check time and state.
                if (((String) arg) != null) {
                    status = patchesActivity.getString(2131559064, (String) arg);
                } else if (patchesActivity.repository.isEmpty()) {
                    status = patchesActivity.getString(2131559074, Integer.valueOf(patchesActivity.allPatches.size())) + " · " + patchesActivity.getString(2131559468);
                } else {
                    PatchCatalog catalog = patchesActivity.store;
                    String repo = patchesActivity.repository;
                    long checkedAt = catalog.prefs.getLong("checked:" + repo, 0L);
                    String state = catalog.prefs.getString("status:" + repo, "");
                    String detail = "";
                    // The stored state selects the detail: current, updated with its count and
                    // skipped numbers, or error. Any other state leaves the detail empty.
                    if (state.equals("current")) {
                        detail = catalog.appContext.getString(2131559089);
                    } else if (state.equals("updated")) {
                        detail = catalog.appContext.getString(2131559076, Integer.valueOf(catalog.prefs.getInt("count:" + repo, 0)), Integer.valueOf(catalog.prefs.getInt("skipped:" + repo, 0)));
                    } else if (state.equals("error")) {
                        String errorText = catalog.prefs.getString("error_detail:" + repo, "");
                        String errorKey = catalog.prefs.getString("error_key:" + repo, "");
                        // An error message is rebuilt from the string resource named by error_key,
                        // filled with its JSON array of format arguments. An unknown key keeps the
                        // stored error_detail, and a parse or format failure falls back to a fixed
                        // string.
                        int identifier = catalog.appContext.getResources().getIdentifier(errorKey, "string", catalog.appContext.getPackageName());
                        if (identifier != 0) {
                            try {
                                JSONArray errorArgs = new JSONArray(catalog.prefs.getString("error_args:" + repo, "[]"));
                                Object[] formatArgs = new Object[errorArgs.length()];
                                for (int index = 0; index < formatArgs.length; index++) {
                                    formatArgs[index] = errorArgs.get(index);
                                }
                                errorText = catalog.appContext.getString(identifier, formatArgs);
                            } catch (Exception e) {
                                errorText = catalog.appContext.getString(2131559081);
                            }
                        }
                        detail = catalog.appContext.getString(2131559064, errorText);
                    }
                    // Any stored result entry for the repository is removed once its status has
                    // been shown.
                    if (catalog.prefs.contains("result:" + repo)) {
                        catalog.prefs.edit().remove("result:" + repo).apply();
                    }
                    // A check time of 0 means the repository was never checked and gets a fixed
                    // text. Otherwise the time is shown in the device's date and time formats,
                    // with the detail appended after a dot separator when there is one.
                    String checkedText = checkedAt == 0 ? catalog.appContext.getString(2131559081) : DateFormat.getDateFormat(catalog.appContext).format(new Date(checkedAt)) + " " + DateFormat.getTimeFormat(catalog.appContext).format(new Date(checkedAt));
                    if (!detail.isEmpty()) {
                        checkedText = checkedText + " · " + detail;
                    }
                    status = checkedText;
                }
                patchStatus.setText(status);
                patchesActivity.refreshList();
                break;
            case 10:
                PipSettingsActivity pipSettingsActivity = (PipSettingsActivity) owner;
                SessionOptions pipOptionsSnapshot = (SessionOptions) arg;
                List installedApps = (List) result;
                Exception error = (Exception) aux;
                // Nothing, not even busy, is changed on a screen that is going away.
                if (!pipSettingsActivity.destroyed && !pipSettingsActivity.isFinishing() && !pipSettingsActivity.isDestroyed()) {
                    pipSettingsActivity.busy = false;
                    PipSettingsActivity.setEnabledRecursive(pipSettingsActivity.menu.bodyLayout, true);
                    pipSettingsActivity.pipSettings = pipOptionsSnapshot;
                    pipSettingsActivity.apps = installedApps;
                    pipSettingsActivity.buildSettingsView();
                    if (error != null) {
                        // RowValues errors are described in detail; any other error gets a generic
                        // message.
                        new DialogBuilder(pipSettingsActivity).setTitle(2131559145).setMessage(error instanceof RowValues ? DialogUtils.describeError(pipSettingsActivity, error) : pipSettingsActivity.getString(2131559137)).setPositiveButton(android.R.string.ok, null).show();
                    }
                }
                break;
            default:
                WindowedAppActivity xeniaActivity = (WindowedAppActivity) owner;
                try {
                    // The canonical log directory starts the session log and is also stored in the
                    // Bundle, with append set, before ActionRunnable is posted with that Bundle.
                    // An IOException posts StartupRecovery instead.
                    File logDir = EmulatorUtils.getNamedDirectory(xeniaActivity, "app_log").getCanonicalFile();
                    SessionLogs.startSessionLog(xeniaActivity.getFilesDir(), logDir, (String) arg, OffsetDateTime.now(), new ResultHandler(2, xeniaActivity));
                    ((Bundle) result).putString("log_file", logDir.getAbsolutePath());
                    ((Bundle) result).putBoolean("log_append", true);
                    xeniaActivity.runOnUiThread(new ActionRunnable(xeniaActivity, (Bundle) result, (Runnable) aux, 2));
                    return;
                } catch (IOException e) {
                    xeniaActivity.runOnUiThread(new StartupRecovery(xeniaActivity, e, 1));
                    return;
                }
        }
    }
}
