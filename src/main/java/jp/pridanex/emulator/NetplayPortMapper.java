/*
 * Tracks one UPnP port mapping for a netplay session. runIfReady starts the mapping task at most
 * once until started is cleared. cleanupPortMapping closes and forgets the mapping.
 * scheduleRefresh queues a renewal on the host's executor. Volatile fields let other threads read
 * the running flag, state and mapping status.
 */
package jp.pridanex.emulator;

import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UPnP port mapping state for a netplay session.
 */
public final class NetplayPortMapper {
    public final UpnpGatewayFinder host;
    public final AtomicBoolean ran;
    public volatile boolean running;
    public boolean pending;
    public boolean started;
    public PortMapping portMapping;
    public volatile String state = "idle";
    public volatile boolean mappingActive;
    public final StateCheckSupplier gateA;
    public final StateCheckSupplier gateB;
    public final SessionCallbacks stats;
    public final DispatchRunnable3 task;

    public NetplayPortMapper(UpnpGatewayFinder host, StateCheckSupplier gateA, StateCheckSupplier gateB, SessionCallbacks stats, DispatchRunnable3 task) {
        this.host = host;
        this.ran = new AtomicBoolean();
        this.state = "idle";
        this.gateA = gateA;
        this.gateB = gateB;
        this.stats = stats;
        this.task = task;
    }

    public final void runIfReady() {
        // Starts only while running, when the task hasn't run or a rerun is pending, when not
        // already started, and when gateA's owner is ready.
        if (!this.running || (this.ran.get() && !this.pending) || this.started || !this.gateA.owner.isCurrent()) {
            return;
        }
        // Set before run so a reentrant call during the task returns early.
        this.started = true;
        this.task.run();
    }

    public final void cleanupPortMapping() {
        if (this.portMapping == null) {
            return;
        }
        if (this.mappingActive) {
            this.mappingActive = false;
        }
        try {
            this.portMapping.close();
        } catch (Exception e) {
            // Only the first few failures are logged
            if (++host.searchState <= 4) {
                Log.w("X360Netplay",
                        "UPnP cleanup failed at " + (String) host.gateway.lastAction + " (" + e.getClass().getSimpleName() + ")");
            }
        }
        // Cleared even when close failed, so a later cleanup is a no-op.
        this.portMapping = null;
    }

    public final void scheduleRefresh() {
        long nanosLeft = this.portMapping.expiryNanos - System.nanoTime();
        // Refreshes at half the remaining lifetime, but never sooner than one second. For example,
        // 600 s left gives a refresh in 300 s, and 1.5 s left gives 1 s. A mapping must be
        // present.
        this.host.executor.schedule(new BackgroundTask3(this, 1), Math.max(1000000000L, nanosLeft / 2L), TimeUnit.NANOSECONDS);
    }
}
