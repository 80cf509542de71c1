/*
 * Runs one step of opening a tools entry, chosen by mode. Mode 0 shows an unpinned entry directly,
 * but a pinned one first sets busy, shows a status text and runs mode 1 on the executor. Mode 1
 * takes a snapshot of the entry off the UI thread and posts mode 2 with it. Mode 2 clears busy and
 * shows the snapshot. Any other mode prepares a delete and refreshes.
 */
package jp.pridanex.emulator;

public final class ToolsActionRunnable implements Runnable {
    public final int mode;
    public final ToolsActivity activity;
    public final ContentEntry item;

    public ToolsActionRunnable(ToolsActivity activity, ContentEntry item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        var ab = this.activity;
        var item = this.item;
        switch (mode) {
            case 0:
                int i = ToolsActivity.DEFAULT_MODE;
                ab.getClass();
                if (!item.pinned) {
                    ab.showEntry(item);
                } else if (!ab.busy) {
                    ab.busy = true;
                    ab.statusText.setText(2131558724);
                    var ms = new ToolsActionRunnable(ab, item, 1);
                    ab.executor.execute(ms);
                }
                break;
            case 1:
                int j = ToolsActivity.DEFAULT_MODE;
                ab.getClass();
                try {
                    // The snapshot, not the original item, is what mode 2 shows.
                    var entry = ContentDeleter.snapshotEntry(ab, item);
                    ab.runOnUiThread(new ToolsActionRunnable(ab, entry, 2));
                } catch (Exception ex) {
                    ab.showError(ex);
                }
                break;
            default:
                int k = ToolsActivity.DEFAULT_MODE;
                ab.getClass();
                try {
                    // Reached for any mode other than 0, 1 and 2; the switch picks case 2 by value
                    // even though it follows default.
                    ContentDeleter.prepareDelete(ab, item);
                    ab.refresh();
                } catch (Exception ex) {
                    ab.showError(ex);
                }
                break;
            case 2:
                int n = ToolsActivity.DEFAULT_MODE;
                // If the activity is finishing or destroyed, nothing is shown and busy stays set.
                if (!ab.isFinishing() && !ab.isDestroyed()) {
                    ab.busy = false;
                    ab.statusText.setText("");
                    ab.showEntry(item);
                    return;
                }
        }
    }
}
