/*
 * Stands in for com.samsung.sdk.sperf.PerformanceManager: the preset requests of Samsung's
 * performance SDK. There is an instance only once SPerf is initialized, which the stand-in never
 * is, so getInstance gives null and the code keeps normal scheduling.
 */
package com.samsung.sdk.sperf;

public final class PerformanceManager {
    private static final PerformanceManager INSTANCE = new PerformanceManager();

    private PerformanceManager() {
    }

    public static PerformanceManager getInstance() {
        return SPerf.isInitialized() ? INSTANCE : null;
    }

    /** Requests a preset for durationMs; -1 as no service takes it. */
    public int start(int preset, int durationMs) {
        return -1;
    }

    /** Releases the preset; -1 as no service holds one. */
    public int stop() {
        return -1;
    }
}
