/*
 * Shows one of three update-related dialogs chosen by kind, each only when canShowDialogs allows
 * it and each registered through trackDialog before show. Two of them pair the shown dialog with a
 * DialogResultHandler that is handed to background work.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogTask2 implements Runnable {

    public final DialogManager host;
    public final int kind;

    public DialogTask2(DialogManager host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        DialogManager host;
        switch (kind) {
        case 0:
            host = this.host;
            if (host.canShowDialogs()) {
                // The static autoShow flag is set before the dialog is built, and the refresh
                // starts only after show, with the dialog passed to its result handler.
                DialogManager.autoShow = true;
                final AlertDialog dialog = new DialogBuilder(host.activity)
                    .setTitle(2131560057)
                    .setMessage(2131560022)
                    .setNegativeButton(2131558914, null)
                    .create();
                host.trackDialog(dialog);
                dialog.show();
                host.pendingStore.checkForUpdate(true, new DialogResultHandler(host, dialog, 1));
            }
            return;

        case 1:
            host = this.host;
            if (host.canShowDialogs()) {
                final Context context = host.activity;
                final String[] entries = new String[2];
                entries[0] = context.getString(2131560019);
                entries[1] = context.getString(2131560018);
                // The checked entry follows the stored prerelease preference: true selects the
                // second entry (index 1), false or absent the first.
                final AlertDialog dialog = new DialogBuilder(context)
                    .setTitle(2131560020)
                    .setSingleChoiceItems(entries,
                        context.getApplicationContext()
                                .getSharedPreferences("x360_update_preferences", 0)
                                .getBoolean("include_prereleases", false) ? 1 : 0,
                        new ModeSelectListener(host, 0))
                    .setNegativeButton(2131558914, null)
                    .create();
                host.trackDialog(dialog);
                dialog.show();
            }
            return;

        default:
            host = this.host;
            if (host.canShowDialogs()) {
                final AlertDialog dialog = new DialogBuilder(host.activity)
                    .setTitle(2131560057)
                    .setMessage(2131560049)
                    .setNegativeButton(2131558914, null)
                    .create();
                host.trackDialog(dialog);
                dialog.show();
                final DialogResultHandler completion = new DialogResultHandler(host, dialog, 0);
                final AppUpdater helper = host.helper;
                // The completion is stored on the helper before the task is queued, and
                // incrementAndGet gives each run a new generation: a counter at 3 becomes 4 and
                // the queued task carries 4.
                helper.task = completion;
                final long generation = helper.generation.incrementAndGet();
                AppUpdater.downloadExecutor.execute(new UpdateInstallTask(helper, generation, 1));
            }
        }
    }
}
