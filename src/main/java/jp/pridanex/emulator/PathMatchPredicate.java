/*
 * Tests whether a string path matches the stored file's path by handing both to
 * PathUtils.isSamePath; every mode value runs that same comparison.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.function.Predicate;

public final class PathMatchPredicate implements Predicate {
    public final int mode;
    public final File file;

    public PathMatchPredicate(File file, int i) {
        this.mode = i;
        this.file = file;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for non-String input.
        String path = (String) obj;
        switch (this.mode) {
            case 0:
                return PathUtils.isSamePath(path, this.file.getPath());
            default:
                return PathUtils.isSamePath(path, this.file.getPath());
        }
    }
}
