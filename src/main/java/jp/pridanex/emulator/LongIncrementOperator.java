/*
 * Adds one to a long, except that 0 stays 0 and Long.MAX_VALUE wraps to 1 instead of overflowing
 * to a negative value.
 */
package jp.pridanex.emulator;

import java.util.function.LongUnaryOperator;

public final class LongIncrementOperator implements LongUnaryOperator {
    @Override
    public final long applyAsLong(long v) {
        if (v == 0L) {
            return 0L;
        }
        if (v == Long.MAX_VALUE) {
            return 1L;
        }
        return v + 1L;
    }
}
