/*
 * Ties one acquired resource to an AutoCloseable so try-with-resources can release it: an
 * exclusive lock on a file inside a given directory, a lock on a named file in the app's files
 * directory, or a registered audio mode listener. Each constructor records in mode which kind it
 * took, and close switches on mode to cast handle and guard back and undo it. Checked exceptions
 * from file and lock calls are rethrown unchanged through sneakyThrow, so close and the directory
 * constructor declare none.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.media.AudioManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.Executor;

public final class ResourceLock implements AutoCloseable {

    /**
     * Holds the FileChannel (mode 0), AudioManager (mode 1) or RandomAccessFile (mode 2); guard
     * holds the matching FileLock or listener.
     */
    public final Object handle;
    public final Object guard;
    public int mode;

    public ResourceLock(Context context, boolean blocking) throws FileNotFoundException {
        this(context, "compatibility-network.lock", blocking);
    }

    public ResourceLock(AudioManager audioManager, Executor executor, java.util.function.Consumer dispatch) {
        mode = 1;
        handle = audioManager;
        guard = new AudioModeListener(dispatch);
        audioManager.addOnModeChangedListener(executor, (AudioManager.OnModeChangedListener) guard);
    }

    public ResourceLock(File directory) {
        try {
            mode = 0;
            // The mkdirs result is ignored; if the directory still does not exist, opening the
            // lock file fails and that exception propagates.
            directory.mkdirs();

            handle = new RandomAccessFile(new File(directory, ".data.lock"), "rw").getChannel();
            FileLock lock = null;
            try {
                // tryLock never waits. A null result means another holder exists, and an
                // OverlappingFileLockException from a lock held elsewhere in this process also
                // leaves lock null, so both end in the same UiIoException after the channel is
                // closed.
                lock = ((FileChannel) handle).tryLock();
            } catch (OverlappingFileLockException ignored) {
                // Treated as a concurrent holder below.
            } catch (IOException | RuntimeException e) {
                ((FileChannel) handle).close();
                throw e;
            }
            if (lock == null) {
                ((FileChannel) handle).close();
                throw new UiIoException(2131558599);
            }
            guard = lock;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ResourceLock(Context context, String fileName, boolean blocking)
        throws FileNotFoundException {
        try {
            mode = 2;
            handle = new RandomAccessFile(new File(context.getFilesDir(), fileName), "rw");
            FileLock lock = null;
            try {
                // With blocking true, lock() waits for another process to release; an overlap
                // inside this process still falls through to the busy IOException instead of
                // waiting.
                lock = blocking
                    ? ((RandomAccessFile) handle).getChannel().lock()
                    : ((RandomAccessFile) handle).getChannel().tryLock();
            } catch (OverlappingFileLockException ignored) {
                // Treated as a concurrent holder below.
            } catch (IOException | RuntimeException e) {
                ((RandomAccessFile) handle).close();
                throw e;
            }
            guard = lock;
            if (guard == null) {
                ((RandomAccessFile) handle).close();
                throw new IOException("Reporting network busy");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void close() {
        try {
            switch (mode) {
            // The lock is released before the channel closes, and the finally closes the channel
            // even when release throws; that exception still leaves close.
            case 0:
                final FileChannel channel = (FileChannel) handle;
                try {
                    ((FileLock) guard).release();
                } finally {
                    channel.close();
                }
                break;

            case 1:
                final AudioManager manager = (AudioManager) handle;
                final AudioModeListener listener = (AudioModeListener) guard;
                manager.removeOnModeChangedListener(listener);
                break;

            // Mode 2 and any other value land here; IOExceptions from release and close are
            // swallowed, so closing this kind does not throw them.
            default:
                final RandomAccessFile random = (RandomAccessFile) handle;
                try {
                    ((FileLock) guard).release();
                } catch (IOException ignored) {
                } finally {
                    try {
                        random.close();
                    } catch (IOException ignored) {
                    }
                }
                break;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
