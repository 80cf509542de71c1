/*
 * Guards the controls files with an OS file lock on .controls.lock in the app's files directory.
 * One holder per canonical directory is kept process-wide in openLocks; the thread that owns it
 * may open it again, which raises a shared count, while other threads and other processes are
 * refused. Each close lowers the count, and the lock is released and the channel closed only when
 * the count reaches zero.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

// Controls lock backed by a FileChannel lock; the owning thread may re-enter it.
public final class ControlsLock implements AutoCloseable {
    /**
     * Maps a lock directory to its shared holder; every access is synchronized on this map.
     */
    public static final HashMap openLocks = new HashMap();

    public final FileLockHolder2 handle;
    public final Path lockDir;
    /**
     * Per instance, so closing the same instance twice lowers the shared count only once.
     */
    public boolean closed;

    public ControlsLock(Context context) throws IOException {
        File filesDir = context.getFilesDir();
        lockDir = filesDir.getCanonicalFile().toPath();
        Files.createDirectories(lockDir);
        Path lockFile = lockDir.resolve(".controls.lock");
        // A link, or any existing non-regular file at the lock path, is refused before it is
        // opened.
        if (Files.isSymbolicLink(lockFile)
                || Files.exists(lockFile, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(lockFile, LinkOption.NOFOLLOW_LINKS)) {
            throw new UiIoException(2131558757);
        }

        synchronized (ControlsLock.openLocks) {
            FileLockHolder2 existing =
                    (FileLockHolder2) ControlsLock.openLocks.get(lockDir);
            if (existing != null) {
                // Re-entry is allowed only for the owning thread; other threads in this process
                // fail at once instead of waiting.
                if (existing.owner != Thread.currentThread()) {
                    throw new UiIoException(2131558599);
                }
                existing.count++;
                handle = existing;
                return;
            }

            FileChannel channel = FileChannel.open(lockFile,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    LinkOption.NOFOLLOW_LINKS);
            FileLock lock;
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException busy) {
                lock = null;
            } catch (IOException | RuntimeException error) {
                channel.close();
                throw error;
            }
            // tryLock returns null when another process holds the lock.
            if (lock == null) {
                channel.close();
                throw new UiIoException(2131558599);
            }
            handle = new FileLockHolder2(channel, lock);
            ControlsLock.openLocks.put(lockDir, handle);
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (ControlsLock.openLocks) {
            if (closed) return;
            if (handle.owner != Thread.currentThread()) {
                throw new IOException("Controls lock must be closed by its owner");
            }
            closed = true;
            // Only the last close of a re-entered lock releases it.
            if (--handle.count != 0) return;
            try {
                handle.lock.release();
            } catch (Throwable error) {
                // Even if release fails, the holder is dropped and the channel closed, so a later
                // open can try again.
                ControlsLock.openLocks.remove(lockDir);
                handle.channel.close();
                throw error;
            }
            ControlsLock.openLocks.remove(lockDir);
            handle.channel.close();
        }
    }
}
