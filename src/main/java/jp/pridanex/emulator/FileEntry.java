/*
 * Holds a file path together with its length in bytes and a name.
 */
package jp.pridanex.emulator;

import java.nio.file.Path;

public final class FileEntry {
    public final Path file;
    public final long length;
    public final String name;

    public FileEntry(Path f, long l, String n) {
        file = f;
        length = l;
        name = n;
    }
}
