/*
 * Runnable that acts on a SidebarLayout: action 0 clicks its saved focus, and any other value runs
 * its back handling.
 */
package jp.pridanex.emulator;

public final class DialogTask implements Runnable {

    public final int action;
    public final SidebarLayout dialog;

    public DialogTask(SidebarLayout sidebarLayout, int i2) {
        this.action = i2;
        this.dialog = sidebarLayout;
    }

    @Override
    public final void run() {
        int i2 = this.action;
        SidebarLayout sidebarLayout = this.dialog;
        switch (i2) {
            case 0:
                sidebarLayout.clickSavedFocus();
                return;
            default:
                sidebarLayout.handleBack();
                return;
        }
    }
}
