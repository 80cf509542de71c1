/*
 * Runnable that performs one setup-screen action on InitialSetupActivity, chosen by the action
 * code given at construction. Most codes do one of three things: launch another activity through
 * startActivityIfAllowed, hand two task objects to runTask, or call a page method such as
 * refreshState or rebuildPage directly. Some codes build another SetupAction to run later, so
 * codes 19 and 21 also act as completion steps after dialogs. Any code without its own case,
 * including 21, ends in rebuildPage.
 */
package jp.pridanex.emulator;

import android.content.Intent;

import java.util.List;

public final class SetupAction implements Runnable {
    public final int action;
    public final InitialSetupActivity activity;

    public SetupAction(InitialSetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        InitialSetupActivity activity = this.activity;
        switch (action) {
            case 0: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                // Code 21 has no case of its own, so the follow-up after the settings dialog
                // rebuilds the page through the default branch.
                PerformanceHud.showSettingsDialog(0L, activity, new SetupAction(activity, 21));
                break;
            }
            case 1: {
                String[][] languages = InitialSetupActivity.languageTable;
                List pending = activity.pendingItems;
                // Does nothing when there are no pending items or the activity reports busy, so
                // repeated taps cannot start a second run.
                if (pending == null || activity.busy) return;
                // The current list reference goes to the TaskRunner, so reassigning pendingItems
                // afterwards does not affect this run.
                activity.runTask(new TaskRunner(12, activity, pending), new SetupStepTask(activity, 3));
                break;
            }
            case 2: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.runTask(new SetupStepTask(activity, 12), new SetupStepTask(activity, 13));
                break;
            }
            case 3: {
                // Acts on whichever option the content view currently has selected.
                activity.contentView.clickSelected();
                break;
            }
            case 4: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.goNextStep();
                break;
            }
            case 5: {
                SetupOptionsLayout options = activity.contentView;
                // With more than one page this advances by one page; with a single page the same
                // action cancels setup instead.
                if (options.pageCount > 1) {
                    options.changePage(1);
                } else {
                    activity.cancelSetup();
                }
                break;
            }
            case 6: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.runTask(new LanguageTask(activity, "", 1), new SetupStepTask(activity, 10));
                break;
            }
            case 7: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, ControlsActivity.class));
                break;
            }
            case 8: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, RumbleTestActivity.class));
                break;
            }
            case 9: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.handleBack();
                break;
            }
            case 10: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, ControllerShortcutsActivity.class));
                break;
            }
            case 11: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, QuickFavoritesActivity.class));
                break;
            }
            case 12: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, BackupActivity.class));
                break;
            }
            case 13: {
                SetupAction next = new SetupAction(activity, 19);
                // If consent is recorded for the application context, the dialog is shown with no
                // follow-up. Otherwise, consent recorded for the activity skips the dialog and
                // refreshes at once. With neither, the dialog is shown and refreshes afterwards
                // through code 19.
                if (!AnonymousStatistics.isConsentRecorded(activity.appContext)) {
                    if (AnonymousStatistics.isConsentRecorded(activity)) {
                        next.run();
                    } else {
                        AnonymousStatistics.showConsentDialog(activity, next);
                    }
                } else {
                    AnonymousStatistics.showConsentDialog(activity, null);
                }
                break;
            }
            case 14: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                // Opens the tools screen directly on its profiles page through the page extra;
                // code 15 does the same for the backup screen through transfer_page.
                activity.startActivityIfAllowed(new Intent(activity, ToolsActivity.class).putExtra("page", "profiles"));
                break;
            }
            case 15: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, BackupActivity.class).putExtra("transfer_page", "profiles"));
                break;
            }
            case 16: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.requestStorageAccess();
                break;
            }
            case 17: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.startActivityIfAllowed(new Intent(activity, DriversActivity.class));
                break;
            }
            case 18: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.getClass();
                activity.runTask(new SetupStepTask(activity, 7), new SetupStepTask(activity, 8));
                break;
            }
            case 19: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.refreshState();
                break;
            }
            case 20: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.refreshButtons();
                break;
            }
            // Reached by code 21 and by any other value without a listed case.
            default: {
                String[][] languages = InitialSetupActivity.languageTable;
                activity.rebuildPage();
                break;
            }
        }
    }
}
