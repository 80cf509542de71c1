/* Stands in for the shrunk androidx.lifecycle.Lifecycle.State: the states of a lifecycle, in order. */
package androidx.lifecycle;

public enum n_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
