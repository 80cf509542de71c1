/*
 * Runs one step for a screen, chosen by mode, with target the screen and payload its argument.
 * Background modes run their job on the calling (executor) thread and hand the outcome to the UI
 * thread: 11 a compatibility task, 14 a controller-shortcuts job, 15 a drivers job. UI modes:
 * 1 makes a new profile on the tools' profiles page, 3 reports a failed setting save, 6 and 7 offer to save or share a save or profile export,
 * 9 opens one game's compatibility reports, 10 lists the library's titles to exclude from
 * recording, 18 finishes a driver selection, 20 continues an emulator session start,
 * 28 reports game settings that could not be loaded, 29 chooses a setup option.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * mode, target and payload are final, so an instance always runs the same step; target and payload
 * are cast inside each case, so a mismatched pair only fails, with a ClassCastException, when run
 * executes.
 */
public final class BackgroundRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public BackgroundRunnable(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case returns on its own, and an unknown mode falls to default, which throws
        // IllegalStateException naming the mode and the target.
        switch (mode) {
            case 1: {
                // Tools › Profiles › New profile: the core creates the gamertag's profile in the content folder, then the page lists again.
                ToolsActivity activity = (ToolsActivity) target;
                // The field is read only when the positive button is pressed, so the gamertag is
                // taken as typed at that moment, with surrounding spaces trimmed.
                EditText input = new EditText(activity);
                input.setSingleLine(true);
                new DialogBuilder(activity).setTitle(R.string.profiles_new).setView(input)
                        .setPositiveButton(R.string.profiles_new, (dialog, which) -> activity.executor.execute(() -> {
                            try {
                                int code = AndroidProfiles.createNative(EmulatorUtils.getProfilesDir(activity).getPath(), input.getText().toString().trim());
                                // Any nonzero code becomes a UiIoException; one particular code
                                // selects a different message resource than every other failure.
                                if (code != 0) throw new UiIoException(code == -1073741811 ? 2131559174 : 2131559170);
                            } catch (IOException | RuntimeException e) {
                                // On failure the error is shown and the method returns before
                                // refresh, so the list only reloads after a zero code.
                                activity.showError(e);
                                return;
                            }
                            activity.refresh();
                        }))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 3: {
                Activity activity = (Activity) target;
                // The save can fail after the screen has gone; the Toast is skipped for a
                // finishing or destroyed activity.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                Toast.makeText(activity, DialogUtils.describeError(activity, (Exception) payload), Toast.LENGTH_LONG).show();
                return;
            }
            case 6: {
                BackupActivity activity = (BackupActivity) target;
                BackupCandidate candidate = (BackupCandidate) payload;
                // Row 0 saves the export through the document picker, row 1 shares it.
                new DialogBuilder(activity).setTitle(candidate.file.getName())
                        .setItems(exportChoices(activity), new DialogClickListener4(5, activity, candidate))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 7: {
                BackupActivity activity = (BackupActivity) target;
                NamedFile profile = (NamedFile) payload;
                // Profile exports reuse the same two rows but go to DialogClickListener4 kind 4,
                // and the title comes from the NamedFile's extension field.
                new DialogBuilder(activity).setTitle(profile.extension)
                        .setItems(exportChoices(activity), new DialogClickListener4(4, activity, profile))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 9: {
                CompatibilityActivity activity = (CompatibilityActivity) target;
                // While a compatibility task runs, busy is set and a tap on a game is ignored, so
                // the report view does not change under the task.
                if (activity.busy) return;
                activity.reportGame = ((CompatibilityPage) payload).key;
                // Switching game clears the selection and returns to reports page 0 before
                // reloading, so a page index from the previous game is never reused.
                activity.selection = null;
                activity.reportsPage = 0;
                activity.reloadContent();
                return;
            }
            case 10: {
                CompatibilityActivity activity = (CompatibilityActivity) target;
                // loading is cleared before the lifecycle check, so the flag is reset even when
                // the screen has already closed.
                activity.loading = false;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                ArrayList<CompatibilityPage> titles = (ArrayList<CompatibilityPage>) payload;
                if (titles.isEmpty()) {
                    Toast.makeText(activity, R.string.compat_no_library_titles, Toast.LENGTH_LONG).show();
                    return;
                }
                String[] labels = new String[titles.size()];
                for (int i = 0; i < labels.length; i++) {
                    CompatibilityPage page = titles.get(i);
                    // Excluded titles get a middle-dot suffix, e.g. "Title · Excluded"; labels
                    // keep the list's order, and the list itself goes with the click to
                    // DialogClickListener4 kind 7.
                    labels[i] = CompatibilityActivity.pageLabel(page)
                            + (page.excluded ? " \u00b7 " + activity.getString(R.string.compat_excluded) : "");
                }
                new DialogBuilder(activity).setTitle(2131558448)
                        .setItems(labels, new DialogClickListener4(7, activity, titles))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 11: {
                CompatibilityActivity activity = (CompatibilityActivity) target;
                Exception error = null;
                // Any exception from the task, checked or unchecked, is caught here, so the UI
                // step always runs and busy is always cleared.
                try {
                    ((ThrowingTask) payload).execute();
                } catch (Exception e) {
                    error = e;
                }
                // The lambda can capture only effectively final locals, and error is reassigned in
                // the catch, hence this final copy.
                final Exception failure = error;
                activity.runOnUiThread(() -> {
                    // busy is cleared before the lifecycle check, so it resets even when the
                    // activity is finishing.
                    activity.busy = false;
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    // Content reloads whether or not the task failed; on failure the error dialog
                    // then appears over the reloaded content.
                    activity.reloadContent();
                    if (failure != null) {
                        new DialogBuilder(activity).setMessage(DialogUtils.describeError(activity, failure))
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                });
                return;
            }
            case 14: {
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity) target;
                Object result = null;
                Exception error = null;
                try {
                    // Both values go on to DispatchRunnable4 kind 8; both stay null when lookup
                    // returns null without throwing.
                    result = ((Job) payload).lookup();
                } catch (Exception e) {
                    error = e;
                }
                final Object loaded = result;
                final Exception failure = error;
                activity.runOnUiThread(() -> {
                    activity.busy = false;
                    // Unlike modes 11 and 15, this step does not check here whether the activity
                    // is finishing before dispatching.
                    new DispatchRunnable4(activity, failure, loaded, 8).run();
                });
                return;
            }
            case 15: {
                DriversActivity activity = (DriversActivity) target;
                Runnable next = null;
                Exception error = null;
                try {
                    // The supplier's result is the continuation to run on the UI thread; a null
                    // result means there is nothing more to do once busy is cleared.
                    next = ((RunnableSupplier) payload).run();
                } catch (Exception e) {
                    error = e;
                }
                final Runnable done = next;
                final Exception failure = error;
                activity.runOnUiThread(() -> {
                    activity.busy = false;
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    // An error takes precedence: when the supplier threw, no continuation exists
                    // and only the error is shown.
                    if (failure != null) activity.showError(failure);
                    else if (done != null) done.run();
                });
                return;
            }
            case 18: {
                // The probed driver is now the title's driver; the page shows the new choice.
                DriversActivity activity = (DriversActivity) target;
                Bundle probe = (Bundle) payload;
                activity.refreshPage(false);
                Toast.makeText(activity, activity.getString(R.string.drivers_selected,
                        probe == null ? "" : probe.getString("driver_id", "")), Toast.LENGTH_LONG).show();
                return;
            }
            case 20: {
                EmulatorActivity activity = (EmulatorActivity) target;
                // The continuation is dropped if the emulator screen closed while the session
                // start was pending.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                ((Runnable) payload).run();
                return;
            }
            case 28: {
                GameSettingsActivity activity = (GameSettingsActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Both OK and cancelling the dialog finish the activity, so the screen does not
                // stay open without its settings.
                new DialogBuilder(activity).setMessage(DialogUtils.describeError(activity, (Exception) payload))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                        .setOnCancelListener(dialog -> activity.finish()).show();
                return;
            }
            case 29: {
                SetupOptionsLayout layout = (SetupOptionsLayout) target;
                ItemAction option = (ItemAction) payload;
                // The option is marked selected before its action runs, so the action already sees
                // the new selection on the layout.
                layout.selectKey(option.key);
                option.action.run();
                return;
            }
            default:
                throw new IllegalStateException("No step " + mode + " for " + target);
        }
    }

    /**
     * The order is fixed: index 0 saves to a file and index 1 shares, and this index is the which
     * value the dialog click listeners receive.
     */
    private static String[] exportChoices(Activity activity) {
        return new String[]{activity.getString(R.string.backup_save_to_file), activity.getString(R.string.backup_share)};
    }
}
