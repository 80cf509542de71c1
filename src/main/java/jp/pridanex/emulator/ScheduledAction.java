/*
 * Runnable that selects a card's game in its GameLibraryView host; kind 0 only selects, and any
 * other kind also sets the host's preferredFocus to the card's menu button.
 */
package jp.pridanex.emulator;

public final class ScheduledAction implements Runnable {
    public final GameEntry item;
    public final GameCardView owner;
    public final int kind;

    public ScheduledAction(GameCardView owner, GameEntry game, int action) {
        this.kind = action;
        this.owner = owner;
        this.item = game;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                GameLibraryView host = owner.host;
                host.select(item);
                break;
            default:
                GameLibraryView host2 = owner.host;
                host2.select(item);
                host2.preferredFocus = owner.menuButton;
                break;
        }
    }
}
