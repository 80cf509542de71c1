/*
 * Holds an exclusive file lock on ".drivers.lock" in the app's files directory, shared within the
 * process through a static map keyed by that directory. The thread that took the lock may open it
 * again, which increments a reference count; any other thread, or a lock held elsewhere, gets
 * UiIoException. Each instance must be closed on the owning thread, and only the last close
 * releases the file lock and drops the map entry.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

public final class DriverLock implements AutoCloseable {
    // one lock per directory; re-entrant only on the thread that owns it
    public static final HashMap openLocks = new HashMap<>();
    public final Path dir;
    public final FileLockHolder lockState;
    public boolean closed;

    public DriverLock(Context context) throws IOException {
        // The canonical path makes different spellings of the same directory share one map key.
        dir = context.getFilesDir().getCanonicalFile().toPath();
        Files.createDirectories(dir);
        Path lock = dir.resolve(".drivers.lock");
        // A symlink, or any existing entry that is not a regular file, is refused instead of being
        // opened.
        if (Files.isSymbolicLink(lock) || Files.exists(lock, LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(lock, LinkOption.NOFOLLOW_LINKS)) {
            throw new UiIoException(2131559792);
        }
        synchronized (openLocks) {
            FileLockHolder current = (FileLockHolder) openLocks.get(dir);
            if (current != null) {
                if (current.owner != Thread.currentThread()) {
                    throw new UiIoException(2131558599);
                }
                current.refCount++;
                lockState = current;
                return;
            }
            FileChannel channel = FileChannel.open(lock, StandardOpenOption.CREATE, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
            FileLock fileLock = null;
            try {
                fileLock = channel.tryLock();
            } catch (OverlappingFileLockException ex) {
                fileLock = null;
            } catch (IOException | RuntimeException ex) {
                // For any other failure the channel is closed before the exception is rethrown, so
                // no descriptor leaks.
                channel.close();
                throw ex;
            }
            // tryLock returns null when another process holds the lock.
            if (fileLock == null) {
                channel.close();
                throw new UiIoException(2131558599);
            }
            lockState = new FileLockHolder(channel, fileLock);
            openLocks.put(dir, lockState);
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (openLocks) {
            // The closed flag makes a second close on the same instance do nothing, so the count
            // drops only once per instance.
            if (closed) {
                return;
            }
            if (lockState.owner != Thread.currentThread()) {
                throw new IOException("Driver lock belongs to another thread");
            }
            closed = true;
            if (--lockState.refCount != 0) {
                return;
            }
            // The finally block removes the entry and closes the channel even when release throws.
            try {
                lockState.lock.release();
            } finally {
                openLocks.remove(dir);
                lockState.channel.close();
            }
        }
    }
}
