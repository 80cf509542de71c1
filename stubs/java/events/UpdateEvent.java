/* Stands in for the renamed value triple of support.ParsedMessage, under the name the update delivery casts to. */
package events;

public class UpdateEvent extends ParsedMessage {
    public UpdateEvent(Object value, long timestamp, Throwable error) {
        super(value, timestamp, error);
    }
}
