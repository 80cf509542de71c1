/*
 * Dismiss listener for several screens' dialogs, picked by kind. 0: a backup import offer
 * (BackupActivity) closed without being confirmed releases the opened archive. 1: the controls
 * settings error dialog (ControlsActivity), shown after the settings file was replaced by fresh
 * settings, rebuilds the menu from them. 3: a portable-settings choice dialog marks itself done, so
 * a late result no longer acts on it. 4: the TV display offer (TvDisplayController) forgets the
 * offer when it was the one shown.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.view.Display;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                BackupActivity activity = (BackupActivity) target;
                // A confirmed import has marked the activity closed and keeps the archive.
                if (activity.closed || activity.transferSession == null) {
                    return;
                }
                ArchiveFile session = activity.transferSession;
                activity.transferSession = null;
                activity.executor.execute(new StreamCloseTask(session, 0));
                return;
            }
            case 1: {
                ControlsActivity activity = (ControlsActivity) target;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showMainMenu();
                }
                return;
            }
            case 3:
                ((PortableSettings) target).driverPackagesComplete = true;
                return;
            default: {
                TvDisplayController controller = (TvDisplayController) target;
                if (controller.offerDialog == dialog) {
                    controller.offerDialog = null;
                    controller.offeredDisplayId = Display.INVALID_DISPLAY;
                }
            }
        }
    }
}
