/*
 * Decrements an int by one without going below zero; 0 stays 0.
 */
package jp.pridanex.emulator;

import java.util.function.IntUnaryOperator;

public final class DecrementClamp implements IntUnaryOperator {

    @Override
    public final int applyAsInt(int value) {
        return Math.max(0, value - 1);
    }
}
