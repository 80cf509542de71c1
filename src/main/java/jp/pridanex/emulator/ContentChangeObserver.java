/*
 * Forwards each content-change callback for one watched URI to the owning watcher's executor. It
 * does so only while the watcher still reports this observer's id as current, so callbacks from a
 * replaced registration are dropped.
 */
package jp.pridanex.emulator;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Content observer that, while its registration is still current, hands each change to the
 * owner's executor.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final GameDirectoryWatcher owner;
    public final int id;
    public final String uri;

    public ContentChangeObserver(GameDirectoryWatcher owner, Handler handler, int id, String uri) {
        super(handler);
        this.owner = owner;
        this.id = id;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange) {
        GameDirectoryWatcher owner = this.owner;
        int id = this.id;
        // A stale id means a newer registration has replaced this one, so the change is ignored
        // before any work is scheduled.
        if (!owner.isCurrent(id)) {
            return;
        }
        // If the executor rejects the task, for example after shutdown, the change is silently
        // dropped instead of throwing on the handler's thread.
        try {
            Executor executor = owner.executor;
            executor.execute(new DeferredUiTask(this, id, uri, 7));
        } catch (RejectedExecutionException ignored) {
        }
    }
}
