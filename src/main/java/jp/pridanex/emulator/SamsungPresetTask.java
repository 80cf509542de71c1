/*
 * Applies a Samsung performance preset on AndroidPerformance's worker thread: the current boost
 * is released and, for a non-zero preset mask, a new bounded request is made through the
 * PerformanceBoostController (created on first use with the SDK session state).
 */
package jp.pridanex.emulator;

import common.StateHolder;

public final class SamsungPresetTask implements Runnable {
    public final int preset;
    public final int kind;
    public final AndroidPerformance performance;

    public SamsungPresetTask(int preset, int kind, AndroidPerformance performance) {
        this.preset = preset;
        this.kind = kind;
        this.performance = performance;
    }

    @Override
    public final void run() {
        AndroidPerformance performance = this.performance;
        PerformanceBoostController binding = performance.hintBinding;
        if (binding == null) {
            StateHolder session = new StateHolder(performance.activity.getApplicationContext(), new PresetSupplier(performance), null);
            binding = new PerformanceBoostController(new DriverStore(session, performance), new RecommendedSettingsManager(performance));
            performance.hintBinding = binding;
        }
        binding.release();
        binding.presetMask = preset;
        binding.cancelled = false;
        binding.expired = false;
        if (preset != 0) {
            binding.applyPreset(binding.generation);
        }
    }
}
