/*
 * Runnable actions for QuickFavoritesActivity chosen by kind: move an item by -1 or +1, press the
 * focused button, or close the screen.
 */
package jp.pridanex.emulator;

public final class QuickFavoritesAction implements Runnable {
    public final int kind;
    public final QuickFavoritesActivity activity;

    public QuickFavoritesAction(final QuickFavoritesActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // Any kind not listed moves by +1, the opposite of kind 3.
                this.activity.moveItem(1);
                return;
            }
            case 3: {
                this.activity.moveItem(-1);
                return;
            }
            case 2: {
                // Closing is refused while the activity is busy, so kinds 0 and 2 then do nothing.
                if (!this.activity.busy) {
                    this.activity.finish();
                }
                return;
            }
            case 1: {
                this.activity.clickFocusedButton();
                return;
            }
            case 0: {
                if (!this.activity.busy) {
                    this.activity.finish();
                }
                return;
            }
        }
    }
}
