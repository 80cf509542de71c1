/* Stands in for the shrunk androidx.lifecycle.Lifecycle.Event: the events between lifecycle states. */
package androidx.lifecycle;

public enum m_2 {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
}
