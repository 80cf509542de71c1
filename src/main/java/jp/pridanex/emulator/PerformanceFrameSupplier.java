/*
 * Exposes AndroidPerformance.presetState as an IntSupplier, reading its current value on every
 * getAsInt call.
 */
package jp.pridanex.emulator;

import java.util.function.IntSupplier;

public final class PerformanceFrameSupplier implements IntSupplier {
    public final AndroidPerformance performance;

    public PerformanceFrameSupplier(AndroidPerformance performance) {
        super();
        this.performance = performance;
    }

    @Override
    public final int getAsInt() {
        return this.performance.presetState.get();
    }
}
