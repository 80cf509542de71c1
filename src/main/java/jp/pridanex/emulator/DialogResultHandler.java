/*
 * Ends a waiting dialog of the app updater when its background work reports back. Kind 1 is the
 * "checking for updates" dialog: when the check ends it offers the release found (or says there
 * is none, or shows the error). Kinds 0 and 2 follow an install of the downloaded update
 * (AppUpdater.task): a verified download (3) is handed to the installer, a committed session (4)
 * closes the dialog, a download that no longer checks out (1) closes it and lets the manager offer
 * the update again, and a failure (5) closes it and shows the error.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

public final class DialogResultHandler implements ResultCallback, EventCallback {
    public final DialogManager manager;
    public final AlertDialog dialog;
    public final int kind;

    public DialogResultHandler(DialogManager manager, AlertDialog dialog, int kind) {
        this.manager = manager;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onEvent(events.ParsedMessage event) {
        dialog.dismiss();
        if (!manager.canShowDialogs()) {
            return;
        }
        if (event != null && event.error instanceof Exception) {
            manager.showError((Exception) event.error);
        } else if (event != null && event.value instanceof ReleaseInfo
                && ReleaseInfo.shouldShowUpdate(manager.activity, (ReleaseInfo) event.value)) {
            manager.showUpdateDialog((ReleaseInfo) event.value);
        } else {
            AlertDialog none = new DialogBuilder(manager.activity).setTitle(R.string.settings_app_updates_title)
                    .setMessage(R.string.dialog_default_no_update_available)
                    .setPositiveButton(android.R.string.ok, null).create();
            manager.trackDialog(none);
            none.show();
        }
    }

    @Override
    public final void onResult(LoadResult2 result) {
        if (result.status == 1) {
            manager.helper.task = null;
            dialog.dismiss();
            manager.checkPending();
        } else {
            followInstall(manager, dialog, result);
        }
    }

    /**
     * The install steps that every update dialog follows the same way: a verified download (3)
     * goes to the installer, a committed session (4) closes the dialog, and any other state closes
     * it and shows the error, if any.
     */
    static void followInstall(DialogManager manager, AlertDialog dialog, LoadResult2 result) {
        AppUpdater helper = manager.helper;
        if (result.status == 3) {
            dialog.setMessage(manager.activity.getString(R.string.update_installing));
            AppUpdater.downloadExecutor.execute(new UpdateInstallTask(helper, helper.generation.get(), 2));
            return;
        }
        helper.task = null;
        dialog.dismiss();
        if (result.status != 4 && result.error != null) {
            manager.showError(result.error);
        }
    }
}
