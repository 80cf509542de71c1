/*
 * The dispatcher of the netplay hub's event sink: events from the hub socket's threads (snapshot
 * and disconnect updates, signal deliveries, the publish task) are handed over as Runnables and run
 * one at a time on the service's single worker, in arrival order. Work offered after the worker
 * has shut down is dropped.
 */
package jp.pridanex.emulator;

import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

public final class StateCallback implements Consumer<Object> {
    public final int kind;
    public final NetplayService service;

    public StateCallback(int kind, NetplayService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void accept(Object task) {
        try {
            service.worker.execute((Runnable) task);
        } catch (RejectedExecutionException ignored) {
            // The service is being destroyed; its client is closed anyway.
        }
    }
}
