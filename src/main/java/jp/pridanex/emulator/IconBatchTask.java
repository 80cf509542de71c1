/*
 * Runs after a batch of icon work and either schedules the next batch or finishes the load. On
 * finishing, it then starts any load request that was queued while this one ran.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Iterator;

public final class IconBatchTask implements Runnable {
    public final GameIcons icons;
    public final boolean hasMore;
    public final Iterator pending;
    public final Runnable callback;
    public final boolean forceReload;

    public IconBatchTask(GameIcons icons, boolean hasMore, Iterator pending, Runnable callback, boolean forceReload) {
        this.icons = icons;
        this.hasMore = hasMore;
        this.pending = pending;
        this.callback = callback;
        this.forceReload = forceReload;
    }

    @Override
    public void run() {
        // Once icons are closed nothing runs, not even the callback.
        if (this.icons.closed) return;
        if (this.hasMore && this.pending.hasNext()) {
            // The same iterator and callback are passed to the next ShortcutTask, so the callback
            // is held back until the final batch.
            this.icons.executor.execute(new ShortcutTask(this.icons, this.pending, this.forceReload, this.callback, 0));
            return;
        }
        this.icons.loading = false;
        this.callback.run();
        GameIcons gameIcons = this.icons;
        ArrayList files = gameIcons.queuedFiles;
        Runnable pendingCallback = gameIcons.queuedCallback;
        boolean reload = gameIcons.queuedReload;
        // The queued request is cleared before load is called, so load can queue a new request
        // without it being wiped afterwards.
        gameIcons.queuedFiles = null;
        gameIcons.queuedCallback = null;
        gameIcons.queuedReload = false;
        if (files == null) return;
        this.icons.load(files, pendingCallback, reload);
    }
}
