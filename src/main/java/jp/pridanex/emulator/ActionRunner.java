/*
 * Runs one of several GameLibraryView actions chosen by the action number, so one Runnable class
 * can sit behind several buttons or callbacks. Cases 0, 1 and 3 go through the view's navigator
 * and the rest call the view directly. Any number outside 0 to 6 falls through to onBack.
 */
package jp.pridanex.emulator;

public final class ActionRunner implements Runnable {
    public final GameLibraryView view;
    public final int action;

    public ActionRunner(GameLibraryView gameLibraryView, int i) {
        this.action = i;
        this.view = gameLibraryView;
    }

    @Override
    public final void run() {
        final GameLibraryView gameLibraryView = this.view;
        switch (this.action) {
            case 0:
                gameLibraryView.settingsManager.onXButton();
                return;
            case 1:
                gameLibraryView.settingsManager.onYButton();
                return;
            case 2:
                gameLibraryView.setSection(0);
                return;
            case 3:
                RecommendedSettingsManager navigator = gameLibraryView.settingsManager;
                ((LauncherActivity) navigator.target).openPage("account");
                return;
            case 4:
                gameLibraryView.updateStatus();
                return;
            case 5:
                gameLibraryView.rebuild();
                return;
            case 6:
                gameLibraryView.activateFocused();
                return;
            default:
                gameLibraryView.onBack();
                return;
        }
    }
}
