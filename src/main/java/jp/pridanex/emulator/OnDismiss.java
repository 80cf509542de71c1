/*
 * Launcher follow-ups run on the UI thread, chosen by kind: 2 after startup (load the play
 * history, start watching the game folders, show collected warnings), 3 the footer's cancel of a
 * running scan, 5 after the covers were loaded (redraw the tiles so they show them).
 */
package jp.pridanex.emulator;

public final class OnDismiss implements Runnable {
    public final LauncherActivity launcher;
    public final int kind;

    public OnDismiss(LauncherActivity launcher, int kind) {
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        LauncherActivity launcher = this.launcher;
        if (launcher.isFinishing() || launcher.isDestroyed()) {
            return;
        }
        switch (kind) {
            case 2:
                launcher.executor.execute(new LauncherTask(launcher, 2, 0));
                launcher.startFolderWatcher();
                launcher.showWarnings();
                break;
            case 3:
                launcher.cancelRequested.set(true);
                break;
            default:
                if (launcher.libraryView != null && !launcher.showingSettings) {
                    launcher.libraryView.refreshGrid();
                }
                break;
        }
    }
}
