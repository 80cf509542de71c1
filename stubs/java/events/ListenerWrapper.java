/* Stands in for a renamed library wrapper meaning "take this listener off": attaching it removes the wrapped listener. */
package events;

public final class ListenerWrapper {
    public final EventListener listener;

    public ListenerWrapper(EventListener listener) {
        this.listener = listener;
    }
}
