/*
 * Holds an index, a byte array and a name. Mode 1 keeps the name verbatim, and every other mode
 * stores the result of ArchiveUtils.sanitizeText instead.
 */
package jp.pridanex.emulator;

public final class TaggedBytes {
    public final int index;
    public final byte[] data;
    public final String name;

    public TaggedBytes(int index, byte[] data, String name, int mode) {
        this.index = index;
        this.data = data;
        // mode 1 keeps the name as given
        if (mode == 1) {
            this.name = name;
        } else {
            this.name = ArchiveUtils.sanitizeText(name);
        }
    }
}
