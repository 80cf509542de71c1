/*
 * Stands in for a class into which the shrinker merged the label field of the app's screen-mode
 * enum after turning the enum into plain ints 1..4 (choices.ChoiceMapper.values(4); names in
 * strings.StringUtils.nameOf): labelResource(mode) is the string shown for a selectable mode.
 */
package util;

import jp.pridanex.emulator.R;

public final class StringUtils {
    private StringUtils() {
    }

    /** The label of a selectable screen mode (2 keep aspect, 3 fit, 4 stretch); 1 (not set) has none. */
    public static int labelResource(int mode) {
        switch (mode) {
            case 2: return R.string.screen_mode_keep_aspect;
            case 3: return R.string.screen_mode_fit;
            case 4: return R.string.screen_mode_stretch;
            default: throw new IllegalArgumentException("No label for screen mode " + mode);
        }
    }
}
