/*
 * Groups the per-file state of a store kept in an AtomicFile: the file wrapper, a volatile state
 * that starts at 0 with an empty map, loaded and dirty flags, a last-modified value and a list of
 * entries. Only the constructor runs code, and callers update the public fields directly.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class AtomicFileStore {
    @NonNull
    public final AtomicFile atomicFile;
    /**
     * Current state snapshot; volatile so that other threads see the latest one.
     */
    public volatile g1.b_2 state = new g1.b_2(0L, Collections.emptyMap());
    public boolean loaded;
    public long lastModified;
    public boolean dirty;
    @NonNull
    public final ArrayList entries = new ArrayList<>();

    public AtomicFileStore(@NonNull final File file) {
        atomicFile = new AtomicFile(file);
    }
}
