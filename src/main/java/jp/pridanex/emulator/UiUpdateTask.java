/*
 * Rebuilds UI state on the main thread once some background work finishes, with `kind` choosing
 * one of three jobs. Kind 0 redraws a ToolsActivity screen from a loaded TitleInfo: a header,
 * action buttons, an optional update-package picker and the content listing with a status summary.
 * Kind 1 and kind 2 settle a progress dialog after an operation, either dismissing it and
 * continuing, or making dialogs usable again and showing a toast. Each constructor fixes `kind`
 * and decides what the five shared slots hold, and `run` casts them back to match.
 * Built with a generation and a taskKind (kind 3), it runs one of several UI-thread updates chosen
 * by taskKind, casting owner, payload, extra and value to whatever that kind expects. Each kind
 * compares the captured generation with a counter on its owner. It drops the update when they
 * differ or the owner is going away, so results from superseded background work never touch
 * current state. The kinds apply controller bindings, restart the game-folder watcher, build a
 * history card, finish an initial-setup operation, show a legacy migration result and fill a
 * choice dialog.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import helpers.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One class serves three jobs: each constructor stores its arguments into the same generic slots,
 * so a slot's type depends on `kind`.
 */
public final class UiUpdateTask implements Runnable {

    /**
     * Chooses the branch in `run`: 0 for the tools screen, 1 for the dialog result, and any other
     * value (2 here) for the activity dialog path.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object data;
    public final Object extra;
    public final Object callback;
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
  public final Object value;

  /**
   * Kind 3: the generation-checked update chosen by taskKind; the kind 0 to 2 slots stay empty.
   */
  public UiUpdateTask(final Object owner, final int generation, final Object payload,
          final Object extra, final Object value, final int taskKind) {
    this.taskKind = taskKind;
    this.owner = owner;
    this.generation = generation;
    this.payload = payload;
    this.extra = extra;
    this.value = value;
    this.kind = 3;
    this.target = null;
    this.flag = false;
    this.data = null;
    this.callback = null;
  }

    /**
     * Kind 2: `data` is a Runnable run on success, `extra` the dialog dismissed after it, and
     * `callback` the dialog re-enabled on failure.
     */
    public UiUpdateTask(Activity activity, boolean enabled, Runnable dismiss, DialogInterface dialog, AlertDialog enableDialog) {
        this.kind = 2;
        this.target = activity;
        this.flag = enabled;
        this.data = dismiss;
        this.extra = dialog;
        this.callback = enableDialog;
        this.taskKind = 0;
        this.owner = null;
        this.generation = 0;
        this.payload = null;
        this.value = null;
    }

    /**
     * Kind 0: `data` is the loaded TitleInfo, `extra` the currently selected option value, and
     * `callback` the profile rows for the picker.
     */
    public UiUpdateTask(ToolsActivity activity, TitleInfo info, boolean isTitleUpdates, String currentProfile, String[][] baseRef) {
        this.kind = 0;
        this.target = activity;
        this.data = info;
        this.flag = isTitleUpdates;
        this.extra = currentProfile;
        this.callback = baseRef;
        this.taskKind = 0;
        this.owner = null;
        this.generation = 0;
        this.payload = null;
        this.value = null;
    }

    /**
     * Kind 1: `target` is a one-element flag array cleared on failure, and `callback` runs only
     * after `data` is dismissed.
     */
    public UiUpdateTask(boolean enabled, boolean[] running, DialogInterface alive, Activity dialog, Runnable onCheckFeed) {
        this.kind = 1;
        this.flag = enabled;
        this.target = running;
        this.data = alive;
        this.extra = dialog;
        this.callback = onCheckFeed;
        this.taskKind = 0;
        this.owner = null;
        this.generation = 0;
        this.payload = null;
        this.value = null;
    }

