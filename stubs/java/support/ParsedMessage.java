/*
 * Stands in for a renamed value triple that the update check passes around: a value (a release),
 * the time it was taken, and the error of the check or null. events.ParsedMessage,
 * events.UpdateEvent and result.TimedResult are the same triple under the names other callers
 * cast it to, so each extends the one before.
 */
package support;

public class ParsedMessage {
    public final Object value;
    public final long timestamp;
    public final Throwable error;

    public ParsedMessage(Object value, long timestamp, Throwable error) {
        this.value = value;
        this.timestamp = timestamp;
        this.error = error;
    }

    @Override
    public String toString() {
        return "(" + value + ", " + timestamp + ", " + error + ")";
    }
}
