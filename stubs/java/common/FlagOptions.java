/* Stands in for a renamed library options value: an optional base and a strict flag. */
package common;

public final class FlagOptions {
    public final Object base;
    public final boolean strict;

    public FlagOptions(Object base, boolean strict) {
        this.base = base;
        this.strict = strict;
    }
}
