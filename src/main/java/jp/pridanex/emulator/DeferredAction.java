/*
 * Bundles many small deferred jobs into one Runnable: the constructor fixes an integer kind, a
 * target and a payload, and run() switches on kind to cast the target and payload and do that job.
 * Some kinds load, repair or query data and then pass the outcome or the caught exception to a UI
 * thread through runOnUiThread or a main Handler. Other kinds are the UI-side steps themselves,
 * such as showing dialogs, moving focus or handing out callbacks. The only state is the three
 * final fields, so one instance can be posted, removed and run again like any Runnable.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import callbacks.ControllerFileCallback;
import events.UpdateEvent;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class DeferredAction implements Runnable {
   /**
    * Picks the branch in run(); each value expects its own types for target and payload, and any
    * value without a case falls to the default branch.
    */
   public final int kind;
   /**
    * What the job acts on, cast by run() to the type its kind expects; a mismatched pair ends in a
    * ClassCastException.
    */
   public final Object target;
   /**
    * Extra input for the job, such as a Bundle, a list, a nested Runnable or an exception; some
    * kinds accept null here.
    */
   public final Object payload;

   public DeferredAction(int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   @Override // java.lang.Runnable
   public final void run() {
      switch (this.kind) {
         case 0:
            int launcherCount = LauncherActivity.activeCount;
            LauncherActivity launcherActivity = (LauncherActivity) this.target;
            try {
               // A failed recovery is only logged, so startup still goes on to the settings check
               // below.
               ArchiveUtils.recoverTransaction(launcherActivity);
            } catch (IOException e) {
               Log.w("Transfers", "Startup recovery deferred");
            }
            Object result = null;
            try {
               result = SettingsTransfer.needsLegacyImport(launcherActivity) ? SettingsTransfer.loadLibrary(launcherActivity) : null;
            } catch (RuntimeException e) {
               // A runtime failure is wrapped and passed in place of a result, so the UI step gets
               // either null, the loaded library or this wrapper.
               result = new RecommendedSettingsManager(e);
            }
            Bundle bundle = (Bundle) this.payload;
            // The UI-thread step gets the original Bundle together with the result, with 5
            // choosing its mode.
            launcherActivity.runOnUiThread(new DispatchRunnable4(launcherActivity, bundle, result, 5));
            return;
         case 1:
            int historyLauncherCount = LauncherActivity.activeCount;
            LauncherActivity historyActivity = (LauncherActivity) this.target;
            // A launcher that is finishing or already destroyed gets no writes and no refresh.
            if (historyActivity.isDestroyed() || historyActivity.isFinishing()) {
               return;
            }
            SharedPreferences sharedPreferences = (SharedPreferences) historyActivity.games.store;
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Every old history_ key is removed first, so ids missing from the new payload do not
            // survive; the removals and the puts are committed by a single apply().
            for (String key : sharedPreferences.getAll().keySet()) {
               if (key.startsWith("history_")) {
                  edit.remove(key);
               }
            }
            // The payload holds (id, value) pairs.
            int index = 0;
            while (true) {
               int next = index + 1;
               long[] history = (long[]) this.payload;
               if (next < history.length) {
                  // Example: payload {7, 100, 9, 200} writes history_7=100 and history_9=200; with
                  // an odd length the last element has no partner and is skipped.
                  edit.putLong("history_" + ((int) history[index]), history[next]);
                  index += 2;
               } else {
                  edit.apply();
                  // While history is locked, the values are saved but the view is not redrawn.
                  if (!historyActivity.historyLocked) {
                     historyActivity.refreshList();
                     return;
                  }
                  return;
               }
            }
         case 2:
            int migrationCount = LegacyMigrationActivity.MODE_NONE;
            LegacyMigrationActivity migrationActivity = (LegacyMigrationActivity) this.target;
            migrationActivity.getClass();
            // Confirmation dialog: cancel does nothing, and confirm passes the migration result to
            // the listener in mode 18.
            new DialogBuilder(migrationActivity).setTitle(2131558941).setMessage(2131558942).setNegativeButton(17039360, null).setPositiveButton(2131558941, new DialogClickListener4(18, migrationActivity, (MigrationResult) this.payload)).show();
            return;
         case 3:
            int summaryMigrationCount = LegacyMigrationActivity.MODE_NONE;
            LegacyMigrationActivity summaryActivity = (LegacyMigrationActivity) this.target;
            summaryActivity.getClass();
            // Same confirmation pattern as kind 2, with mode 17 and a migration summary.
            new DialogBuilder(summaryActivity).setTitle(2131558936).setMessage(2131558928).setNegativeButton(17039360, null).setPositiveButton(2131558936, new DialogClickListener4(17, summaryActivity, (PreviewData) this.payload)).show();
            return;
         case 4:
            RecommendedSettingsManager navigator = ((GameLibraryView) this.target).settingsManager;
            String page = (String) this.payload;
            navigator.getClass();
            int pageLauncherCount = LauncherActivity.activeCount;
            ((LauncherActivity) navigator.target).openPage(page);
            return;
         case 5:
            CarouselRecyclerView carouselRecyclerView = (CarouselRecyclerView) this.payload;
            ((GameLibraryView) this.target).showCarousel(carouselRecyclerView);
            return;
         case 6:
            TvAwareActivity tvAwareActivity = (TvAwareActivity) this.target;
            String metroPage = (String) this.payload;
            // Brings up the launcher with the requested page in the "metro_page" extra.
            tvAwareActivity.startActivity(new Intent(tvAwareActivity, LauncherActivity.class).addFlags(67108864).addFlags(536870912).putExtra("metro_page", metroPage));
            // Any other caller is finished after the start; a launcher calling this stays open.
            if (!(tvAwareActivity instanceof LauncherActivity)) {
                tvAwareActivity.finish();
                return;
            }
            return;
         case 7:
            int netplayCount = NetplayService.DEFAULT_FLAG;
            NetplayService netplayService = (NetplayService) this.target;
            netplayService.getClass();
            Exception failure = null;
            Intent deviceIdentity = null;
            try {
               // Any exception from loading is kept rather than thrown, so the callback always
               // gets called.
               deviceIdentity = netplayService.buildLaunchIntent();
            } catch (Exception e) {
               failure = e;
            }
            // Delivered through the main handler; failure is non-null only when loadIdentity
            // threw.
            netplayService.mainHandler.post(new DispatchRunnable4((GuardedConsumer) this.payload, deviceIdentity, failure, 19));
            return;
         case 8:
            ClearTask clearTask = (ClearTask) this.target;
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) this.payload;
            try {
               clearTask.run();
               return;
            } finally {
               // The executor is shut down whether the task returns or throws, so this job is the
               // last one it takes in.
               executor.shutdown();
            }
         case 9:
            int detailAchievementsCount = OfflineAchievementsActivity.activeCount;
            OfflineAchievementsActivity offlineAchievementsActivity = (OfflineAchievementsActivity) this.target;
            offlineAchievementsActivity.getClass();
            ViewGroup column = SettingsTransfer.createColumn(offlineAchievementsActivity);
            gpd.GpdFile.Achievement achievement = (gpd.GpdFile.Achievement) this.payload;
            // First line: the unlocked or locked status string followed by the count.
            column.addView(SettingsTransfer.createLabel(offlineAchievementsActivity, offlineAchievementsActivity.getString(achievement.unlocked ? 2131559992 : 2131559980) + " · " + offlineAchievementsActivity.getString(2131559985, Long.valueOf(achievement.points)), 16, -854541, false), SettingsTransfer.createLayoutParams(offlineAchievementsActivity, -2, 12));
            String description = achievement.description;
            // An empty description is replaced by a fallback string; the text is selectable so it
            // can be copied.
            TextView descriptionView = SettingsTransfer.createLabel(offlineAchievementsActivity, description.isEmpty() ? offlineAchievementsActivity.getString(2131559982) : description, 17, -854541, false);
            descriptionView.setTextIsSelectable(true);
            column.addView(descriptionView, SettingsTransfer.createLayoutParams(offlineAchievementsActivity, -2, 12));
            long timestamp = achievement.timestamp;
            // A timestamp of 0 means no date line is added.
            if (timestamp != 0) {
               column.addView(SettingsTransfer.createLabel(offlineAchievementsActivity, offlineAchievementsActivity.getString(2131559991, DateFormat.getDateFormat(offlineAchievementsActivity).format(new Date(timestamp))), 14, -4669252, false));
            }
            // An empty title falls back to a string built from the achievement id.
            AlertDialog.Builder dialog = new DialogBuilder(offlineAchievementsActivity).setTitle(achievement.name.isEmpty() ? offlineAchievementsActivity.getString(2131559993, Long.valueOf(achievement.id)) : achievement.name).setView(column);
            dialog.setNegativeButton(17039360, null).show();
            return;
         case 10:
            int profileAchievementsCount = OfflineAchievementsActivity.activeCount;
            ((OfflineAchievementsActivity) this.target).showTitlesFor((NamedFile) this.payload);
            return;
         case 11:
            int titleAchievementsCount = OfflineAchievementsActivity.activeCount;
            ((OfflineAchievementsActivity) this.target).openTitle((IdNameEntry) this.payload);
            return;
         case 12:
            PipSettingsActivity pipSettingsActivity = (PipSettingsActivity) this.target;
            // The button is stored before refreshFocus() so the refresh reads the new focus
            // target.
            pipSettingsActivity.focusView = (Button) this.payload;
            pipSettingsActivity.showMenu();
            return;
         case 13:
            boolean failed = false;
            Task task = (Task) this.payload;
            int accountCount = PlayerAccountActivity.DEFAULT_MODE;
            PlayerAccountActivity playerAccountActivity = (PlayerAccountActivity) this.target;
            playerAccountActivity.getClass();
            try {
               task.execute();
            } catch (Exception e) {
               failed = true;
            }
            playerAccountActivity.runOnUiThread(new DeferredUiAction(playerAccountActivity, failed, 4));
            return;
         case 14:
            QuickFavoritesActivity favoritesActivity = (QuickFavoritesActivity) this.target;
            // Any selected item is dropped so only the given button is used by
            // updateMenu().
            favoritesActivity.currentItem = null;
            favoritesActivity.clickTarget = (Button) this.payload;
            favoritesActivity.updateMenu();
            return;
         case 15:
            QuickFavoritesActivity focusActivity = (QuickFavoritesActivity) this.target;
            View focusTarget = (View) this.payload;
            // Focus is skipped if the screen is closing, the view is null or detached, a dialog is
            // open, or the overlay is showing.
            if (focusActivity.destroyed || focusTarget == null || !focusTarget.isAttachedToWindow() || DialogStack.hasDialogs(focusActivity) || focusActivity.menu.isMenuOpen()) {
                return;
            }
            focusTarget.requestFocus();
            return;
         case 16:
            QuickFavoritesActivity loadingActivity = (QuickFavoritesActivity) this.target;
            SettingsStorage settingsStorage = new SettingsStorage(loadingActivity.appContext, 2);
            Exception loadError = null;
            FavoritesResult favoritesResult = null;
            LoadCallback loadCallback = (LoadCallback) this.payload;
            try {
               if (loadCallback != null) {
                  // The optional callback prepares the storage before the favorites query runs.
                  loadCallback.apply(settingsStorage);
               }
               int queryMode = loadingActivity.titleId;
               favoritesResult = (FavoritesResult) settingsStorage.update(new FavoritesQuery(queryMode));
            } catch (Exception e) {
               loadError = e;
               // Still try to load the list after a failed callback.
               try {
                  int queryMode = loadingActivity.titleId;
                  // The retry's own failure is ignored, so favoritesResult may stay null while
                  // loadError holds the first exception.
                  favoritesResult = (FavoritesResult) settingsStorage.update(new FavoritesQuery(queryMode));
               } catch (Exception ignored) {
               }
            }
            // The UI step always runs, with a result, an error, or both.
            loadingActivity.runOnUiThread(new DispatchRunnable4(loadingActivity, favoritesResult, loadError, 25));
            return;
         case 17:
            // When the shared flag's first element is already true, the dialog is left open.
            if (((boolean[]) this.target)[0]) {
               return;
            }
            ((AlertDialog) this.payload).cancel();
            return;
         case 18:
            UpdateNotifier updateNotifier = (UpdateNotifier) this.target;
            // checking is cleared first, so it is reset even when nothing is shown.
            updateNotifier.checking = false;
            if (!updateNotifier.canShow() || UpdateNotifier.suppressed) {
                return;
            }
            // The list is stored and shown only when the notifier may show dialogs and is not
            // suppressed.
            updateNotifier.pendingUpdates = (ArrayList) this.payload;
            updateNotifier.showPendingDialog();
            // A refresh requested while checking is replayed once with the last list.
            if (updateNotifier.pendingRefresh) {
                updateNotifier.pendingRefresh = false;
                updateNotifier.onUpdatesFetched(updateNotifier.lastList);
                return;
            }
            return;
         case 19:
            RemoteHost remoteHost = RemoteHost.instance;
            RemoteProfile remoteProfile = (RemoteProfile) this.target;
            if (remoteProfile != null) {
               // A non-null profile finishes pairing for the requesting client with the profile's
               // xuid and gamertag; a null profile only sends a change notice.
               RemoteHost.finishPairing(((RemoteHostProfileRequest) this.payload).clientId, new CredentialPair(remoteProfile.xuid, remoteProfile.gamertag));
               return;
            } else {
               remoteHost.notifyChanged();
               return;
            }
         case 20:
            // Runs the action only once.
            if (((AtomicBoolean) this.target).compareAndSet(false, true)) {
               ((Runnable) this.payload).run();
               return;
            }
            return;
         case 21:
            Handler handler = ((EmulatorActivity) ((RecommendedSettingsManager) this.target).target).handler;
            DeferredAction deferredAction = (DeferredAction) this.payload;
            // Every pending post of that same instance on the main handler is dropped, then it
            // runs at once, so it does not also run later from the queue.
            handler.removeCallbacks(deferredAction);
            deferredAction.run();
            return;
         case 22:
            SettingsNavigator panel = (SettingsNavigator) this.target;
            // loadRequested is cleared even if the panel has been detached.
            panel.loadRequested = false;
            if (panel.isActive()) {
               panel.ready = false;
               // The rows are emptied and the error stored before render(), so the panel draws the
               // error state.
               panel.settingEntries = new String[0][];
               panel.error = (Exception) this.payload;
               panel.render();
               return;
            }
            return;
         case 23:
            SettingsNavigator focusPanel = (SettingsNavigator) this.target;
            OptionGrid optionGrid = focusPanel.settingsList;
            ViewGroup grid = (OptionGrid) this.payload;
            // A grid that is no longer the panel's filter grid is ignored, and nothing moves while
            // the content already has focus.
            if (grid == optionGrid && focusPanel.isActive() && !focusPanel.searchField.hasFocus()) {
               // The first child is the default when no child matches.
               View childAt = grid.getChildAt(0);
               boolean found = false;
               // The last child tagged with the selected filter wins.
               for (int childIndex = 0; childIndex < grid.getChildCount(); childIndex++) {
                  if (focusPanel.focusedKey.equals(grid.getChildAt(childIndex).getTag())) {
                     childAt = grid.getChildAt(childIndex);
                     found = true;
                  }
               }
               // With no matching child and the "all" filter, the scroll area takes focus instead
               // of a chip.
               if (!found && focusPanel.focusedKey.equals("all")) {
                  focusPanel.scrollView.requestFocusFromTouch();
               } else {
                  childAt.requestFocusFromTouch();
               }
               return;
            }
            return;
         case 24:
            ShortcutDelivery shortcutDelivery = (ShortcutDelivery) this.target;
            // The launcher is taken only once: while delivery is active, before any launcher is
            // set and before closing.
            if (shortcutDelivery.enabled.get() && shortcutDelivery.pendingAction == null && !shortcutDelivery.delivered) {
                shortcutDelivery.pendingAction = (ActivityLauncher) this.payload;
                shortcutDelivery.deliverIfReady();
                return;
            }
            return;
         case 25:
            Consumer<Activity> consumer = (Consumer) this.payload;
            ShortcutDelivery delivery = (ShortcutDelivery) this.target;
            delivery.getClass();
            try {
               Activity activity = (Activity) delivery.activityRef.get();
               // The consumer runs only on a usable activity that still exists, has window focus
               // and shows no dialog.
               if (delivery.enabled.get() && ShortcutDelivery.isActivityAlive(activity) && activity.hasWindowFocus() && !DialogStack.hasDialogs(activity)) {
                  consumer.accept(activity);
               }
               return;
            } finally {
               // release() runs in every case, including when the consumer throws or is skipped.
               delivery.release();
            }
         case 26:
            ToolsActivity toolsActivity = (ToolsActivity) this.target;
            // busy is reset before the destroyed check, so it is cleared even for a destroyed
            // screen.
            toolsActivity.busy = false;
            if (toolsActivity.isDestroyed()) {
                return;
            }
            toolsActivity.statusView.setText(toolsActivity.getString(2131559060, DialogUtils.describeError(toolsActivity, (Exception) this.payload)));
            // Every child of the actions layout is enabled again after the error is shown.
            for (int buttonIndex = 0; buttonIndex < toolsActivity.actionsLayout.getChildCount(); buttonIndex++) {
                toolsActivity.actionsLayout.getChildAt(buttonIndex).setEnabled(true);
            }
            return;
         case 27:
            ((ControllerFileCallback) this.target).dispatch(((ModernHint) this.payload).action);
            return;
         case 28:
            Reference reference = (WeakReference) this.target;
            UpdateEvent event = (UpdateEvent) this.payload;
            // A checker that has already been collected gets nothing.
            UpdateChecker updateChecker = (UpdateChecker) reference.get();
            if (updateChecker != null) {
               EventCallback callback;
               // Take the pending callback once; a closed checker delivers nothing.
               synchronized (updateChecker) {
                  // Under the checker's lock, scheduled and the stored callback are both cleared,
                  // so one scheduling delivers at most one event.
                  updateChecker.checkRunning = false;
                  if (updateChecker.closed) {
                     callback = null;
                  } else {
                     callback = updateChecker.listener;
                  }
                  updateChecker.listener = null;
               }
               if (callback != null) {
                   // The callback is called outside the lock.
                   callback.onEvent(event);
                   return;
               }
               return;
            }
            return;
         default:
            ((Button[]) this.target)[0] = (Button) this.payload;
            return;
      }
   }
}
