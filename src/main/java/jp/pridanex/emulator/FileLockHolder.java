/*
 * The shared state behind DriverLock: the open lock file's channel, the file lock on it, the thread
 * that took it and how many times that thread has opened it.
 */
package jp.pridanex.emulator;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileLockHolder {
    public final FileChannel channel;
    public final FileLock lock;
    public final Thread owner;
    public int refCount;

    public FileLockHolder(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
        this.owner = Thread.currentThread();
        this.refCount = 1;
    }
}
