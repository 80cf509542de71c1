/*
 * Holds the controls settings lock while open: a lock shared by the whole process (re-entrant, so
 * a thread holding it may open it again, as ControlsSettings.save does when it re-reads the file)
 * plus an exclusive file lock on ".controls.lock" in the files directory, taken by the outermost
 * holder so another process cannot write controls.json at the same time. close releases one level.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

public final class ContextResource implements AutoCloseable {
    public static final ReentrantLock lock = new ReentrantLock();
    /** The file lock of the outermost holder; only touched while lock is held. */
    public static RandomAccessFile lockFile;
    public static FileLock fileLock;
    public boolean closed;

    public ContextResource(Context context) {
        lock.lock();
        if (lock.getHoldCount() > 1) {
            return;
        }
        try {
            File dir = context.getFilesDir();
            dir.mkdirs();
            RandomAccessFile file = new RandomAccessFile(new File(dir, ".controls.lock"), "rw");
            try {
                fileLock = file.getChannel().lock();
            } catch (IOException | RuntimeException e) {
                file.close();
                throw e;
            }
            lockFile = file;
        } catch (IOException e) {
            lock.unlock();
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            lock.unlock();
            throw e;
        }
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (lock.getHoldCount() == 1 && lockFile != null) {
                try {
                    fileLock.release();
                    lockFile.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } finally {
                    fileLock = null;
                    lockFile = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
