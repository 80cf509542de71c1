/*
 * One title a profile has played, as its dashboard record lists it: title id, title name and the
 * time it was last played.
 */
package jp.pridanex.emulator;

public final class PlayedTitle {
    public final int id;
    public final String name;
    public final long timestamp;

    public PlayedTitle(int id, String name, long timestamp) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
    }
}
