/*
 * Runs one of several UI-thread updates chosen by taskKind, casting owner, payload, extra and
 * value to whatever that kind expects. Each kind compares the captured generation with a counter
 * on its owner. It drops the update when they differ or the owner is going away, so results from
 * superseded background work never touch current state. The kinds apply controller bindings,
 * restart the game-folder watcher, build a history card, finish an initial-setup operation, show a
 * legacy migration result and fill a choice dialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class UiUpdateTask implements Runnable {
  /**
   * Selects the branch in run. Any value other than 0 to 4 reaches the choice-dialog update.
   */
  public final int taskKind;
  public final Object owner;
  /**
   * Generation captured when the task was created, compared with the owner's current counter
   * before anything is applied.
   */
  public final int generation;
  public final Object payload;
  public final Object extra;
  public final Object value;

  public UiUpdateTask(final Object owner, final int generation, final Object payload,
          final Object extra, final Object value, final int taskKind) {
    this.taskKind = taskKind;
    this.owner = owner;
    this.generation = generation;
    this.payload = payload;
    this.extra = extra;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (this.taskKind) {
      case 0: {
        EmulatorActivity activity = (EmulatorActivity) this.owner;
        final int generation = this.generation;
        final BindingSnapshot snapshot = (BindingSnapshot) this.payload;
        final List layout = (List) this.extra;
        final Boolean buttonDetection = (Boolean) this.value;
        // A stale generation, or an activity that is shutting down, finishing or destroyed, causes
        // everything to be ignored, including the layout and detection values.
        if (generation == activity.bindingGeneration && !activity.shuttingDown && !activity.isFinishing() && !activity.isDestroyed()) {
          // The binding table is rebuilt only when the snapshot's error message differs from the
          // last one applied. An equal message leaves the bindings and the mask untouched.
          if (snapshot != null && !Objects.equals(activity.appliedErrorMessage, snapshot.errorMessage)) {
            activity.resetControllerState();
            activity.bindingTable.setBindings(snapshot.files);
            // The mask is rebuilt from zero by OR-ing the button bit for every key code of every
            // binding, so buttons no longer bound drop out.
            activity.boundButtonMask = 0;

            for (Object binding : snapshot.files) {
              for (Integer button : (List<Integer>) ((BindingEntry) binding).buttons) {
                activity.boundButtonMask = activity.boundButtonMask | MotionAxisState.keyCodeToButton(button);
              }
            }

            // Recorded last, so a later snapshot with the same message counts as already applied.
            activity.appliedErrorMessage = snapshot.errorMessage;
          }

          // A null layout or detection flag means no change rather than clearing the current
          // value.
          if (layout != null) {
            activity.overlayLayout = layout;
          }

          if (buttonDetection != null) {
            activity.buttonDetection = buttonDetection;
          }
        }

        return;
      }
      case 1: {
        GameDirectoryWatcher watcher = (GameDirectoryWatcher) this.owner;
        final int generation = this.generation;
        final HashSet changedPaths = (HashSet) this.payload;
        final HashSet excludedPaths = (HashSet) this.extra;
        final HashSet paths = (HashSet) this.value;
        // Existing watching is stopped before the generation check, so even a stale task tears
        // down the previous watchers.
        watcher.stopAll();
        if (!watcher.isCurrent(generation)) {
          return;
        }

        // A new flag object replaces the old one instead of resetting it, so code still holding
        // the previous flag keeps its own instance.
        watcher.cancelled = new AtomicBoolean();
        watcher.reportedPaths.clear();
        GameDirectoryWatcher.canonicalizePaths(changedPaths, watcher.reportedPaths);
        watcher.excludedPaths.clear();
        GameDirectoryWatcher.canonicalizePaths(excludedPaths, watcher.excludedPaths);
        watcher.gamePaths.clear();

        for (String rawPath : (HashSet<String>) paths) {
          if (!rawPath.startsWith("content://")) {
            try {
              watcher.gamePaths.add(new File(rawPath).getCanonicalPath());
            } catch (IOException | SecurityException ignored) {
            }
          }
        }

        // A copy is taken first, so the predicate receives the whole set as it was before removeIf
        // starts removing entries.
        HashSet rawPaths = new HashSet(watcher.gamePaths);
        watcher.gamePaths.removeIf(new DuplicatePredicate(2, rawPaths));
        // Without a context, no content observers are registered.
        if (watcher.context != null) {
          for (String path : (HashSet<String>) paths) {
            if (path.startsWith("content://")) {
              watcher.pendingUris.add(path);
              // Each observer also listens to descendant URIs. When registration throws
              // SecurityException, the observer is not stored in contentObservers.
              ContentChangeObserver observer =
                  new ContentChangeObserver(watcher, watcher.handler, generation, path);

              try {
                watcher.context.getContentResolver().registerContentObserver(Uri.parse(path), true, observer);
                watcher.contentObservers.put(path, observer);
              } catch (SecurityException ignored) {
              }
            }
          }
        }

        // Every local folder is marked dirty, so the first scan, run synchronously here, covers
        // all of them.
        watcher.dirtyDirectories.addAll(watcher.gamePaths);
        watcher.scanPass(generation);
        // Rechecked after the scan, so a generation superseded while it ran schedules no polling.
        if (!watcher.isCurrent(generation)) {
          return;
        }

        // Polls every 30 seconds; the first poll runs 30 seconds after this scan.
        watcher.pendingFuture =
            watcher.executor.scheduleWithFixedDelay(
                new FolderPollTask(watcher, generation, 1),
                30L,
                30L,
                TimeUnit.SECONDS);
        return;
      }
      case 2: {
        HistoryActivity historyActivity = (HistoryActivity) this.owner;
        // Drops the card if the history has been reloaded since, or if the activity is destroyed.
        if (this.generation != historyActivity.generation || historyActivity.isDestroyed()) {
          return;
        }
        JSONObject historyEntry = (JSONObject) this.extra;
        TextView historyTitle = ViewUtils.createText(historyActivity, historyEntry.optString("name", "?"), 26, -854541, true);

        LinearLayout.LayoutParams historyLayout = ViewUtils.layoutParams(historyActivity, -2, 12);
        LinearLayout layout = (LinearLayout) this.payload;
        layout.addView(historyTitle, historyLayout);
        layout.addView(ViewUtils.createText(historyActivity, historyActivity.stateLabel(historyEntry.optString("state")), 16, -4669252, false));
        // A null average shows the unreported string. Otherwise minimum, average and maximum are
        // formatted together, and optDouble gives NaN for a missing minimum or maximum.
        layout.addView(
            ViewUtils.createText(historyActivity,
                historyEntry.isNull("average")
                    ? historyActivity.getString(R.string.framerate_unreported)
                    : historyActivity.getString(
                        R.string.framerate_values,
                        historyEntry.optDouble("minimum"),
                        historyEntry.optDouble("average"),
                        historyEntry.optDouble("maximum")
                    ),
                16,
                -854541,
                false),
            ViewUtils.layoutParams(historyActivity, -2, 12));

        View logButton =
            ViewUtils.createButton(historyActivity, historyActivity.getString(R.string.view_log), false);
        logButton.setOnClickListener(new ActivityClickListener(historyActivity, 0));
        layout.addView(logButton, ViewUtils.layoutParams(historyActivity, 48, 12));
        // value holds the log text, made selectable so it can be copied.
        TextView logText = ViewUtils.createText(historyActivity, (String) this.value, 13, -4669252, false);
        logText.setTextIsSelectable(true);
        layout.addView(logText);
        return;
      }
      case 3: {
        InitialSetupActivity setupActivity = (InitialSetupActivity) this.owner;
        Exception exception = (Exception) this.payload;
        SetupCallback callback = (SetupCallback) this.extra;
        final Object result = this.value;
        // The generation must match taskCounter, so only the most recently started setup operation
        // can clear busy and re-enable the buttons.
        if (setupActivity.destroyed
            || setupActivity.isFinishing()
            || setupActivity.isDestroyed()
            || this.generation != setupActivity.taskCounter) {
          return;
        }
        setupActivity.busy = false;

        for (Button button : (ArrayList<Button>) setupActivity.contentView.buttons) {
          button.setEnabled(true);
        }

        // For a failed URI load, the pending items are discarded. If the user cancelled, the
        // status shows the cancelled text and the method returns before any dialog or
        // refreshButtons.
        if (exception != null) {
          boolean wasLoadingUri = setupActivity.loadingUri;
          setupActivity.loadingUri = false;
          if (wasLoadingUri) {
            setupActivity.pendingItems = null;
            if (setupActivity.cancelled.get()) {
              setupActivity.statusText = setupActivity.getString(R.string.cancelled);
              setupActivity.rebuildPage();
              return;
            }
          }

          Log.w("InitialSetup", "Setup operation failed", exception);
          // Only a BackendException gets a detailed description; any other exception shows the
          // generic setup error.
          if (setupActivity.ready) {
            setupActivity.rebuildPage();
          }

          (new DialogBuilder(setupActivity))
              .setTitle(R.string.error)
              .setMessage(
                  exception instanceof BackendException
                      ? DialogUtils.describeError(setupActivity, exception)
                      : setupActivity.getString(R.string.setup_error))
              .setPositiveButton(android.R.string.ok, null)
              .show();
        } else {
          try {
            // Exceptions from the result callback are logged and shown as the generic error
            // instead of propagating.
            callback.handleResult(result);
          } catch (Exception ex) {
            Log.w("InitialSetup", "Setup result unavailable", ex);
            (new DialogBuilder(setupActivity))
                .setTitle(R.string.error)
                .setMessage(R.string.setup_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
          }
        }

        // Reached on both the success and failure paths, after every button was re-enabled above.
        setupActivity.refreshButtons();
        return;
      }
      case 4: {
        @SuppressWarnings("unused")
        final int loadGeneration = LegacyMigrationActivity.MODE_NONE;
        LegacyMigrationActivity migrationActivity = (LegacyMigrationActivity) this.owner;
        // Stale loads and finishing or destroyed activities are ignored.
        if (this.generation != migrationActivity.loadGeneration
            || migrationActivity.isFinishing()
            || migrationActivity.isDestroyed()) {
          return;
        }
        TextView messageView = (TextView) this.extra;
        Exception migrationException = (Exception) this.payload;
        // A failure shows the described error and adds a retry menu item instead of any results.
        if (migrationException != null) {
          messageView.setText(DialogUtils.describeError(migrationActivity, migrationException));
          migrationActivity.addMenuItem(R.string.retry, new RetryClickListener(migrationActivity, 1));
        } else {
          MigrationResult migrationResult = (MigrationResult) this.value;
          String resultMessage;
          if (!migrationResult.succeeded) {
            resultMessage = migrationActivity.getString(R.string.migration_import_failed);
          } else {
            int total = migrationResult.total;
            int count = migrationResult.migrated;
            // A successful run shows the migrated and total counts, worded as a dry run or as a
            // completed import.
            resultMessage = migrationResult.dryRun
                ? migrationActivity.getString(R.string.migration_dry_run, count, total)
                : migrationActivity.getString(R.string.migration_import_complete, count, total);
          }

          messageView.setText(resultMessage);
          migrationActivity.listLayout.addView(ViewUtils.createText(migrationActivity, migrationResult.file.getAbsolutePath(), 13, -4669252, false), ViewUtils.layoutParams(migrationActivity, -2, 12));
          // Import again is offered only after a real, successful import.
          if (migrationResult.succeeded && !migrationResult.dryRun) {
            migrationActivity.addMenuItem(
                R.string.import_again,
                new DeferredAction(2, migrationActivity, migrationResult));
          }

          migrationActivity.listLayout.addView(ViewUtils.createText(migrationActivity, migrationActivity.getString(R.string.migration_preview), 20, -854541, false), ViewUtils.layoutParams(migrationActivity, -2, 12));
          MigrationSummary summary = migrationResult.summary;
          // Without a summary, only a preview-only note is shown and no modern-import item is
          // added.
          if (summary == null) {
            migrationActivity.listLayout.addView(ViewUtils.createText(migrationActivity, migrationActivity.getString(R.string.migration_preview_only), 14, -4669252, false));
          } else {
            List entries = summary.layouts;

            for (MigrationEntry entry : (List<MigrationEntry>) entries) {
              // slot is shown one-based, so slot 0 reads as layout 1.
              migrationActivity.listLayout.addView(
                  ViewUtils.createText(
                      migrationActivity,
                      migrationActivity.getString(
                          R.string.migration_layout_item,
                          entry.slot + 1,
                          entry.name,
                          entry.controls
                      ),
                      14,
                      -854541,
                      false
                  ),
                  ViewUtils.layoutParams(migrationActivity, -2, 8)
              );
            }

            // Shows the layout count with the binding and skipped counts, worded by whether modern
            // import is possible.
            migrationActivity.listLayout.addView(
                ViewUtils.createText(
                    migrationActivity,
                    migrationActivity.getString(
                        summary.canImport ? R.string.migration_modern_ready : R.string.migration_modern_unavailable,
                        entries.size(),
                        summary.bindings,
                        summary.skipped
                    ),
                    14,
                    -4669252,
                    false
                ),
                ViewUtils.layoutParams(migrationActivity, -2, 12)
            );
            if (summary.canImport) {
              migrationActivity.addMenuItem(
                  R.string.migration_import_modern,
                  new DeferredAction(3, migrationActivity, summary));
            }
          }
        }

        return;
      }
      default: {
        ChoiceDialogState dialogState = (ChoiceDialogState) this.owner;
        // Updates only while the dialog opened for this generation is still showing.
        if (dialogState.isDialogShowing(this.generation)) {
          ArrayList choiceList = (ArrayList) dialogState.choices;
          // Positions found in choices are used as list-view rows, so payload and extra are
          // appended in matching order.
          choiceList.addAll((ArrayList) this.payload);
          ((TextView) dialogState.messageView).setText(R.string.select_game_folder);
          ((ArrayAdapter) dialogState.adapter).addAll((ArrayList) this.extra);
          ListView listView = ((AlertDialog) dialogState.dialog).getListView();
          // value is the entry to preselect. Its index is looked up in the whole choice list,
          // including entries added earlier.
          final int selectedIndex = choiceList.indexOf((String) this.value);
          listView.setItemChecked(selectedIndex, true);
          listView.setSelection(selectedIndex);
          listView.setEnabled(true);
          listView.requestFocus();
        }
      }
    }
  }
}
