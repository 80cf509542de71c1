/*
 * Holds a key and label with a timestamp; the constructor takes the timestamp first.
 */
package jp.pridanex.emulator;

public final class StampedEntry {
    public final String key;
    public final long timestamp;
    public final String label;

    public StampedEntry(final long timestamp, final String key, final String label) {
        this.key = key;
        this.timestamp = timestamp;
        this.label = label;
    }
}
