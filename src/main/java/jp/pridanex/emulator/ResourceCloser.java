/*
 * Cleans up one object left over from backup work, run as a Runnable. kind 0 closes a bare
 * ArchiveFile or the source ArchiveFile of a LoadResult, or deletes a File. Any other kind does
 * the same except for bare ArchiveFile objects. IOExceptions from closing or deleting are
 * swallowed, so cleanup never reports them.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class ResourceCloser implements Runnable {
    /**
     * 0 also handles a bare ArchiveFile; every other value handles only LoadResult and File
     * targets.
     */
    public final int kind;
    public final Object target;

    public ResourceCloser(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int i = BackupActivity.DEFAULT_FLAGS;
                if (obj instanceof ArchiveFile) {
                    ArchiveFile archiveFile = (ArchiveFile) obj;
                    if (archiveFile != null) {
                        try {
                            archiveFile.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (obj instanceof LoadResult) {
                    // A LoadResult with a null source has nothing to close and is skipped.
                    ArchiveFile archiveFile2 = ((LoadResult) obj).source;
                    if (archiveFile2 != null) {
                        try {
                            archiveFile2.close();
                        } catch (IOException ignored2) {
                        }
                    }
                }
                if (obj instanceof File) {
                    try {
                        // deleteIfExists makes an already-removed file a no-op, and an IOException
                        // is swallowed so the runnable ends quietly either way.
                        Files.deleteIfExists(((File) obj).toPath());
                        return;
                    } catch (IOException ignored3) {
                        return;
                    }
                }
                return;
            default:
                int i2 = BackupActivity.DEFAULT_FLAGS;
                if (obj instanceof LoadResult) {
                    ArchiveFile archiveFile3 = ((LoadResult) obj).source;
                    if (archiveFile3 != null) {
                        try {
                            archiveFile3.close();
                        } catch (IOException ignored4) {
                        }
                    }
                }
                if (obj instanceof File) {
                    try {
                        Files.deleteIfExists(((File) obj).toPath());
                        return;
                    } catch (IOException ignored5) {
                        return;
                    }
                }
                return;
        }
    }
}
