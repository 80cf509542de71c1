/*
 * Small string helpers of the project: the stored names of the library view modes, and the pieces
 * the data classes' toString and hashCode are built from.
 */
package jp.pridanex.emulator;

public final class StringUtils {
    /** Stored names of the library view modes 1 to 4 (large grid, compact grid, list, cover flow). */
    public static final String[] VIEW_MODES = {"CoverGrid", "CompactGrid", "List", "CoverFlow"};

    private StringUtils() {
    }

    public static String formatViewMode(int viewMode) {
        return VIEW_MODES[viewMode - 1];
    }

    /** The view mode stored under a name; an unknown name throws IllegalArgumentException. */
    public static int parseViewMode(String name) {
        for (int i = 0; i < VIEW_MODES.length; i++) {
            if (VIEW_MODES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("Unknown view mode: " + name);
    }

    public static String concat(String prefix, Object value) {
        return prefix + value;
    }

    /** Folds a boolean into a running hash: (hash + the boolean's hash) * factor. */
    public static int mixBoolean(int hash, int factor, boolean value) {
        return (hash + Boolean.hashCode(value)) * factor;
    }

    /** Appends the last value and the closing character and returns the text. */
    public static String appendAndClose(StringBuilder builder, Object last, char close) {
        return builder.append(last).append(close).toString();
    }
}
