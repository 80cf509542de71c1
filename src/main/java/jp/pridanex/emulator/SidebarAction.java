/*
 * A hint-row action of a sidebar sheet, chosen by kind: 0 (A) clicks the view that last had the
 * focus in the sheet.
 */
package jp.pridanex.emulator;

public final class SidebarAction implements Runnable {
    public final SidebarLayout sheet;
    public final int kind;

    public SidebarAction(SidebarLayout sheet, int kind) {
        this.sheet = sheet;
        this.kind = kind;
    }

    @Override
    public void run() {
        sheet.clickSavedFocus();
    }
}
