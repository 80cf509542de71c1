/*
 * Frame-rate statistics from the emulator's swap counter, sampled in windows of at least one
 * second. update primes itself on the first sample (or after the counter went back), and returns
 * true whenever a window closed: fps is that window's rate; averageFps, minFps and frameTime (ms
 * per frame at the average rate) are shown by the HUD; frames, durationNs, windows, minimum,
 * average and maximum go into compatibility reports.
 */
package jp.pridanex.emulator;

public final class FrameStats {
    public static final long WINDOW_NS = 1_000_000_000L;

    public boolean primed;
    public long windowStartNs;
    public long windowStartSwaps;
    public double fps;
    public double averageFps;
    public double minFps;
    public double frameTime;
    public long frames;
    public long durationNs;
    public int windows;
    public double minimum;
    public double average;
    public double maximum;
    /** Cleared when the compatibility recorder stops collecting; update then takes no samples. */
    public boolean active = true;

    public final boolean update(long swapCount, long nanoTime) {
        if (!active) return false;
        if (!primed || swapCount < windowStartSwaps || nanoTime < windowStartNs) {
            primed = true;
            windowStartNs = nanoTime;
            windowStartSwaps = swapCount;
            return false;
        }
        long elapsed = nanoTime - windowStartNs;
        if (elapsed < WINDOW_NS) return false;
        long swaps = swapCount - windowStartSwaps;
        double rate = swaps * 1e9 / elapsed;
        windowStartNs = nanoTime;
        windowStartSwaps = swapCount;
        frames += swaps;
        durationNs += elapsed;
        windows++;
        minimum = windows == 1 ? rate : Math.min(minimum, rate);
        maximum = windows == 1 ? rate : Math.max(maximum, rate);
        average = frames * 1e9 / durationNs;
        fps = round(rate);
        averageFps = round(average);
        minFps = round(minimum);
        frameTime = average > 0 ? round(1000.0 / average) : 0;
        return true;
    }

    private static double round(double value) {
        return Math.round(value * 10.0) / 10.0;
    }
}
