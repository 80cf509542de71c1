/*
 * Holds an acquired file lock together with its channel and releases both when used in
 * try-with-resources.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileLockHandle implements AutoCloseable {

    public final File file;

    public final File lockFile;

    public final FileChannel channel;

    public FileLock lock;

    public FileLockHandle(File file, File lockFile, FileChannel channel, FileLock lock) {
        this.file = file;
        this.lockFile = lockFile;
        this.channel = channel;
        this.lock = lock;
    }

    /**
     * Releases the lock and then closes the channel. Each step swallows its own IOException, so a
     * failed release still lets the channel close.
     */
    @Override
    public final void close() {
        try {
            this.lock.release();
        } catch (IOException ignored) {
        }
        try {
            this.channel.close();
        } catch (IOException ignored) {
        }
    }
}
