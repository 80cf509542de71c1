/*
 * Captures owner and game when it is created but reads owner.host only when it runs, so the update
 * goes to whatever host is in place at that time.
 */
package jp.pridanex.emulator;

import androidx.annotation.NonNull;

/**
 * Selects a game in the host library view and, for kinds other than 0, also sets its preferred focus.
 */
public final class DeferredUpdateRunnable implements Runnable {
    public final int kind;
    @NonNull
    public final ProfileSlotView owner;
    @NonNull
    public final GameEntry game;

    public DeferredUpdateRunnable(@NonNull final ProfileSlotView owner, @NonNull final GameEntry game, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.game = game;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                owner.host.select(game);
                break;
            default:
                // Every kind other than 0, not just 1, takes this branch. select runs before
                // preferredFocus is set.
                final GameLibraryView host = owner.host;
                host.select(game);
                host.preferredFocus = owner.actionButton;
                break;
        }
    }
}
