/*
 * Detects new game files under watched folders and content-tree URIs and posts them to the main
 * thread in batches. A pass drains dirtyDirectories and pendingUris. It walks the folders to fill
 * candidateFiles and turns an entry into a detected game only once its stamp or fingerprint has
 * stayed unchanged for at least one second. Follow-up passes are scheduled on a single-thread
 * executor. Each pass carries the generation it started with, and isCurrent makes it stop once
 * close() moves the generation on.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ゲームフォルダとコンテンツ URI を監視し、新しく追加されたゲームファイルを検出します。
 *
 * <p>フォルダは {@link FileObserver}、コンテンツ URI は {@link ContentObserver} で監視します。</p>
 */
public final class GameDirectoryWatcher implements AutoCloseable {
    public final Context context;
    @NonNull
    public final java.util.function.Consumer listener;
    @NonNull
    public final NoticeCatalogLoader titleReader;
    /**
     * With a single worker thread, passes queued here run one at a time and never overlap.
     */
    @NonNull
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    public final HashMap<String, ContentObserver> contentObservers = new HashMap<>();
    @NonNull
    public final HashSet<String> pendingUris = new HashSet<>();
    /**
     * Holds games found under content URIs, keyed by path, and pendingTimes holds the uptime when
     * each was found or last seen changing. A game leaves both maps once its fingerprint stays the
     * same across the one-second wait.
     */
    @NonNull
    public final HashMap<String, GameEntry> pendingGames = new HashMap<>();
    @NonNull
    public final HashMap<String, Long> pendingTimes = new HashMap<>();
    /**
     * Passed to every tree scan. close() sets it to true.
     */
    public volatile AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Incremented only by close(). Scheduled work captures a value and compares it through
     * isCurrent.
     */
    @NonNull
    public final AtomicInteger generation = new AtomicInteger();
    @NonNull
    public final HashMap<String, FileObserver> fileObservers = new HashMap<>();
    @NonNull
    public final HashMap<String, Long> directoryTimes = new HashMap<>();
    /**
     * Files whose notice came back null, each stored with its stamp at that moment. scanFile skips
     * them until the stamp differs.
     */
    @NonNull
    public final HashMap<String, FileStamp> ignoredFiles = new HashMap<>();
    @NonNull
    public final HashMap<String, FileStamp> candidateFiles = new HashMap<>();
    /**
     * Only the keys are read in this class. A key excludes the path from both scanning and
     * candidacy.
     */
    @NonNull
    public final HashMap<String, Long> skipPaths = new HashMap<>();
    /**
     * stopAll clears neither this set nor excludedPaths, ignoredFiles or gamePaths, so earlier
     * reports and ignores still apply after a restart.
     */
    @NonNull
    public final HashSet<String> reportedPaths = new HashSet<>();
    @NonNull
    public final HashSet<String> excludedPaths = new HashSet<>();
    @NonNull
    public final HashSet<String> dirtyDirectories = new HashSet<>();
    @NonNull
    public final HashSet<String> gamePaths = new HashSet<>();
    @Nullable
    public ScheduledFuture<?> pendingFuture;
    /**
     * The next delayed pass. scheduleScan keeps at most one of these outstanding.
     */
    @Nullable
    public ScheduledFuture<?> scanFuture;
    public volatile boolean closed;

    public GameDirectoryWatcher(@NonNull final Context context, @NonNull final java.util.function.Consumer listener) {
        // The application context is kept so the watcher never holds an Activity for its whole
        // lifetime.
        final Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.listener = listener;
        this.titleReader = new NoticeCatalogLoader(6);
    }

    public static void canonicalizePaths(@NonNull final HashSet<String> paths,
                                            @NonNull final HashSet<String> canonicalPaths) {
        for (final String path : paths) {
            if (path.startsWith("content://")) {
                canonicalPaths.add(path);
                continue;
            }
            try {
                canonicalPaths.add(new File(path).getCanonicalPath());
            } catch (IOException | SecurityException writeFailure) {
                // 正規化できない場合は元のパスを使います
                canonicalPaths.add(path);
            }
        }
    }

