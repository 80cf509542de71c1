/*
 * The three buttons of the settings page's app-update dialog (SettingsNavigator). Each runs the
 * DialogManager's own update dialog of the same index (DialogTask2): 0 checks for an update now
 * and offers what it finds, 1 chooses the update channel, 2 installs the update already downloaded.
 */
package jp.pridanex.emulator;

public final class UpdateAction implements Runnable {
    public final DialogManager dialogs;
    public final int mode;

    public UpdateAction(DialogManager dialogs, int mode) {
        this.dialogs = dialogs;
        this.mode = mode;
    }

    @Override
    public final void run() {
        new DialogTask2(dialogs, mode).run();
    }
}
