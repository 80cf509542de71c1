/*
 * An immutable label/value pair stamped with a time in milliseconds, whose constructor takes the
 * time first.
 */
package jp.pridanex.emulator;

public class TimestampedPair {
    public final String label, value;
    public final long timeMillis;
    public TimestampedPair(long time, String label, String value) {
        this.label = label; this.value = value; this.timeMillis = time;
    }
}
