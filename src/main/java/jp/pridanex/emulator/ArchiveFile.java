/*
 * Wraps a file on disk that is deleted on close. After that, ensureOpen rejects use with
 * "invalid_archive". Both methods lock the instance, so a check can't interleave with a close.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.IOException;

public final class ArchiveFile implements AutoCloseable {

    public final File file;
    public final ArchiveListing owner;
    public boolean closed;

    public ArchiveFile(File file, ArchiveListing owner) {
        this.file = file;
        this.owner = owner;
    }

    public final synchronized void ensureOpen() throws CatalogException {
        if (closed) {
            throw new CatalogException("invalid_archive");
        }
    }

    @Override
    public final synchronized void close() throws IOException {
        // Makes close idempotent, so a second call never tries to delete again.
        if (!closed) {
            ArchiveUtils.deleteSafely(file.toPath());
            closed = true;
        }
    }
}
