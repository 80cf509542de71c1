/*
 * Function whose behaviour depends on kind. Kind 0 wraps the stored File in an AtomicFileStore and
 * ignores the argument, and kind 1 returns the argument Path relative to the stored base.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Function;

public final class FunctionMapper implements Function {
    public final int kind;
    public final Comparable base;

    public FunctionMapper(Comparable comparable, int flag) {
        this.kind = flag;
        this.base = comparable;
    }

    @Override
    public Object apply(Object arg1) {
        switch(this.kind) {
            case 0: {
                return new AtomicFileStore(((File)this.base));
            }
            case 1: {
                return ((Path)this.base).relativize((Path)arg1).toString();
            }
        }
        // Any other kind returns true when the game's normalized title differs from the stored
        // string.
        return !ArchiveUtils.normalizeTitle(((GameMetadata)arg1).title).equals(((String)this.base));
    }
}