    public static boolean isSameOrChild(@NonNull final String root, @NonNull final String path) {
        // A separator is appended before the prefix test so that a sibling with a longer name does
        // not match. For example, root /a/b matches /a/b and /a/b/c but not /a/bc, and a root
        // already ending in the separator is used as is.
        return root.equals(path) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    }

    public boolean isCurrent(final int expectedGeneration) {
        // False after close(), or once the generation has moved past the value the caller
        // captured.
        return !closed && generation.get() == expectedGeneration;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }

        // The order matters. Setting closed and bumping the generation first makes every running
        // or already scheduled pass stop at its next isCurrent check.
        closed = true;
        generation.incrementAndGet();
        cancelled.set(true);
        // The task is submitted before shutdown(), so it is still accepted and runs after the
        // tasks already queued. Anything submitted after shutdown is rejected.
        executor.execute(new DispatchRunnable3(15, this));
        executor.shutdown();
    }

    public void stopAll() {
        if (scanFuture != null) {
            // cancel(false) drops queued passes but lets a pass that is already running finish,
            // and that pass then stops on the isCurrent checks.
            scanFuture.cancel(false);
        }
        if (pendingFuture != null) {
            pendingFuture.cancel(false);
        }

        for (final FileObserver observer : fileObservers.values()) {
            observer.stopWatching();
        }
        final Context activeContext = context;
        //noinspection ConstantValue
        if (activeContext != null) {
            for (final ContentObserver observer : contentObservers.values()) {
                activeContext.getContentResolver().unregisterContentObserver(observer);
            }
        }

        contentObservers.clear();
        pendingUris.clear();
        pendingGames.clear();
        pendingTimes.clear();
        fileObservers.clear();
        directoryTimes.clear();
        candidateFiles.clear();
        skipPaths.clear();
        dirtyDirectories.clear();
    }

    public void removeWatchersUnder(@NonNull final String root) {
        // The loop iterates over a copy of the keys because entries are removed from fileObservers
        // inside it. Removing through the live key set while iterating would throw
        // ConcurrentModificationException.
        for (final String path : new ArrayList<>(fileObservers.keySet())) {
            if (isSameOrChild(root, path)) {
                final FileObserver observer = fileObservers.remove(path);
                if (observer != null) {
                    observer.stopWatching();
                }
                directoryTimes.remove(path);
            }
        }
        skipPaths.keySet().removeIf(new TextMatchPredicate(root, 2));
        candidateFiles.keySet().removeIf(new TextMatchPredicate(root, 3));
        ignoredFiles.keySet().removeIf(new TextMatchPredicate(root, 4));
    }

    public void scanFile(@NonNull final File file) {
        final String path = file.getPath();
        if (reportedPaths.contains(path)
                || excludedPaths.contains(path)
                || skipPaths.containsKey(path)
                || !file.isFile()
                || Files.isSymbolicLink(file.toPath())
                || EmulatorUtils.isLaunchableImageFile(file, gamePaths)) {
            return;
        }

        final FileStamp stamp = new FileStamp(file);
        // Empty files are ignored, and so is a file whose stamp matches the one recorded when it
        // was last rejected. Any change to the stamp makes the file a candidate again.
        if (stamp.length == 0L || stamp.equals(ignoredFiles.get(path))) {
            return;
        }
        // putIfAbsent keeps the stamp already stored, so repeated walks do not overwrite it with a
        // newer one.
        candidateFiles.putIfAbsent(path, stamp);
    }

    /**
     * Runs one pass in three stages: walk the dirty directories, settle games from content URIs,
     * then settle local candidates. Games found in the pass are posted as one batch, and another
     * pass is scheduled while any work remains.
     */
    public void scanPass(final int expectedGeneration) {
        if (!isCurrent(expectedGeneration)) {
            return;
        }
        // The set is copied and cleared first, so directories marked dirty during the walk stay
        // queued for the next pass instead of being lost.
        final HashSet<String> directories = new HashSet<>(dirtyDirectories);
        dirtyDirectories.clear();
        // One visited set per pass stops a canonical directory from being walked twice when dirty
        // folders nest or links form a loop.
        final HashSet<String> visited = new HashSet<>();
        for (final String directory : directories) {
            scanDirectory(new File(directory), 0, visited, expectedGeneration);
        }
        final ArrayList<GameEntry> detectedGames = new ArrayList<>();
        //noinspection ConstantValue
        if (context != null) {
            final HashSet<String> uris = new HashSet<>(pendingUris);
            pendingUris.clear();
            for (final String uri : uris) {
                if (!isCurrent(expectedGeneration)) {
                    return;
                }
                try {
                    final HashSet<String> existingPaths = new HashSet<>(reportedPaths);
                    existingPaths.addAll(excludedPaths);
                    for (final GameEntry game : SafFileScanner.scanTreeForGames(context, Uri.parse(uri),
                            cancelled, new NoticeCatalogLoader(7), existingPaths)) {
                        // A game that is already pending keeps its first-seen time, so rescanning
                        // the URI does not restart its wait.
                        if (!pendingGames.containsKey(game.path)) {
                            pendingGames.put(game.path, game);
                            pendingTimes.put(game.path, SystemClock.uptimeMillis());
                        }
                    }
                } catch (IOException | RuntimeException scanFailure) {
                    // スキャンできない URI は無視します
                }
            }
            for (final String path : new ArrayList<>(pendingGames.keySet())) {
                if (!isCurrent(expectedGeneration)) {
                    return;
                }
                final GameEntry game = pendingGames.get(path);
                // An entry is checked only after 1000 ms have passed since it was found or last
                // changed. If the fingerprint moved, the new one is stored and the wait restarts;
                // if it held still, the game is reported. For example, a game found at t=0 shows a
                // new fingerprint at t=1200, is checked again from t=2200 and is reported if
                // unchanged then.
                if (SystemClock.uptimeMillis() - pendingTimes.get(path) < 1000L) {
                    continue;
                }
                try {
                    final long timestamp = SafFileScanner.getFileFingerprint(context, Uri.parse(path));
                    if (timestamp != game.timestamp) {
                        game.timestamp = timestamp;
                        pendingTimes.put(path, SystemClock.uptimeMillis());
                    } else {
                        pendingGames.remove(path);
                        pendingTimes.remove(path);
                        // reportedPaths.add returns false for a path that is already there, so a
                        // game never enters the batch twice.
                        if (!excludedPaths.contains(path) && reportedPaths.add(path)) {
                            detectedGames.add(game);
                        }
                    }
                } catch (IOException | RuntimeException stampFailure) {
                    // A URI that cannot be fingerprinted is dropped without being reported.
                    pendingGames.remove(path);
                    pendingTimes.remove(path);
                }
            }
        }
        for (final String path : new ArrayList<>(candidateFiles.keySet())) {
            if (!isCurrent(expectedGeneration)) {
                return;
            }
            final File file = new File(path);
            final FileStamp oldStamp = candidateFiles.get(path);
            final FileStamp newStamp = new FileStamp(file);
            // Each condition is checked again because it may have changed since scanFile accepted
            // the file.
            if (skipPaths.containsKey(path)
                    || !file.isFile()
                    || gamePaths.stream().noneMatch(new TextMatchPredicate(path, 1))
                    || reportedPaths.contains(path)
                    || excludedPaths.contains(path)
                    || EmulatorUtils.isLaunchableImageFile(file, gamePaths)) {
                candidateFiles.remove(path);
                continue;
            }
            // A changed stamp replaces the old one, so the one-second wait is measured again from
            // the new stamp's createdAt.
            if (!newStamp.equals(oldStamp)) {
                candidateFiles.put(path, newStamp);
                continue;
            }
            if (SystemClock.uptimeMillis() - oldStamp.createdAt < 1000L) {
                continue;
            }
            try {
                final String notice = GameLibrary.detectFormat(file);
                // The stamp is taken again after the read so that a file still being written is
                // not reported from a partial read. If the stamp moved, the file stays a candidate
                // under the fresh stamp.
                if (!newStamp.equals(new FileStamp(file))) {
                    candidateFiles.put(path, new FileStamp(file));
                    continue;
                }
                candidateFiles.remove(path);
                if (notice == null) {
                    // When there is no notice, the stamp is remembered so that scanFile skips this
                    // exact version of the file from then on.
                    ignoredFiles.put(path, newStamp);
                    continue;
                }
                reportedPaths.add(path);
                final String fileName = file.getName();
                // A default.xex takes its parent folder's name, and any other file takes its name
                // minus the last extension. For example, /g/MyGame/default.xex gives MyGame, and
                // a.b.iso gives a.b.
                final String gameName = fileName.equalsIgnoreCase("default.xex")
                        ? file.getParentFile().getName() : fileName.replaceFirst("\\.[^.]+$", "");
                detectedGames.add(new GameEntry(gameName, path, notice));
            } catch (IOException | SecurityException writeFailure) {
                // 読み取れないファイルは候補から外します
                candidateFiles.remove(path);
            }
        }
        if (!detectedGames.isEmpty()) {
            // All games from this pass go to the main thread in one task, together with the
            // generation the pass ran under.
            handler.post(new DeferredUiTask(this, expectedGeneration, detectedGames, 6));
        }
        // Leftover work of any kind schedules one more pass. When nothing remains, no further pass
        // is scheduled from here.
        if (!candidateFiles.isEmpty() || !dirtyDirectories.isEmpty() || !pendingGames.isEmpty() || !pendingUris.isEmpty()) {
            scheduleScan(expectedGeneration);
        }
    }

    public void scanDirectory(@NonNull File directory, final int depth,
                                 @NonNull final HashSet<String> visited, final int expectedGeneration) {
        // Recursion is capped at 64 levels below each dirty directory, which bounds the stack on
        // deep trees.
        if (!isCurrent(expectedGeneration) || depth > 64) {
            return;
        }
        try {
            // Canonicalizing resolves links so that visited compares real paths. If it fails, the
            // catch below skips the directory.
            directory = directory.getCanonicalFile();
            final String directoryPath = directory.getPath();
            if (gamePaths.stream().noneMatch(new TextMatchPredicate(directoryPath, 1))
                    || !visited.add(directoryPath)) {
                return;
            }
            // A directory that is missing or unreadable loses the observers and cached entries for
            // its whole subtree.
            if (!directory.isDirectory() || !directory.canRead()) {
                removeWatchersUnder(directoryPath);
                return;
            }
            final String observedPath = directory.getPath();
            // Each directory gets one observer, created and started the first time it is walked
            // and reused on later walks.
            if (!fileObservers.containsKey(observedPath)) {
                final FileObserver observer = new FileChangeObserver(this, directory, expectedGeneration, directory);
                fileObservers.put(observedPath, observer);
                observer.startWatching();
            }
            final File[] children = directory.listFiles();
            // listFiles returns null on an I/O error. In that case the observer stays registered
            // but directoryTimes is not updated.
            if (children == null) {
                return;
            }
            directoryTimes.put(directoryPath, directory.lastModified());
            for (final File child : children) {
                if (!isCurrent(expectedGeneration)) {
                    return;
                }
                if (child.isDirectory()) {
                    scanDirectory(child, depth + 1, visited, expectedGeneration);
                } else if (!Files.isSymbolicLink(child.toPath())) {
                    scanFile(child);
                }
            }
        } catch (IOException | SecurityException writeFailure) {
            // 読み取れないディレクトリは無視します
        }
    }

    public void scheduleScan(final int expectedGeneration) {
        // Keeps at most one pending pass: a future still waiting out its delay suppresses another.
        // Once its delay has elapsed, the next call schedules a new pass one second later.
        if (scanFuture != null && !scanFuture.isDone() && scanFuture.getDelay(TimeUnit.MILLISECONDS) > 0L) {
            return;
        }
        scanFuture = executor.schedule(new FolderPollTask(this, expectedGeneration, 0),
                1000L, TimeUnit.MILLISECONDS);
    }
}
