/*
 * Countdown over a fixed number of ticks that reports how many remain at a given clock value,
 * along with a mutable count that starts at 1.
 */
package jp.pridanex.emulator;

public final class ShortcutTimer {
    public ShortcutTimer(long totalTicks) {
        count = 1;
        this.totalTicks = totalTicks;
    }

    public final long remainingTime(long shortcutClock) {
        if (shortcutClock < 0)
            throw new IllegalArgumentException("Negative shortcut clock");
        // Clamps to zero: with totalTicks 100, clock 70 gives 30 and clock 120 gives 0.
        if (shortcutClock >= totalTicks)
            return 0;
        return totalTicks - shortcutClock;
    }

    public int count;
    public final long totalTicks;
}
