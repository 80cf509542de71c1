/*
 * The home-screen shortcut URI of a library game (emulator-game://library/<entry uuid>) and the
 * check that a library entry still describes the same game: title id, platform and disc number
 * agree, where an entry with none of them known (all 0) accepts any game.
 */
package jp.pridanex.emulator;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class MetadataChecker {
    public static final String SHORTCUT_URI_PREFIX = "emulator-game://library/";
    /** Group 1 is the entry uuid, in lowercase canonical form. */
    public static final Pattern SHORTCUT_URI_PATTERN = Pattern.compile(
            "emulator-game://library/([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})");

    private MetadataChecker() {
    }

    /** The shortcut URI of an entry; IllegalArgumentException for an id that is not a uuid. */
    public static String buildShortcutUri(String uuid) {
        String canonical = UUID.fromString(uuid).toString().toLowerCase(Locale.ROOT);
        if (!canonical.equals(uuid.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Not a canonical uuid: " + uuid);
        }
        return SHORTCUT_URI_PREFIX + canonical;
    }

    public static boolean metadataMatches(int titleId, int mediaId, int disc,
            int otherTitleId, int otherMediaId, int otherDisc) {
        if (titleId == 0 && mediaId == 0 && disc == 0) {
            return true;
        }
        return titleId == otherTitleId && mediaId == otherMediaId && disc == otherDisc;
    }
}
