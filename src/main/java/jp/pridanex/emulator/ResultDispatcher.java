/*
 * Delivers background results to one listener: each request carries the generation it started
 * in, and UiTaskRunnable hands a result over only while the dispatcher is open, the generation is
 * still current and the listener is the one that asked.
 */
package jp.pridanex.emulator;

import java.util.concurrent.atomic.AtomicLong;

public final class ResultDispatcher {
    public final AtomicLong generation = new AtomicLong();
    public ResultListener listener;
    public boolean closed;
}
