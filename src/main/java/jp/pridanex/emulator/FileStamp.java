/*
 * Records a file's length and last-modified time, plus the uptime when the stamp was created.
 * Equality and hashing use only length and modification time, so stamps taken at different moments
 * of an unchanged file compare equal.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

import java.io.File;
import java.util.Objects;

public final class FileStamp {
    public final long length;
    public final long lastModified;
    public final long createdAt = SystemClock.uptimeMillis();

    public FileStamp(File file) {
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FileStamp) {
            FileStamp stamp = (FileStamp)other;
            return this.length == stamp.length && this.lastModified == stamp.lastModified;
        }
        return false;
    }

    @Override public int hashCode() { return Objects.hash(this.length, this.lastModified); }
}
