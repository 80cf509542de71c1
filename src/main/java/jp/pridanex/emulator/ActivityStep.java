/*
 * The backup screen's navigation steps, chosen by step: 0 lists the saves that can be exported,
 * 1 lists the profiles, 2 lists the library's titles whose settings can be exported or imported,
 * 3 goes back one page (the sidebar's back), 4 draws the main menu (the bottom of the back stack)
 * and 5 picks a file to import.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class ActivityStep implements Runnable {
    public final BackupActivity activity;
    public final int step;

    public ActivityStep(BackupActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public final void run() {
        BackupActivity activity = this.activity;
        switch (step) {
            case 0:
                activity.runTransfer(new BackupWorker(activity, 2), new BackupWorker(activity, 3));
                return;
            case 1:
                activity.runTransfer(new BackupWorker(activity, 0), new BackupWorker(activity, 1));
                return;
            case 2: {
                // The previous page is kept on the back stack, as the list results of BackupWorker do.
                if (activity.backAction != this) {
                    activity.backStack.push(activity.backAction);
                    activity.backAction = this;
                }
                activity.showStatus(2131559947);
                int shown = 0;
                for (GameEntry game : (ArrayList<GameEntry>) new GameLibrary(activity, 3).items) {
                    if (game.titleId == 0 || (activity.titleId != 0 && game.titleId != activity.titleId)) continue;
                    shown++;
                    activity.addOption(game.name + " · " + BackupActivity.toText(game.titleId), () ->
                            new DialogBuilder(activity).setTitle(game.name)
                                    .setItems(new CharSequence[]{activity.getString(R.string.backup_save_to_file),
                                            activity.getString(R.string.backup_share),
                                            activity.getString(R.string.activity_backup_import)},
                                            new DialogClickListener4(3, activity, game))
                                    .setNegativeButton(android.R.string.cancel, null).show());
                }
                if (shown == 0) {
                    activity.contentLayout.addView(SettingsTransfer.createLabel(activity, activity.getString(R.string.backup_no_titles), 16, -4669252, false));
                }
                return;
            }
            case 3:
                activity.goBack();
                return;
            case 4:
                activity.showMainMenu();
                return;
            default:
                activity.pickImport(activity.titleId);
        }
    }
}
