/*
 * Copies a TreeEntry's offset and size at construction and pairs them with the given payload.
 */
package jp.pridanex.emulator;

public final class TimedEntry {
    public final long offsetBytes;
    public final long sizeBytes;
    public final g1.l0_2 payload;

    public TimedEntry(final TreeEntry entry, final g1.l0_2 rawData) {
        offsetBytes = entry.offset;
        sizeBytes = entry.size;
        payload = rawData;
    }
}
