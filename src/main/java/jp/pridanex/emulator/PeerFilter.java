/*
 * Matches game entries, other than the peer instance itself, whose normalized path equals the
 * normalized key; the peer is excluded by reference, not by equality.
 */
package jp.pridanex.emulator;

import java.util.function.Predicate;

public final class PeerFilter implements Predicate {

    public final GameEntry peer;
    public final String key;

    public PeerFilter(GameEntry peer, String key) {
        this.peer = peer;
        this.key = key;
    }

    public @Override boolean test(Object object) {
        GameEntry entry = (GameEntry) object;
        return entry != peer && GameLibrary.normalizeKey(entry.path).equals(GameLibrary.normalizeKey(key));
    }
}
