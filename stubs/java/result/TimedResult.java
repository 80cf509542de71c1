/* Stands in for the renamed value triple of support.ParsedMessage: a value, its time and an error or null. */
package result;

public class TimedResult extends events.UpdateEvent {
    public TimedResult(Object value, long timestamp, Throwable error) {
        super(value, timestamp, error);
    }
}
