/*
 * Returns Boolean true for every Integer except excluded; a null argument fails on unboxing with
 * NullPointerException.
 */
package jp.pridanex.emulator;

public final class NotEqualPredicate implements V1.c_2 {
    public final int excluded;

    public NotEqualPredicate(int excluded) {
        this.excluded = excluded;
    }

    @Override
    public final Object g(Object value) {
        return ((Integer) value).intValue() != excluded;
    }
}
