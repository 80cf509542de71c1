/*
 * A Predicate whose test is chosen by kind and checked against one fixed GameEntry. Kind 0
 * compares normalized path strings, 1 matches entries with the same titleId but a different
 * version, 2 matches uuid, and any other kind matches displayId. Kind 0 expects String arguments
 * and the rest expect GameEntry, so a mismatched argument throws ClassCastException.
 */
package jp.pridanex.emulator;

import java.util.function.Predicate;

public final class ItemMatcher implements Predicate {
    public final int kind;
    public final GameEntry item;

    public ItemMatcher(GameEntry entry, int kind) {
        this.kind = kind;
        this.item = entry;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        GameEntry gameEntry = this.item;
        switch (this.kind) {
            case 0:
                return GameLibrary.normalizeKey((String) obj).equals(GameLibrary.normalizeKey(gameEntry.path));
            case 1: {
                GameEntry game = (GameEntry) obj;
                // The reference entry never matches itself here, because its version is equal.
                return game.titleId == gameEntry.titleId && game.version != gameEntry.version;
            }
            case 2: {
                GameEntry game = (GameEntry) obj;
                int flag = LauncherActivity.classFlag;
                return game.uuid.equals(gameEntry.uuid);
            }
            default: {
                GameEntry game = (GameEntry) obj;
                int flag = LauncherActivity.classFlag;
                return game.displayId().equals(gameEntry.displayId());
            }
        }
    }
}
