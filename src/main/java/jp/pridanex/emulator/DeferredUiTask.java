/*
 * Runs one of many deferred jobs, picked by kind, on a target object with an int position and an
 * argument. Several kinds do blocking work such as storage, telemetry or migration, then post the
 * outcome to the UI thread through runOnUiThread, often as another DeferredUiTask or a helper
 * runnable. Others run the UI half and compare position with a generation or launch counter so
 * that stale results are dropped. The two constructors store the same four fields and differ only
 * in parameter order.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DeferredUiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object argument;

    public DeferredUiTask(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.position = i;
        this.argument = obj2;
    }

    public DeferredUiTask(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.argument = obj2;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // z starts true and acts as a flag: case 5 clears it when the activity cannot launch, and
        // the default case clears it when saving fails before passing it on.
        boolean z = true;
        // exc and obj start null, so background cases can report either an error or a result and
        // leave the other null.
        Exception exc = null;
        Object obj = null;
        int i = 0;
        switch (this.kind) {
            case 0:
                int i2 = this.position;
                AndroidProfiles.applyProfiles((AndroidProfiles) this.target, (String[]) this.argument, i2);
                return;
            case 1:
                Activity activity = (Activity) this.target;
                List list = (ArrayList) this.argument;
                int i3 = this.position;
                try {
                    // position indexes the locale list; a bad index throws inside the try and is
                    // reported through the failure runnable like any save error.
                    new GameSettings(activity, 0).setValue("ui_locale", (String) list.get(i3));
                    activity.runOnUiThread(new DispatchRunnable3(6, activity));
                } catch (Exception e) {
                    activity.runOnUiThread(new BackgroundRunnable(3, activity, e));
                }
                return;
            case 2:
                // deviceTelemetryArr is a one-slot holder shared across runs, so the
                // DeviceTelemetry is built on the first sample and reused after that.
                DeviceTelemetry[] deviceTelemetryArr = (DeviceTelemetry[]) this.argument;
                int i4 = this.position;
                PerformanceHud owner = (PerformanceHud) this.target;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                try {
                    if (deviceTelemetryArr[0] == null) {
                        EmulatorActivity activity2 = owner.activity;
                        deviceTelemetryArr[0] = new DeviceTelemetry(activity2);
                    }
                    String summary = deviceTelemetryArr[0].summary();
                    TaggedValue pendingTask = new TaggedValue(elapsedRealtime, i4, summary);
                    synchronized (owner) {
                        // Publishing under the owner's lock, and only while i4 still matches
                        // generation, drops samples started under an older generation.
                        if (i4 == owner.generation) {
                            owner.pendingTask = pendingTask;
                        }
                    }
                } catch (RuntimeException e2) {
                    // Only a RuntimeException is caught here; it clears pendingTask for the
                    // current generation before being logged.
                    synchronized (owner) {
                        if (i4 == owner.generation) {
                            owner.pendingTask = null;
                        }
                    }
                    Log.w("GameTelemetry", "Telemetry sample failed", e2);
                }
                return;
            case 3:
                CompatibilityItemSelectedListener compatibilityHolder = (CompatibilityItemSelectedListener) this.target;
                CompatibilityActivity compatibilityActivity = compatibilityHolder.activity;
                // Both the spinner selection and the stored value are updated, and dirty is set,
                // before refresh runs.
                compatibilityActivity.reportList.setSelection(this.position);
                compatibilityActivity.selection = ((ListRow) this.argument).id;
                compatibilityActivity.selectionChanged = true;
                compatibilityActivity.refreshSidebarMenu();
                return;
            // position 0 ends the session as "handoff" and any other value as "stopped".
            case 4:
                int i5 = EmulatorActivity.DEFAULT_MODE;
                ((EmulatorActivity) this.target).finishSession(this.position == 0 ? "handoff" : "stopped", (ExitInfo) this.argument);
                return;
            case 5:
                Intent intent = (Intent) this.argument;
                int i6 = GameLaunchActivity.NONE;
                GameLaunchActivity activity3 = (GameLaunchActivity) this.target;
                // Only the launch whose token is current goes ahead, and launchStarted is cleared
                // for it whether or not the launch then happens.
                if (activity3.isCurrentLaunch(this.position)) {
                    activity3.launchStarted = false;
                    ShortcutTimer shortcutTimer = activity3.deadline;
                    long elapsedRealtime2 = SystemClock.elapsedRealtime();
                    // z becomes false unless the activity is resumed, has window focus and shows
                    // no dialogs.
                    if (!activity3.resumed || !activity3.hasWindowFocus() || DialogStack.hasDialogs(activity3)) {
                        z = false;
                    }
                    // Launching needs all three: the timer has no time left, count is exactly 1,
                    // and z holds.
                    if (shortcutTimer.remainingTime(elapsedRealtime2) != 0 || shortcutTimer.count != 1 || !z) {
                        return;
                    }
                    // count moves to 2 before startActivity, so any later task reaching the check
                    // returns; it stays 2 even if the start throws.
                    shortcutTimer.count = 2;
                    try {
                        activity3.startActivity(intent);
                        activity3.launched = true;
                        activity3.finish();
                        return;
                    } catch (RuntimeException e3) {
                        // A RuntimeException from startActivity leaves the activity open and shows
                        // the error instead of finishing.
                        activity3.showLaunchError(e3);
                        return;
                    }
                }
                return;
            case 6:
                int i7 = this.position;
                GameDirectoryWatcher watcher = (GameDirectoryWatcher) this.target;
                // Results of a superseded scan are dropped, and only the current token reaches the
                // listener.
                if (!watcher.isCurrent(i7)) {
                    return;
                }
                List list2 = (ArrayList) this.argument;
                watcher.listener.accept(list2);
                return;
            case 7:
                int i8 = this.position;
                GameDirectoryWatcher gameDirectoryWatcher = ((ContentChangeObserver) this.target).owner;
                if (!gameDirectoryWatcher.isCurrent(i8)) {
                    return;
                }
                // The changed URI is queued before scheduling, and the same token is passed on to
                // scheduleScan.
                gameDirectoryWatcher.pendingUris.add((String) this.argument);
                gameDirectoryWatcher.scheduleScan(i8);
                return;
            case 8:
                HistoryActivity historyActivity = (HistoryActivity) this.target;
                // The dialog appears only for the current generation on a live activity; an empty
                // log list shows a toast instead.
                if (this.position == historyActivity.generation && !historyActivity.isDestroyed() && !historyActivity.isFinishing()) {
                    List list3 = (List) this.argument;
                    if (list3.isEmpty()) {
                        Toast.makeText(historyActivity, 2131558678, 0).show();
                        return;
                    }
                    String[] strArr = new String[list3.size()];
                    int size = list3.size();
                    // Each entry is labelled with its 1-based number and the total, so three logs
                    // give the pairs (1,3), (2,3) and (3,3).
                    while (i < size) {
                        Object[] objArr = new Object[2];
                        objArr[0] = Integer.valueOf(i + 1);
                        objArr[1] = Integer.valueOf(list3.size());
                        strArr[i] = historyActivity.getString(2131558677, objArr);
                        i++;
                    }
                    AlertDialog.Builder builder = new DialogBuilder(historyActivity).setTitle(2131558667);
                    int logIndex = historyActivity.logIndex;
                    // A negative logIndex preselects the last entry: with logIndex -1 and three
                    // logs, item 2 is checked.
                    builder.setSingleChoiceItems(strArr, logIndex < 0 ? list3.size() - 1 : logIndex, new HistoryDialogClickListener(historyActivity, 2))
                            .setNegativeButton(android.R.string.cancel, null).show();
                    return;
                }
                return;
            case 9:
                File file = (File) this.argument;
                HistoryActivity historyActivity2 = (HistoryActivity) this.target;
                // busy is cleared before the generation check, so even a stale completion releases
                // it.
                historyActivity2.busy = false;
                int i9 = this.position;
                if (i9 == historyActivity2.generation && !historyActivity2.isDestroyed()) {
                    historyActivity2.updateActions(false);
                    try {
                        EmulatorUtils.shareTransferFile(historyActivity2, file, "application/zip");
                        return;
                    } catch (Exception unused) {
                        // A share failure goes back as a HistoryTask with the same generation
                        // instead of propagating.
                        historyActivity2.runOnUiThread(new HistoryTask(historyActivity2, i9, 0));
                        return;
                    }
                }
                return;
            case 10:
                int i11 = HistoryActivity.DEFAULT_FLAG;
                HistoryActivity activity4 = (HistoryActivity) this.target;
                // Sessions are loaded and saved back before the UI update, and the same list goes
                // to DispatchRunnable5 along with the layout.
                ArrayList sessions = HudOverlayState.readHistory(HudOverlayState.getStore(activity4));
                HudOverlayState.saveSessions(activity4, sessions);
                LinearLayout linearLayout = (LinearLayout) this.argument;
                activity4.runOnUiThread(new DispatchRunnable5(activity4, this.position, sessions, linearLayout, 4));
                return;
            case 11:
                TaskRunner migration = (TaskRunner) this.argument;
                int i12 = LegacyMigrationActivity.MODE_NONE;
                LegacyMigrationActivity activity5 = (LegacyMigrationActivity) this.target;
                try {
                    // Any Exception from the migration is kept in obj, so obj is null exactly when
                    // the migration succeeded, which case 12 relies on.
                    migration.execute();
                } catch (Exception e5) {
                    obj = e5;
                }
                // The outcome is posted as kind 12 with the same position, which case 12 compares
                // with loadGeneration.
                activity5.runOnUiThread(new DeferredUiTask(activity5, this.position, obj, 12));
                return;
            case 12:
                LegacyMigrationActivity activity6 = (LegacyMigrationActivity) this.target;
                // migrating is cleared first, so a stale or finishing activity still leaves that
                // state.
                activity6.migrating = false;
                int i13 = this.position;
                if (i13 != activity6.loadGeneration || activity6.isFinishing() || activity6.isDestroyed()) {
                    return;
                }
                Exception exc2 = (Exception) this.argument;
                // A null error means success and shows a long toast followed by the migration
                // dialog; otherwise an error dialog shows the described exception.
                if (exc2 != null) {
                    new DialogBuilder(activity6).setTitle(2131558940).setMessage(DialogUtils.describeError(activity6, exc2)).setNegativeButton(android.R.string.cancel, null).show();
                    return;
                } else {
                    Toast.makeText(activity6, 2131558934, 1).show();
                    activity6.showMigrationDialog();
                    return;
                }
            case 13:
                TextView label = (TextView) this.argument;
                int i14 = LegacyMigrationActivity.MODE_NONE;
                LegacyMigrationActivity activity7 = (LegacyMigrationActivity) this.target;
                MigrationResult backupResult = null;
                try {
                    backupResult = DialogUtils.buildBackupSummary(activity7);
                } catch (Exception e6) {
                    exc = e6;
                }
                // Either exc or backupResult has been filled, and both go to UiUpdateTask2 on the
                // UI thread.
                activity7.runOnUiThread(new UiUpdateTask(activity7, this.position, exc, label, backupResult, 4));
                return;
            case 14:
                Button startButton = (Button) this.argument;
                int i15 = MetadataActivity.DEFAULT_FILTER;
                MetadataActivity activity8 = (MetadataActivity) this.target;
                try {
                    obj = ((AppStorage) activity8.controller.owner).resetSelection(activity8.game);
                } catch (Exception unused2) {
                }
                // Any failure of resetSelection leaves obj null, and that null is what
                // DispatchRunnable5 receives along with the start button.
                activity8.runOnUiThread(new DispatchRunnable5(activity8, this.position, startButton, obj, 7));
                return;
            // The action at position runs before the dialog is dismissed; if the action throws,
            // dismiss is never reached.
            case 15:
                ((Runnable) ((ArrayList) this.target).get(this.position)).run();
                ((AlertDialog) this.argument).dismiss();
                return;
            case 16:
                NamedFile source = (NamedFile) this.argument;
                int i17 = OfflineAchievementsActivity.ROOT_MODE;
                OfflineAchievementsActivity activity9 = (OfflineAchievementsActivity) this.target;
                byte[] bytes = null;
                // try-with-resources closes the files-dir scope whether reading succeeds or fails.
                try (ResourceLock scope = new ResourceLock(activity9.getFilesDir())) {
                    File trophyFile = activity9.profileFile(source, "FFFE07D1.gpd");
                    // A missing trophy file is not an error: bytes stay null and the list stays
                    // empty.
                    bytes = trophyFile.isFile() ? OfflineAchievementsActivity.readFile(trophyFile) : null;
                } catch (Exception e7) {
                    exc = e7;
                }
                List achievements = Collections.EMPTY_LIST;
                // Parsing runs only when reading raised nothing, and an IOException from it goes
                // into the same error slot.
                if (exc == null && bytes != null) {
                    try {
                        achievements = gpd.GpdFile.readPlayedTitles(bytes);
                    } catch (IOException e8) {
                        exc = e8;
                    }
                }
                // Entries are copied into a new list before sorting, so neither the parsed list
                // nor the shared empty list is sorted in place.
                ArrayList entries = new ArrayList(achievements);
                entries.sort(Comparator.comparing(new ValueMapper(3)));
                // The update carries both exc and the possibly empty sorted list, together with
                // the same position.
                activity9.runOnUiThread(new AchievementsUpdater(activity9, this.position, exc, entries, 0));
                return;
            case 17:
                int i18 = this.position;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                UpdateNotifier notifier = (UpdateNotifier) this.target;
                Activity activity10 = notifier.activity;
                try {
                    // position is the first argument to load; success goes to DispatchRunnable4
                    // kind 26 and any Exception goes to kind 27, both with the same dialog.
                    RecommendedSettings2 settings = notifier.contextHolder.loadRecommendedProfile(i18, true);
                    activity10.runOnUiThread(new DispatchRunnable4(notifier, alertDialog, settings, 26));
                    return;
                } catch (Exception e10) {
                    activity10.runOnUiThread(new DispatchRunnable4(notifier, alertDialog, e10, 27));
                    return;
                }
            case 18:
                SettingsNavigator settingsNavigator = (SettingsNavigator) this.target;
                // loadRequested is cleared even when the navigator is no longer active and the
                // result is discarded.
                settingsNavigator.loadRequested = false;
                if (settingsNavigator.isActive()) {
                    // position becomes titleId, and ready is set and error cleared before saving
                    // and rendering.
                    settingsNavigator.titleId = this.position;
                    settingsNavigator.settingEntries = (String[][]) this.argument;
                    settingsNavigator.ready = true;
                    settingsNavigator.error = null;
                    settingsNavigator.saveState();
                    settingsNavigator.render();
                    return;
                }
                return;
            case 19:
                SettingsNavigator navigator = (SettingsNavigator) this.target;
                TvAwareActivity tvAwareActivity = navigator.activity;
                try {
                    PreferenceStore.resetSettings(tvAwareActivity.getApplicationContext());
                } catch (Exception e11) {
                    // exc stays null on success and is passed to DispatchRunnable5 kind 9 together
                    // with the dialog and position.
                    exc = e11;
                }
                AlertDialog dialog2 = (AlertDialog) this.argument;
                tvAwareActivity.runOnUiThread(new DispatchRunnable5(navigator, dialog2, this.position, exc, 9));
                return;
            default:
                String rateName = (String) this.argument;
                PortableSettings portableSettings = (PortableSettings) this.target;
                // titleName holds the activity here and is cast to Activity.
                Activity activity11 = (Activity) portableSettings.titleName;
                try {
                    SettingsStorage settingsStorage = new SettingsStorage(activity11, 3);
                    int i20 = portableSettings.version;
                    // An invalid source name throws UiIoException before anything is written, and
                    // it lands in the same handler as storage failures.
                    if (!SettingsStorage.isValidTemperatureSource(rateName)) {
                        throw new UiIoException(2131558691, new Object[0]);
                    }
                    // The write runs inside withTemperatureLock, using portableSettings.version.
                    settingsStorage.withTemperatureLock(i20, new SessionCallbacks(rateName));
                } catch (IOException | RuntimeException e12) {
                    Log.w("GameTelemetry", "Temperature source not saved", e12);
                    // z turns false on failure and is the success flag passed to BackgroundTask
                    // kind 2.
                    z = false;
                }
                activity11.runOnUiThread(new BackgroundTask(portableSettings, this.position, z, 2));
                return;
        }
    }
}
