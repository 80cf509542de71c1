/*
 * Produces one game's Bitmap in three tiers. It first tries the in-memory icon cache under
 * cacheKey. Next it reads cover art under CoverArtCache.LOCK and stores any hit back in the cache.
 * Only in mode 2 does it then fall back to an icon loaded from the game's path, and it may still
 * return null.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.function.Supplier;

/**
 * Returns a game's icon from the cache, loading its cover art on a cache miss.
 */
public final class CachedIconSupplier implements Supplier<Bitmap> {
   public final String cacheKey;
   @NonNull
   public final GameEntry game;
   public final int mode;
   @NonNull
   public final GameIcons icons;

    public CachedIconSupplier(@NonNull final GameIcons icons, final String cacheKey, @NonNull final GameEntry game, final int mode) {
        this.icons = icons;
        this.cacheKey = cacheKey;
        this.game = game;
        this.mode = mode;
    }

    @Override
    public Bitmap get() {
      Bitmap loadedIcon = icons.iconCache.get(cacheKey);
      if (loadedIcon == null) {
          // Only the cover read is serialized by the shared lock. The cache lookup above stays
          // outside it.
          synchronized (CoverArtCache.LOCK) {
              loadedIcon = icons.coverCache.loadCover(game, false);
          }
         if (loadedIcon != null) {
            icons.iconCache.put(cacheKey, loadedIcon);
         }
      }
      // The fallback icon is never put into iconCache, so in mode 2 it is loaded again on every
      // cache miss.
      if ((loadedIcon == null) && (mode == 2)) {
         loadedIcon = icons.loadFallbackIcon(game.path);
      }
      return loadedIcon;
   }
}
