/*
 * Holds either a failure or a loaded source, file and path. Each constructor sets one side and
 * leaves the other null, so a non-null failure marks the error case.
 */
package jp.pridanex.emulator;

import java.io.File;

public final class LoadResult {
    public final ArchiveFile source;
    public final File file;
    public final String path;
    public final GameDetails failure;

    public LoadResult(GameDetails failure) {
        this.failure = failure;
        this.source = null;
        this.file = null;
        this.path = null;
    }

    public LoadResult(ArchiveFile source, File file, String path) {
        this.source = source;
        this.file = file;
        this.path = path;
        this.failure = null;
    }
}
