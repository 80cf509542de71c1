/*
 * Immutable record of a chosen file holding its Uri, File, name, size, two boolean flags and a
 * list of entries.
 */
package jp.pridanex.emulator;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SelectedFileEntry {
    public final boolean shared;
    public final File file;
    public final List entries;
    public final long size;
    public final String name;
    public final boolean pinned;
    public final Uri uri;

    public SelectedFileEntry(Uri uri, File file, List entries, String name, long size, boolean shared, boolean pinned) {
        this.uri = uri;
        this.file = file;
        // The caller's list is copied before wrapping, so later changes to it do not show here and
        // the stored list rejects modification; a null list throws NullPointerException.
        this.entries = Collections.unmodifiableList(new ArrayList(entries));
        this.name = name;
        this.size = size;
        this.shared = shared;
        this.pinned = pinned;
    }
}
