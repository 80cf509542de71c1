/*
 * Runs a per-index action for a ButtonPanelController. The index is used as-is in the owner's flag
 * and action arrays, so it must be in range for both.
 */
package jp.pridanex.emulator;

/** Kind 0 clicks the button at the index; otherwise runs its action if it is
    enabled while the dialog is showing. */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final ButtonPanelController owner;
    public final int index;

    public IndexedRunnable(ButtonPanelController owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.performButtonClick(this.index);
                return;
            default:
                ButtonPanelController owner = this.owner;
                boolean[] enabledFlags = owner.enabledFlags;
                int slot = this.index;
                // The enabled flag is checked before the dialog state. A disabled slot or a hidden
                // dialog makes the run a no-op.
                if (enabledFlags[slot] && owner.dialog.isShowing()) {
                    owner.actions[slot].run();
                }
                return;
        }
    }
}
