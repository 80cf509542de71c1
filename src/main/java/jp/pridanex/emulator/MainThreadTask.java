/*
 * Hands one update result to the updater's callback on the main thread, unless the updater was
 * closed or moved to a newer generation after the result was posted.
 */
package jp.pridanex.emulator;

public final class MainThreadTask implements Runnable {
    public final AppUpdater updater;
    public final long generation;
    public final ResultCallback callback;
    public final LoadResult2 result;
    public final int kind;

    public MainThreadTask(AppUpdater updater, long generation, ResultCallback callback, LoadResult2 result, int kind) {
        this.updater = updater;
        this.generation = generation;
        this.callback = callback;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (updater.closed || updater.generation.get() != generation || callback == null) return;
        callback.onResult(result);
    }
}
