/*
 * Receives the navigation change that a SidebarLayout wants to run (its onChange). Kind 1 serves
 * the native page overlay: the change becomes the overlay's pendingAction, and refreshing the
 * menu state either backs out of the native pages first (buttons disabled meanwhile) or, with the
 * menu closed, runs it once leaving is allowed.
 */
package jp.pridanex.emulator;

import java.util.function.Consumer;

public final class ChangeCallback implements Consumer {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ChangeCallback(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void accept(Object change) {
        switch (kind) {
            case 1: {
                StatusCheck overlay = (StatusCheck) owner;
                overlay.pendingAction = (Runnable) change;
                overlay.setMenuOpen(overlay.menuOpen);
                return;
            }
            default:
                ((Runnable) change).run();
        }
    }
}
