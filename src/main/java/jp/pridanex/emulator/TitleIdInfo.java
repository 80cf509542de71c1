/*
 * Holds a title ID that is valid only when it is flagged as present and is exactly eight hex
 * digits. Valid IDs are stored in uppercase, for example "abcd1234" becomes "ABCD1234"; invalid
 * ones are stored as an empty string. Locale.ROOT keeps case conversion the same in every locale.
 */
package jp.pridanex.emulator;

import java.util.Locale;

public final class TitleIdInfo {
    public static final TitleIdInfo EMPTY = new TitleIdInfo("", false, false);

    public final boolean validTitleId;
    public final boolean enabled;
    public final String titleId;

    public TitleIdInfo(String titleId, boolean hasTitleId, boolean enabled) {
        boolean valid = false;
        // Both the flag and the pattern must pass; a null ID or one of seven or nine characters
        // leaves valid false.
        if (hasTitleId && titleId != null && titleId.matches("[0-9A-Fa-f]{8}")) {
            valid = true;
        }
        this.validTitleId = valid;
        this.enabled = enabled;
        this.titleId = this.validTitleId ? titleId.toUpperCase(Locale.ROOT) : "";
    }
}
