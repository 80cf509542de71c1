/*
 * Refreshes game icons in two steps. Mode 0 runs first: if clearCache is set it clears the cover
 * cache's failed keys and retry counts under CoverCache.LOCK, then posts a mode-1 copy to the
 * icons handler. Mode 1, unless the icons are cancelled, hands an iterator over files, the flag
 * and the callback to a ShortcutTask on the executor. The flag from the first step arrives in the
 * second as initialScan.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Iterator;

public final class GameIconsRefreshTask implements Runnable {
    public final int mode; // 0 = clear cached state and post to the handler, 1 = start loading on the executor
    public final GameIcons icons;
    public final boolean clearCache;
    public final ArrayList files;
    public final Runnable callback;

    public GameIconsRefreshTask(final GameIcons icons, final boolean clearCache, final ArrayList files, final Runnable callback) {
        this.mode = 0;
        this.icons = icons;
        this.clearCache = clearCache;
        this.files = files;
        this.callback = callback;
    }

    /**
     * The argument order differs from the other constructor, and initialScan is stored in
     * clearCache.
     */
    public GameIconsRefreshTask(final GameIcons icons, final ArrayList newFiles, final Runnable callback, final boolean initialScan) {
        this.mode = 1;
        this.icons = icons;
        this.files = newFiles;
        this.callback = callback;
        this.clearCache = initialScan;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final GameIcons icons = this.icons;
                final boolean clearCache = this.clearCache;
                final ArrayList files = this.files;
                final Runnable callback = this.callback;
                if (clearCache) {
                    final CoverArtCache cache = icons.coverCache;
                    synchronized (CoverArtCache.LOCK) {
                        cache.artworkRetryUntil.clear();
                        cache.rateLimitUntil.clear();
                        // A next retry time of 0 lets failed covers be tried again without
                        // waiting.
                        cache.lastIndexRefresh = 0L;
                    }
                }
                // The second step runs on the handler, not on the thread that ran the first.
                icons.handler.post(new GameIconsRefreshTask(icons, files, callback, clearCache));
                return;
            }
            default:
                if (!icons.cancelled) {
                    // The task walks the files through this iterator, so the list must not change
                    // while the task is using it.
                    final Iterator iterator = files.iterator();
                    icons.executor.execute(new ShortcutTask(icons, iterator, clearCache, callback, 0));
                }
        }
    }
}
