/*
 * The launcher's game icons: an in-memory cache of cover bitmaps per title, filled in the
 * background from CoverArtCache and bound to image views when ready (views that moved on to
 * another game are skipped), a batched cover refresh over a list of games, and the native
 * metadata reads of game files. Cover-source warnings go to listener on the main thread.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

public final class GameIcons {
    static {
        System.loadLibrary("xenia-app");
    }

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "Game icons"));
    /** Decoded icons by cache key, bounded to 32 MiB of pixels. */
    public final LruCache<String, Bitmap> iconCache = new LruCache<String, Bitmap>(32 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount();
        }
    };
    public final CoverArtCache coverCache;
    /** Image views waiting for the icon of a key. */
    public final HashMap<String, List<ViewRefs>> pending = new HashMap<>();
    public BiConsumer listener;
    public volatile boolean closed;
    public volatile boolean cancelled;
    public boolean loading;
    public ArrayList queuedFiles;
    public Runnable queuedCallback;
    public boolean queuedReload;

    public GameIcons(Context context) {
        this.context = context;
        this.coverCache = new CoverArtCache(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                new ResultHandler(0, this));
    }

    /** {titleId, mediaId, ...} of a game file (6 values), read by the native core; context may be null. */
    public static native int[] metadataNative(Context context, String path);

    /** The native compatibility flags of a title. */
    public static native long compatibilityNative(int titleId);

    public static String cacheKey(GameEntry game) {
        return game.titleId != 0 ? String.format(Locale.ROOT, "%08X", game.titleId) : game.path;
    }

    /** Shows the game's icon in the image view, with the label as placeholder until it is loaded. */
    public void bind(GameEntry game, ImageView image, TextView placeholder) {
        String key = cacheKey(game);
        image.setTag(key);
        Bitmap cached = iconCache.get(key);
        if (cached != null) {
            image.setImageBitmap(cached);
            if (placeholder != null) {
                placeholder.setVisibility(View.INVISIBLE);
            }
            return;
        }
        image.setImageDrawable(null);
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
        if (closed) {
            return;
        }
        List<ViewRefs> waiters = pending.get(key);
        if (waiters != null) {
            waiters.add(new ViewRefs(image, placeholder));
            return;
        }
        waiters = new ArrayList<>();
        waiters.add(new ViewRefs(image, placeholder));
        pending.put(key, waiters);
        executor.execute(new DispatchRunnable4(this, new CachedIconSupplier(this, key, game, 2), key, 2));
    }

    /**
     * Loads (or with reload, fetches again) the covers of the games in batches, then runs the
     * callback on the main thread. A request made while one runs waits and replaces any earlier
     * waiting one.
     */
    public void load(ArrayList games, Runnable callback, boolean reload) {
        if (closed) {
            return;
        }
        if (loading) {
            queuedFiles = games;
            queuedCallback = callback;
            queuedReload = reload;
            return;
        }
        loading = true;
        executor.execute(new GameIconsRefreshTask(this, reload, games, callback));
    }

    /** A picture the user put beside the game file (same name, .png or .jpg), if any. */
    public static Bitmap loadFallbackIcon(String path) {
        if (path == null || path.startsWith("content://")) {
            return null;
        }
        File game = new File(path);
        String name = game.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        for (String extension : new String[]{".png", ".jpg"}) {
            File picture = new File(game.getParentFile(), base + extension);
            if (picture.isFile() && picture.length() <= (8 << 20)) {
                try {
                    Bitmap bitmap = CoverArtCache.decodeSampledBitmap(Files.readAllBytes(picture.toPath()));
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(picture.getPath());
                    }
                    return bitmap;
                } catch (java.io.IOException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public void close() {
        closed = true;
        cancelled = true;
        listener = null;
        pending.clear();
        executor.shutdownNow();
    }
}
