/*
 * Key and factory functions of the temperature-source list, chosen by kind: 7 orders sources by
 * their serial ("hwmon:<chip>:<label>", stable across runs), 8 starts a new group list, and 9
 * orders the groups by their label, ignoring case.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Function;

public final class IndexedFunction implements Function {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {
            case 7:
                return ((LaunchConfig) input).serial;
            case 8:
                return new ArrayList<>();
            case 9:
                return ((SafEntryGroup) input).label.toLowerCase(Locale.ROOT);
            default:
                throw new IllegalStateException("No function for kind " + kind);
        }
    }
}
