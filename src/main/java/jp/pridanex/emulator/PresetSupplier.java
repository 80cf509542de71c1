/*
 * The Samsung performance preset currently wanted for the emulator (AndroidPerformance's
 * presetState), read again while a preset request runs so a superseded request is dropped.
 */
package jp.pridanex.emulator;

import java.util.function.IntSupplier;

public final class PresetSupplier implements IntSupplier {
    public final AndroidPerformance performance;

    public PresetSupplier(AndroidPerformance performance) {
        this.performance = performance;
    }

    @Override
    public final int getAsInt() {
        return performance.presetState.get();
    }
}
