/*
 * Watches a path with the event mask passed to the superclass. Each event, along with the watched
 * file, event code and path, is forwarded to the owning watcher's executor, but only while the
 * owner still reports this observer's id as current.
 */
package jp.pridanex.emulator;

import android.os.FileObserver;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class FileChangeObserver extends FileObserver {
    public final GameDirectoryWatcher owner;
    public final int id;
    public final File watched;

    public FileChangeObserver(GameDirectoryWatcher owner, File path, int id, File watched) {
        super(path, 4042);
        this.owner = owner;
        this.id = id;
        this.watched = watched;
    }

    @Override
    public final void onEvent(int event, String path) {
        int id = this.id;
        GameDirectoryWatcher owner = this.owner;
        // Events from a replaced registration are dropped here.
        if (!owner.isCurrent(id)) {
            return;
        }
        // A rejected submission drops the event instead of throwing on the observer's thread.
        try {
            Executor executor = owner.executor;
            executor.execute(new BackgroundTask2(this, watched, event, path, this.id));
        } catch (RejectedExecutionException ignored) {
        }
    }
}
