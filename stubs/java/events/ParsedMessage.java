/* Stands in for the renamed value triple of support.ParsedMessage, under the name event sinks take. */
package events;

public class ParsedMessage extends support.ParsedMessage {
    public ParsedMessage(Object value, long timestamp, Throwable error) {
        super(value, timestamp, error);
    }
}
