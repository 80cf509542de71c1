/*
 * Stands in for the shrunk androidx.lifecycle.LifecycleRegistry: LifecycleRegistry under the
 * shrunk names the code uses: c the current state, a(observer) adds, f(observer) removes,
 * g(state) sets the state. q_2 observers get the shrunk event and owner types.
 */
package androidx.lifecycle;

public class u_2 extends LifecycleRegistry {
    public n_2 c = n_2.INITIALIZED;
    private final s_2 owner;

    public u_2(s_2 owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    protected LifecycleEventObserver adapt(Object observer) {
        if (observer instanceof q_2) {
            q_2 shrunk = (q_2) observer;
            return (source, event) -> shrunk.f(owner, m_2.valueOf(event.name()));
        }
        return super.adapt(observer);
    }

    @Override
    public void setCurrentState(State next) {
        // c is what observers read while they are told of the change, so it moves first.
        n_2 previous = c;
        c = n_2.valueOf(next.name());
        try {
            super.setCurrentState(next);
        } catch (IllegalStateException e) {
            c = previous;
            throw e;
        }
    }

    /** addObserver. */
    public void a(LifecycleObserver observer) {
        addObserver(observer);
    }

    /** removeObserver. */
    public void f(LifecycleObserver observer) {
        removeObserver(observer);
    }

    /** setCurrentState. */
    public void g(n_2 next) {
        setCurrentState(State.valueOf(next.name()));
    }

    public void g(State next) {
        setCurrentState(next);
    }
}
