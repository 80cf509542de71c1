package jp.pridanex.emulator;

import java.io.File;

public final class NamedFile {
    public final String name;
    public final String extension;
    public final File file;

    public NamedFile(final File file, final String name, final String extension) {
        this.name = name;
        this.extension = extension;
        this.file = file;
    }
}
