/*
 * A predicate whose test is picked by kind, with context holding whatever that test needs:
 * settings, a tagged controller, a set, a map, a list or a library view. Each case casts obj and
 * context to its own types, so a kind paired with a mismatched context fails with a
 * ClassCastException.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Predicate;

public final class ItemFilter implements Predicate {
    public final int kind;
    public final Object context;

    public ItemFilter(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0: {
                String filename = (String) obj;
                GameSettings settings = (GameSettings) context;
                // With includeAll set, every filename passes, and the exclusion check is skipped.
                return settings.includeAll || !GameSettings.isExcluded(filename);
            }
            case 1: {
                // Matches only the entry whose key is the account path built from the controller's
                // undoStack value.
                return ((StampedEntry) obj).key.equals("FFFE07D1/00010000/" + (String) ((MetadataController) ((TaggedValue) context).payload).support + "/Account");
            }
            case 2: {
                String gameId = (String) obj;
                return ((HashSet) context).stream().anyMatch(new TextMatchPredicate(gameId, 5));
            }
            case 3: {
                GameEntry item = (GameEntry) obj;
                HashMap statsMap = (HashMap) context;
                String displayId = item.displayId();
                // Each tested item needs an entry in the map. A missing displayId gives null,
                // which throws when unboxed.
                return ((Long) statsMap.get(displayId)).longValue() > 0L;
            }
            case 4: {
                GameEntry game = (GameEntry) obj;
                ArrayList preferred = (ArrayList) context;
                // Keeps a game only when no element of the preferred list matches it.
                return preferred.stream().noneMatch(new ItemMatcher(game, 2));
            }
            default: {
                GameEntry game = (GameEntry) obj;
                GameLibraryView libraryView = (GameLibraryView) context;
                // Passes only games whose displayId equals the selected game's; selectedGame must
                // be set.
                return game.displayId().equals(libraryView.selectedGame.displayId());
            }
        }
    }
}
