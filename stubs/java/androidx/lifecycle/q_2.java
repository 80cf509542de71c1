/* Stands in for the shrunk androidx.lifecycle.LifecycleEventObserver: f(owner, event) on each event. */
package androidx.lifecycle;

public interface q_2 extends LifecycleObserver {
    void f(s_2 source, m_2 event);
}
