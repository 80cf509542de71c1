/*
 * Runnable whose kind picks the job. Kind 0 refreshes one game's cover per run and posts an
 * IconBatchTask to continue through the iterator. Kind 1 prepares a library shortcut action and
 * hands it, or the failure, to a ShortcutDelivery on the main thread. Kind 2 loads recommended
 * settings profiles for a set of titles and posts the ones to show to the UI thread. Any other
 * kind finishes trace surface setup, hiding a frame and either starting the trace or showing a
 * graphics error dialog.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Runs one step of cover loading, library shortcut preparation, recommended settings lookup or
 * trace surface setup.
 */
public final class ShortcutTask implements Runnable {
    public final Object owner;
    public final Object source;
    public final boolean flag;
    public final Object callback;
    public final int kind;

    public ShortcutTask(Object owner, Object source, boolean flag, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                GameIcons owner = (GameIcons) this.owner;
                Iterator<GameEntry> games = (Iterator<GameEntry>) source;
                boolean clearCover = flag;
                Runnable continuation = (Runnable) callback;
                boolean refreshed = false;
                // A step loads a cover only when a game remains, the thread is not interrupted,
                // and either the cover is being cleared or the artwork setting is not 0.
                if (games.hasNext() && !Thread.currentThread().isInterrupted() &&
                    (clearCover || CoverArtCache.getArtworkSetting(owner.context) !=
                                   0)) {
                    GameEntry game = games.next();
                    Object cacheCoverLock = CoverArtCache.LOCK;
                    // Cover loading is serialized on CoverArtCache.lock.
                    synchronized (cacheCoverLock) {
                        owner.coverCache.loadCover(game, clearCover);
                    }
                    refreshed = true;
                }
                // When clearing, the icon cache is evicted only once the iterator is exhausted.
                if (clearCover && !games.hasNext()) owner.iconCache.evictAll();
                // The next batch step is always posted, even when no cover was loaded, carrying
                // the same iterator and continuation.
                owner.handler.post(new IconBatchTask(owner, refreshed, games,
                                                     continuation, clearCover));
                break;
            case 1:
                Context context = (Context) this.owner;
                GameEntry item = (GameEntry) source;
                ShortcutDelivery delivery = (ShortcutDelivery) callback;
                try {
                    Uri uri = GameShortcuts.createShortcutUri(context, item);
                    boolean imageError = flag;
                    Icon icon = null;
                    // With flag set, an icon is built from the game's cover, falling back to the
                    // notification drawable when none loads; otherwise icon stays null.
                    if (imageError) {
                        Bitmap coverArt = ArchiveUtils.loadGameIcon(context, item);
                        icon = coverArt == null ?
                                Icon.createWithResource(context, R.drawable.ic_stat_notification) :
                                Icon.createWithAdaptiveBitmap(coverArt);
                    }
                    ShortcutOrClipboardAction action = new ShortcutOrClipboardAction(flag, uri,
                                                                                     context, item,
                                                                                     icon);
                    // ShortcutDelivery's state is driven from the main thread, so delivery runs
                    // directly there and is posted to its main handler from any other thread.
                    Runnable deliver = new DeferredAction(24, delivery, action);
                    if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
                    else ShortcutDelivery.mainHandler.post(deliver);
                } catch (Exception | LinkageError e) {
                    Log.w("GameShortcuts", "Cannot prepare library shortcut", e);
                    SessionCallbacks failure = new SessionCallbacks(e);
                    Runnable deliver = new DeferredAction(24, delivery, failure);
                    if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
                    else ShortcutDelivery.mainHandler.post(deliver);
                }
                break;
            case 2:
                HashSet<String> shown = (HashSet<String>) callback;
                UpdateNotifier notifier = (UpdateNotifier) this.owner;
                final ArrayList<RecommendedSettings2> profiles = new ArrayList<>();
                boolean forceRefresh = flag;
                boolean first = true;
                // LinkedHashSet keeps the callers' title order, which decides which title counts
                // as first.
                for (final Iterator<Integer> titleIterator = ((LinkedHashSet<Integer>) source).iterator();
                     titleIterator.hasNext(); ) {
                    int titleId = titleIterator.next();
                    // Only the first title may force a refresh.
                    boolean forceFirst = forceRefresh && first;
                    try {
                        // Later titles load without forcing even when the first one throws, since
                        // first is cleared after the try.
                        RecommendedSettings2 profile =
                                notifier.contextHolder.loadRecommendedProfile(titleId, forceFirst);
                        // A profile is offered only if it exists, is not at the experimental
                        // level, is not dismissed, has pending changes, and its key is not already
                        // in shown.
                        if (profile != null && !profile
                                                        .level
                                                        .equals("experimental") &&
                            !profile
                                     .dismissed
                            && !profile.pendingChanges
                                                .isEmpty()) {
                            String profileKey = UpdateNotifier
                                    .keyOf(profile);
                            if (!shown.contains(profileKey))
                                profiles.add(profile);
                        }
                    } catch (Exception error) {
                        // The title id is printed as unsigned hex, so 255 logs as "ff" and -1 as
                        // "ffffffff".
                        Log.w("RecommendedSettings",
                              "Automatic profile unavailable: " + Integer.toUnsignedString(titleId, 16),
                              error);
                    }
                    first = false;
                }
                // The list is posted to the UI thread even when it is empty.
                DeferredAction showUpdates = new DeferredAction(18,
                                                                                    notifier,
                                                                                    profiles);
                notifier.activity.runOnUiThread(showUpdates);
                break;
            default:
                TraceSurfaceCallback callback1 = (TraceSurfaceCallback) this.owner;
                ((FrameLayout) source).setVisibility(View.GONE);
                boolean valid = this.flag;
                TraceActivity activity = callback1.activity;
                // A valid surface labels the WindowSurfaceView and posts the activity's
                // startTrace; otherwise an OK dialog shows the graphics error, with
                // DialogClickListener6 kind 12 on its button.
                if (valid) {
                    String message = activity.getString(R.string.trace_viewer);
                    ((WindowSurfaceView) callback).setContentDescription(message);
                    activity.handler.post(activity.startTrace);
                } else {
                    new DialogBuilder(activity)
                            .setMessage(R.string.graphics_error)
                            .setPositiveButton(android.R.string.ok,
                                               new DialogClickListener6(12,
                                                                                      callback1))
                            .show();
                }
                break;
        }
    }

}
