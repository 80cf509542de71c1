/*
 * Returns a long key chosen by kind: a zip entry time, a file modification time, an IdNameEntry
 * id, or a JSON updated field.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.function.ToLongFunction;

import org.json.JSONObject;

/** Long sort keys for several element types, chosen by kind. */
public final class LongKeyExtractor implements ToLongFunction {
    public final int kind;

    public LongKeyExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(Object o) {
        switch (kind) {
            case 0:
                return ((java.util.zip.ZipEntry) o).getTime();
            case 1:
                return ((File) o).lastModified();
            case 2:
                // Read as unsigned, so -1 becomes 4294967295 and sorts after all positive ids.
                return Integer.toUnsignedLong(((IdNameEntry) o).id);
            default:
                // A missing updated field yields 0.
                return ((JSONObject) o).optLong("updated");
        }
    }
}
