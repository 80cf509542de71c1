/*
 * Holds an id and a name with a timestamp; note that the constructor takes the timestamp first.
 */
package jp.pridanex.emulator;

public final class IdNameEntry {
    public final int id;
    public final String name;
    public final long timestamp;

    public IdNameEntry(long timestamp, int id, String name) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
    }
}
