/*
 * A game source picked through the storage access framework, as SafLaunchActivity sees it: its
 * URI; the local file when the document is already reachable as one; whether the URI itself can be
 * opened by the core (pinned); whether it is an archive; its total size and the document URIs of
 * its parts. A source with no file that is not pinned has to be staged (copied) first.
 */
package jp.pridanex.emulator;

import android.net.Uri;

import java.io.File;
import java.util.List;

public final class FileEntry2 {
    public final Uri uri;
    public final File file;
    public final boolean pinned;
    public final boolean isArchive;
    public final long size;
    public final List parts;

    public FileEntry2(Uri uri, File file, boolean pinned, boolean isArchive, long size, List parts) {
        this.uri = uri;
        this.file = file;
        this.pinned = pinned;
        this.isArchive = isArchive;
        this.size = size;
        this.parts = parts;
    }
}
