/*
 * Wraps a FileOutputStream so every write first checks a shared cancel flag and then refuses to
 * push the running byte total past Integer.MAX_VALUE.
 */
package jp.pridanex.emulator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LimitedFileOutputStream extends OutputStream {
    public final AtomicBoolean cancelled;
    public final NoOpListener limitGuard;
    public long bytesWritten;
    public final FileOutputStream file;

    public LimitedFileOutputStream(AtomicBoolean cancelled, NoOpListener limitGuard, FileOutputStream file) {
        this.cancelled = cancelled;
        this.limitGuard = limitGuard;
        this.file = file;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // Cancellation is checked before any bytes reach the file, so once the flag is set nothing
        // more is written.
        ArchiveUtils.throwIfCancelled(this.cancelled);
        long remaining = (long)length;
        this.limitGuard.getClass();
        // The limit check is written as a subtraction so it cannot overflow. For example, with
        // bytesWritten at 2147483000, a 1000-byte write exceeds the 647 bytes left and throws
        // CatalogException without writing anything.
        if (remaining > Integer.MAX_VALUE - bytesWritten) {
            throw new CatalogException("too_large");
        }
        this.file.write(data, offset, length);
        // The counter grows only after the underlying write returns, so a failed write leaves it
        // unchanged.
        bytesWritten += remaining;
    }

    @Override
    public void close() throws IOException {
        this.flush();
    }

    @Override
    public void flush() throws IOException {
        this.file.flush();
    }

    @Override
    public void write(int value) throws IOException {
        // Single bytes go through the array write, so the cancel and size checks apply to them as
        // well.
        this.write(new byte[]{(byte)value}, 0, 1);
    }
}
