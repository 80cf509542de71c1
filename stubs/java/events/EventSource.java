/* Stands in for a renamed library event source: the listeners attached to it, in order. */
package events;

import java.util.concurrent.CopyOnWriteArrayList;

public final class EventSource {
    public final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
}
