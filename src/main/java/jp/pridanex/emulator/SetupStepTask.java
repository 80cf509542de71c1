/*
 * Carries out the steps of initial setup, each chosen by kind. run does the blocking work and
 * returns a result; handleResult applies a result to the activity. run returns a ParseState
 * snapshot for kind 0, resets the selected driver for kind 7, clears the pending folder for kind
 * 12 and marks setup complete for every other kind. handleResult covers further kinds and mostly
 * ends by refreshing or rebuilding the activity's page.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Setup flow tasks: loading the initial state, resetting the driver, clearing the pending
 * folder or completing setup, and applying their results to the activity.
 */
public final class SetupStepTask implements IoTask2 {
    public final int kind;
    public final InitialSetupActivity activity;

    public SetupStepTask(InitialSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Each kind casts the value to its own type (Boolean, ParseState, Integer, SetupStep, Uri or
     * List), so a kind must be paired with a result of the matching type.
     */
    public void handleResult(Object value) {
        InitialSetupActivity activity = this.activity;
        switch (kind) {
            case 1: {
                Boolean success = (Boolean) value;
                // RESULT_OK is set whatever the boolean holds.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }

            case 2: {
                // The loaded snapshot replaces the activity's prefs before the page is rebuilt
                // from it.
                activity.prefs = (ParseState) value;
                activity.rebuildPage();
                Object pending = activity.storageHelper.prefs.getAll().get("edge_pending_tree_v1");
                String pendingTree = pending instanceof String && ((String) pending).startsWith("content://") && ((String) pending).length() <= 8192 ? (String) pending : "";
                // An interrupted import is resumed only when setup is at the library step.
                if (activity.currentStep == SetupStep.LIBRARY && !pendingTree.isEmpty()) {
                    activity.importFromUri(Uri.parse(pendingTree));
                }
                break;
            }

            case 3: {
                Object[] fmt = new Object[]{(Integer) value};
                // Clearing pendingItems drops the earlier scan list before the status shows the
                // count.
                activity.pendingItems = null;
                activity.statusText = activity.getString(R.string.setup_games_found, fmt);
                activity.refreshState();
                break;
            }

            case 4: {
                SetupStep step = (SetupStep) value;
                activity.currentStep = step;
                activity.refreshState();
                break;
            }

            case 5: {
                Uri uri = (Uri) value;
                activity.importFromUri(uri);
                break;
            }

            case 6: {
                List items = (List) value;
                activity.loadingUri = false;
                // The scanned list is kept here for the later import step.
                activity.pendingItems = items;
                activity.contentView.bindStep(activity.currentStep.ordinal(), activity.getString(R.string.setup_scan_results), activity.getString(R.string.setup_ready_to_import_format, items.size()), activity.getString(R.string.setup_imported_games_scan_note), Collections.emptyList());
                activity.refreshButtons();
                break;
            }

            case 8: {
                Boolean success = (Boolean) value;
                activity.refreshState();
                break;
            }

            case 9: {
                Boolean success = (Boolean) value;
                activity.refreshState();
                break;
            }

            case 10: {
                Boolean success = (Boolean) value;
                activity.recreate();
                break;
            }

            case 11: {
                SetupStep step = (SetupStep) value;
                activity.currentStep = step;
                // ready is set only here, together with the restored step.
                activity.ready = true;
                activity.refreshState();
                break;
            }

            default: {
                Boolean success = (Boolean) value;
                activity.pendingItems = null;
                activity.loadingUri = false;
                activity.rebuildPage();
                break;
            }
        }
    }

    @Override
    public Object call() throws IOException {
        InitialSetupActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ParseState state = new ParseState();
                // position carries the number of items in the game library.
                state.position = ((ArrayList) new GameLibrary(activity.appContext, 3).items).size();

                DriverStore drivers = new DriverStore(activity.appContext);
                String selectedDriver = drivers.getSelectedDriver();
                // The driver status is shown only when no driver is selected. The title defaults
                // to the OpenGL status text, and is replaced by the driver's name or, if loading
                // the driver fails, by the unavailable text.
                state.visible = selectedDriver.isEmpty();
                state.title = activity.getString(R.string.setup_driver_opengl_status);
                if (!selectedDriver.isEmpty()) {
                    try {
                        state.title = drivers.loadDriver(selectedDriver).name;
                    } catch (IOException error) {
                        state.title = activity.getString(R.string.setup_driver_unavailable_status);
                    }
                }

                // enabled and selected hold the two anonymous-statistics answers read from the app
                // context.
                state.enabled = AnonymousStatistics.isConsentRecorded(activity.appContext);
                state.selected = AnonymousStatistics.hasConsent(activity.appContext);
                // The ResourceLock is closed after both lookups. A failure opening or closing it is
                // logged and leaves the remaining fields at their defaults.
                try (ResourceLock filesDir = new ResourceLock(activity.appContext.getFilesDir())) {
                    // Lets the IOException catch below compile; the calls may throw it undeclared.
                    if (false) {
                        throw (IOException) null;
                    }
                    // Each lookup fails on its own without affecting the other.
                    try {
                        // priority carries the number of existing profiles.
                        state.priority = BackupProfiles.listProfiles(EmulatorUtils.getProfilesDir(activity.appContext)).size();
                    } catch (IOException | IllegalArgumentException error) {
                        Log.d("InitialSetup", "Existing profiles unavailable");
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        GameSettings console = new GameSettings(activity.appContext, 0);
                        // subtitle gets the resolved user language name, and label gets the UI
                        // locale setting.
                        state.subtitle = InitialSetupActivity.resolveLanguageName(console.getSetting("user_language")[4]);
                        state.label = console.getSetting("ui_locale")[4];
                    } catch (IOException | IllegalArgumentException ignored) {
                        Log.d("InitialSetup", "Existing console language unavailable");
                    }
                } catch (IOException | IllegalArgumentException ignored) {
                    Log.d("InitialSetup", "Existing profile/console state unavailable");
                }
                return state;
            }

            case 7: {
                Context context = activity.appContext;
                DriverStore drivers = new DriverStore(context);
                // The cache root and the driver lock are held while availability is checked and
                // the selection is cleared. Both are closed afterwards, even on failure.
                try (ResourceLock root = new ResourceLock(context.getFilesDir());
                     DriverLock lock = new DriverLock(context)) {
                    DriverStore.ensureNoPendingRemoval(context);
                    // With an empty selection, kind 0 later reports no driver and shows the driver
                    // status again.
                    drivers.setSelectedDriver("");
                }
                return true;
            }

            case 12: {
                activity.storageHelper.setPendingTree("");
                return true;
            }

            default: {
                CredentialStore store = activity.storageHelper;
                // A missing or non-integer completed_version counts as 0, and the written value is
                // at least 1. Example: a stored 3 stays 3, and a missing value becomes 1.
                Object oldVersion = store.prefs.getAll().get("completed_version");
                // The step reset and the removal of the pending folder go through the same editor
                // commit as the version.
                CredentialStore.commitOrThrow(store.prefs.edit().putInt("completed_version", Math.max(1, oldVersion instanceof Integer ? (Integer) oldVersion : 0)).putInt("edge_step_v1", 0).remove("edge_pending_tree_v1"));
                return true;
            }
        }
    }
}
