/*
 * IntFunction that allocates an empty array of the requested length, String[][] for kind 0 and
 * String[] otherwise, usable as a toArray generator.
 */
package jp.pridanex.emulator;

import java.util.concurrent.ExecutorService;
import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public StringArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int size) {
        switch (this.kind) {
            case 0:
                ExecutorService config = GameSettings.executor;
                // The rows of the String[][] start out null, so the caller must fill each one.
                return new String[size][];
            default:
                ExecutorService executor = GameSettings.executor;
                return new String[size];
        }
    }

    public final int kind;
}