    @Override
    public final void run() {
        Object callback = this.callback;
        Object extra = this.extra;
        Object data = this.data;
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.kind) {
            case 3:
                runGenerationUpdate();
                return;
            case 0:
                ToolsActivity toolsActivity = (ToolsActivity) target;
                // Skips all view work once the activity is finishing or destroyed, since it would
                // be touching views that are being torn down.
                if (!toolsActivity.isFinishing()) {
                    if (toolsActivity.isDestroyed()) {
                        break;
                    } else {
                        toolsActivity.loading = false;
                        toolsActivity.toolbar.setCurrentTag("tools:" + toolsActivity.section + ":" + toolsActivity.titleId);
                        // Both containers are emptied first, so running this again rebuilds the
                        // screen instead of appending a second copy.
                        toolsActivity.contentList.removeAllViews();
                        toolsActivity.actionsPanel.removeAllViews();
                        toolsActivity.toolbar.titleView.setText(ToolsActivity.titleFor(toolsActivity.section));
                        TextView statusView = toolsActivity.statusView;
                        boolean storageReady = ((TitleInfo) data).storageReady;
                        // Blank while storage is ready; the final summary line replaces this text
                        // at the end anyway.
                        statusView.setText(storageReady ? "" : toolsActivity.getString(2131559795));
                        ViewGroup viewGroup = toolsActivity.actionsPanel;
                        int headerTitleId = toolsActivity.titleId;
                        // A title id of 0 shows a fixed string instead of a hex id; otherwise it
                        // is eight uppercase hex digits, for example 0x4D5307E6 becomes
                        // "4D5307E6".
                        viewGroup.addView(SettingsTransfer.createLabel(toolsActivity, headerTitleId == 0 ? toolsActivity.getString(2131559768) : String.format(Locale.ROOT, "%08X", Integer.valueOf(headerTitleId)), 22, -854541, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                        if (toolsActivity.section.equals("title_updates")) {
                            toolsActivity.addAction(toolsActivity.getString(2131559523), new ToolsMenuAction(toolsActivity, 9));
                        }
                        toolsActivity.addAction(toolsActivity.getString(2131559777), new ToolsMenuAction(toolsActivity, 10));
                        toolsActivity.addAction(toolsActivity.getString(2131559813), new ToolsMenuAction(toolsActivity, 11));
                        toolsActivity.addAction(toolsActivity.getString(2131558577), new ToolsMenuAction(toolsActivity, 12));
                        toolsActivity.addAction(toolsActivity.getString(2131558737), new ToolsMenuAction(toolsActivity, 13));
                        toolsActivity.addAction(toolsActivity.getString(2131559769), new ToolsMenuAction(toolsActivity, 14));
                        toolsActivity.addAction(toolsActivity.getString(2131559802), new ToolsMenuAction(toolsActivity, 15));
                        // This button is added only for a nonzero title id and only when the
                        // activity was not started with a "game_path" extra.
                        if (toolsActivity.titleId != 0 && !toolsActivity.getIntent().hasExtra("game_path")) {
                            toolsActivity.addAction(toolsActivity.getString(2131559768), new ToolsMenuAction(toolsActivity, 16));
                        }
                        // Buttons were added to the content list; move them into the actions panel
                        while (toolsActivity.contentList.getChildCount() > 0) {
                            View childAt = toolsActivity.contentList.getChildAt(0);
                            toolsActivity.contentList.removeViewAt(0);
                            toolsActivity.actionsPanel.addView(childAt);
                        }
                        toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559798), 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                        boolean isTitleUpdates = toolsActivity.section.equals("title_updates");
                        List list = (List) ((TitleInfo) data).entries;
                        // The picker appears only in the "title_updates" section with a nonzero
                        // title id; with id 0, that section instead lists one button per title
                        // that has update entries.
                        if (!isTitleUpdates || toolsActivity.titleId == 0) {
                            if (toolsActivity.section.equals("title_updates")) {
                                // The TreeSet drops duplicate title ids, so each title gets one
                                // button even with several matching entries, in the order
                                // MultiComparator(1) gives.
                                TreeSet treeSet = new TreeSet(new MultiComparator(1));
                                Iterator entryIterator = list.iterator();
                                while (entryIterator.hasNext()) {
                                    ContentEntry contentEntry = (ContentEntry) entryIterator.next();
                                    if (contentEntry.idx == 720896) {
                                        treeSet.add(Integer.valueOf(contentEntry.count));
                                    }
                                }
                                Iterator idIterator = treeSet.iterator();
                                while (idIterator.hasNext()) {
                                    int updateTitleId = ((Integer) idIterator.next()).intValue();
                                    toolsActivity.addAction(String.format(Locale.ROOT, "%08X", Integer.valueOf(updateTitleId)), new DispatchRunnable2(updateTitleId, 7, toolsActivity));
                                }
                            }
                        } else {
                            // This extra note is shown only when `flag` is false.
                            if (!flag) {
                                toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559808), 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 8));
                            }
                            toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559814), 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 8));
                            String string = toolsActivity.getString(2131559806);
                            String selected = (String) extra;
                            toolsActivity.addOption(string, "auto", selected);
                            toolsActivity.addOption(toolsActivity.getString(2131559807), "base", selected);
                            // Starts true for the two fixed options; each package row below may
                            // set it, and if nothing matches the selection a notice follows the
                            // list.
                            boolean selectionFound = selected.equals("auto") || selected.equals("base");
                            for (String[] profile : (String[][]) callback) {
                                // The option value is "package:" plus column 0, and that is what
                                // gets compared against the stored selection.
                                String value = "package:" + profile[0];
                                selectionFound |= value.equals(selected);
                                String label = profile[1] + "\n" + profile[0];
                                // Column 5 adds a version line only when non-empty; a value that
                                // isn't eight hex digits still adds the line, just with an empty
                                // version.
                                if (!profile[5].isEmpty()) {
                                    StringBuilder builder = StringUtils.builderOf(label, "\n");
                                    String code = profile[5];
                                    String version;
                                    // An 8-digit hex code is shown as major.minor.build.revision
                                    if (code != null && code.matches("[0-9A-Fa-f]{8}")) {
                                        long packed = Long.parseLong(code, 16);
                                        version = (packed >>> 28 & 0xfL) + "." + (packed >>> 24 & 0xfL) + "."
                                                + (packed >>> 8 & 0xffffL) + "." + (packed & 0xffL);
                                    } else {
                                        version = "";
                                    }
                                    label = builder.append(toolsActivity.getString(2131559812, version)).toString();
                                }
                                toolsActivity.addOption(label, value, selected);
                                ViewGroup optionList = toolsActivity.contentList;
                                // addOption appends the row last, so the last child is this row;
                                // it stays enabled only if column 6 isn't "invalid" and
                                // TitleUpdates.isValidSelection accepts the value.
                                optionList.getChildAt(optionList.getChildCount() - 1).setEnabled(!"invalid".equals(profile[6]) && TitleUpdates.isValidSelection(value));
                            }
                            if (!selectionFound) {
                                toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559810), 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 8));
                            }
                            toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559809), 13, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                        }
                        Iterator contentIterator = list.iterator();
                        long size = 0;
                        int count = 0;
                        while (contentIterator.hasNext()) {
                            ContentEntry entry = (ContentEntry) contentIterator.next();
                            // In the "title_updates" section only entries of type 720896 are
                            // counted and listed; in every other section all entries are.
                            if (!toolsActivity.section.equals("title_updates") || entry.idx == 720896) {
                                size += entry.size;
                                count++;
                                String typeLabel = toolsActivity.getString(entry.idx == 720896 ? 2131559813 : 2131559781);
                                toolsActivity.addAction(entry.label + "\n" + String.format(Locale.ROOT, "%08X", Integer.valueOf(entry.count)) + " · " + typeLabel + " · " + Formatter.formatFileSize(toolsActivity, entry.size), new ToolsActionRunnable(toolsActivity, entry, 0));
                            }
                        }
                        // With no matching entries, a single placeholder text is shown instead of
                        // an empty list.
                        if (count == 0) {
                            toolsActivity.contentList.addView(SettingsTransfer.createLabel(toolsActivity, toolsActivity.getString(2131559055), 14, -4669252, false));
                        }
                        // Count and total size cover only the entries listed above; the storage
                        // notice is appended again when storage isn't ready.
                        toolsActivity.statusView.setText(toolsActivity.getString(2131559803, Integer.valueOf(count), Formatter.formatFileSize(toolsActivity, size)) + (!storageReady ? "\n" + toolsActivity.getString(2131559795) : ""));
                        return;
                    }
                }
                return;
            case 1:
                DialogInterface dialogInterface = (DialogInterface) data;
                // Failure path: clears the caller's running flag and lets the user close the
                // dialog; the toast is long because 1 is Toast.LENGTH_LONG.
                if (flag) {
                    ((boolean[]) target)[0] = false;
                    DialogUtils.setDialogCancelable((AlertDialog) dialogInterface, true);
                    Toast.makeText((Activity) extra, 2131558463, 1).show();
                    return;
                } else {
                    // Success path: the dialog is dismissed before the callback runs, so the
                    // callback never sees it still open.
                    dialogInterface.dismiss();
                    ((Runnable) callback).run();
                    return;
                }
            default:
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                // Unlike kind 1, this path checks that the activity is still alive before touching
                // any dialog.
                if (activity.isDestroyed()) {
                    return;
                }
                if (flag) {
                    ((Runnable) data).run();
                    ((DialogInterface) extra).dismiss();
                    return;
                }
                AlertDialog enableDialog = (AlertDialog) callback;
                DialogUtils.setDialogCancelable(enableDialog, true);
                if (enableDialog.getListView() != null) {
                    enableDialog.getListView().setEnabled(true);
                }
                // -3 is DialogInterface.BUTTON_NEUTRAL; it is re-enabled along with the list and
                // cancelability so the user can retry or leave.
                enableDialog.getButton(-3).setEnabled(true);
                Toast.makeText(activity, 2131558691, 1).show();
                return;
        }
    }

  private void runGenerationUpdate() {
    switch (this.taskKind) {
      case 0: {
        EmulatorActivity activity = (EmulatorActivity) this.owner;
        final int generation = this.generation;
        final LookupResult snapshot = (LookupResult) this.payload;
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
          // The in-game menu that openQuickMenu asked for shows the loaded favorites.
          activity.showQuickMenu();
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
        TextView historyTitle = SettingsTransfer.createLabel(historyActivity, historyEntry.optString("name", "?"), 26, -854541, true);

        LinearLayout.LayoutParams historyLayout = SettingsTransfer.createLayoutParams(historyActivity, -2, 12);
        LinearLayout layout = (LinearLayout) this.payload;
        layout.addView(historyTitle, historyLayout);
        layout.addView(SettingsTransfer.createLabel(historyActivity, historyActivity.stateLabel(historyEntry.optString("state")), 16, -4669252, false));
        // A null average shows the unreported string. Otherwise minimum, average and maximum are
        // formatted together, and optDouble gives NaN for a missing minimum or maximum.
        layout.addView(
            SettingsTransfer.createLabel(historyActivity,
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
            SettingsTransfer.createLayoutParams(historyActivity, -2, 12));

        View logButton =
            SettingsTransfer.createButton(historyActivity, historyActivity.getString(R.string.view_log), false);
        logButton.setOnClickListener(new HistoryClickListener(historyActivity, 0));
        layout.addView(logButton, SettingsTransfer.createLayoutParams(historyActivity, 48, 12));
        // value holds the log text, made selectable so it can be copied.
        TextView logText = SettingsTransfer.createLabel(historyActivity, (String) this.value, 13, -4669252, false);
        logText.setTextIsSelectable(true);
        layout.addView(logText);
        return;
      }
      case 3: {
        InitialSetupActivity setupActivity = (InitialSetupActivity) this.owner;
        Exception exception = (Exception) this.payload;
        SetupStepTask callback = (SetupStepTask) this.extra;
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

        for (Button button : (ArrayList<Button>) setupActivity.contentView.optionButtons) {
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
                  exception instanceof RowValues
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
          migrationActivity.addMenuItem(R.string.retry, new MigrationStepRunnable(migrationActivity, 1));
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
          migrationActivity.listLayout.addView(SettingsTransfer.createLabel(migrationActivity, migrationResult.file.getAbsolutePath(), 13, -4669252, false), SettingsTransfer.createLayoutParams(migrationActivity, -2, 12));
          // Import again is offered only after a real, successful import.
          if (migrationResult.succeeded && !migrationResult.dryRun) {
            migrationActivity.addMenuItem(
                R.string.import_again,
                new DeferredAction(2, migrationActivity, migrationResult));
          }

          migrationActivity.listLayout.addView(SettingsTransfer.createLabel(migrationActivity, migrationActivity.getString(R.string.migration_preview), 20, -854541, false), SettingsTransfer.createLayoutParams(migrationActivity, -2, 12));
          PreviewData summary = migrationResult.summary;
          // Without a summary, only a preview-only note is shown and no modern-import item is
          // added.
          if (summary == null) {
            migrationActivity.listLayout.addView(SettingsTransfer.createLabel(migrationActivity, migrationActivity.getString(R.string.migration_preview_only), 14, -4669252, false));
          } else {
            List entries = summary.layouts;

            for (LayoutKey entry : (List<LayoutKey>) entries) {
              // slot is shown one-based, so slot 0 reads as layout 1.
              migrationActivity.listLayout.addView(
                  SettingsTransfer.createLabel(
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
                  SettingsTransfer.createLayoutParams(migrationActivity, -2, 8)
              );
            }

            // Shows the layout count with the binding and skipped counts, worded by whether modern
            // import is possible.
            migrationActivity.listLayout.addView(
                SettingsTransfer.createLabel(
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
                SettingsTransfer.createLayoutParams(migrationActivity, -2, 12)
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
        PortableSettings dialogState = (PortableSettings) this.owner;
        // Updates only while the dialog opened for this generation is still showing.
        if (dialogState.isDialogShowing(this.generation)) {
          ArrayList choiceList = (ArrayList) dialogState.driver;
          // Positions found in choices are used as list-view rows, so payload and extra are
          // appended in matching order.
          choiceList.addAll((ArrayList) this.payload);
          ((TextView) dialogState.patchesConfig).setText(R.string.select_game_folder);
          ((ArrayAdapter) dialogState.touchConfig).addAll((ArrayList) this.extra);
          ListView listView = ((AlertDialog) dialogState.driverPackages).getListView();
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
