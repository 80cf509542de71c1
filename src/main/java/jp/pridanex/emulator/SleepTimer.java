/*
 * Tracks an eight-second countdown measured from startTime, and keeps a set of callbacks that are
 * run together.
 */
package jp.pridanex.emulator;

import java.util.LinkedHashSet;

public final class SleepTimer {

    public final LinkedHashSet<V1.a_2> callbacks = new LinkedHashSet<>();
    public long startTime;
    public boolean enabled;
    public boolean autoRestart = true;
    public boolean paused;

    public final Long remainingMillis(long now) {
        long timeoutMillis = 8000L;

        // Returns null unless the timer is enabled, autoRestart is set and it is not paused. For
        // example, startTime 1000 and now 3500 give 5500, and any now past 9000 gives 0.
        return enabled && autoRestart && !paused ? Math.max(timeoutMillis - (now - startTime), 0L) : null;
    }

    public final void runCallbacks() {
        for (final Object callback : J1.o_2.o0(callbacks)) {
            ((V1.a_2) callback).a();
        }
    }
}
