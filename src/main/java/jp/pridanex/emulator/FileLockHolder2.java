/*
 * Pairs a FileChannel with its FileLock and records the creating thread. count starts at one
 * holder.
 */
package jp.pridanex.emulator;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileLockHolder2 {
    public final Thread owner = Thread.currentThread();
    public int count = 1;
    public final FileChannel channel;
    public final FileLock lock;

    public FileLockHolder2(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }
}
