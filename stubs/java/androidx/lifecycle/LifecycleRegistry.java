/*
 * Stands in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime, an AAR): the lifecycle
 * of an owner, moved by setCurrentState or handleLifecycleEvent, telling each observer the events
 * between its last state and the new one (up: ON_CREATE, ON_START, ON_RESUME; down: ON_PAUSE,
 * ON_STOP, ON_DESTROY), newest observers last on the way up and first on the way down.
 * Observers are adapted by lifecycle-common's Lifecycling. Used from the main thread.
 */
package androidx.lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final WeakReference<LifecycleOwner> owner;
    private final LinkedHashMap<Object, ObserverState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = new WeakReference<>(owner);
    }

    private static final class ObserverState {
        State state;
        final LifecycleEventObserver observer;

        ObserverState(State state, LifecycleEventObserver observer) {
            this.state = state;
            this.observer = observer;
        }
    }

    /** The event observer that receives an observer's events; u_2 adapts its own observer type. */
    protected LifecycleEventObserver adapt(Object observer) {
        return Lifecycling.lifecycleEventObserver(observer);
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        ObserverState entry = new ObserverState(state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED, adapt(observer));
        observers.put(observer, entry);
        LifecycleOwner current = owner.get();
        if (current == null) {
            return;
        }
        while (entry.state.compareTo(state) < 0 && observers.get(observer) == entry) {
            Event event = Event.upFrom(entry.state);
            entry.state = event.getTargetState();
            entry.observer.onStateChanged(current, event);
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void setCurrentState(State next) {
        if (state == next) {
            return;
        }
        if (state == State.INITIALIZED && next == State.DESTROYED) {
            throw new IllegalStateException("State must be at least CREATED to move to DESTROYED, but was INITIALIZED in component " + owner.get());
        }
        state = next;
        sync();
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    private void sync() {
        LifecycleOwner current = owner.get();
        if (current == null) {
            return;
        }
        ArrayList<Map.Entry<Object, ObserverState>> order = new ArrayList<>(observers.entrySet());
        // Down: newest observers first.
        for (int i = order.size() - 1; i >= 0; i--) {
            ObserverState entry = order.get(i).getValue();
            while (entry.state.compareTo(state) > 0 && observers.get(order.get(i).getKey()) == entry) {
                Event event = Event.downFrom(entry.state);
                entry.state = event.getTargetState();
                entry.observer.onStateChanged(current, event);
            }
        }
        // Up: oldest observers first.
        for (Map.Entry<Object, ObserverState> item : order) {
            ObserverState entry = item.getValue();
            while (entry.state.compareTo(state) < 0 && observers.get(item.getKey()) == entry) {
                Event event = Event.upFrom(entry.state);
                entry.state = event.getTargetState();
                entry.observer.onStateChanged(current, event);
            }
        }
    }
}
