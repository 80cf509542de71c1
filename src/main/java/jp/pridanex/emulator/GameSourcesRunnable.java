/*
 * Kind 1 opens a document-tree picker with read and persistable permission under request code 701.
 * Kind 0 behaves as back: it requests cancellation of a running scan, otherwise leaves the
 * exclusions view, and otherwise finishes the activity. Any other kind switches to the exclusions
 * view and refreshes the list.
 */
package jp.pridanex.emulator;

import android.content.Intent;

public final class GameSourcesRunnable implements Runnable {
    public final int kind;
    public final GameSourcesActivity activity;

    public GameSourcesRunnable(GameSourcesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        GameSourcesActivity owner = activity;
        if (kind == 1) {
            owner.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), 701);
            return;
        }
        if (kind == 0) {
            if (owner.scanning) {
                // A running scan is only flagged for cancellation here, and the screen stays open
                // until the scan reacts.
                owner.cancelRequested.set(true);
            } else if (owner.showingExclusions) {
                owner.showingExclusions = false;
                owner.refreshList();
            } else {
                owner.finish();
            }
            return;
        }
        owner.showingExclusions = true;
        owner.refreshList();
    }
}
