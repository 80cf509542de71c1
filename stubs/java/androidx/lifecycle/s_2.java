/* Stands in for the shrunk androidx.lifecycle.LifecycleOwner: a LifecycleOwner under that name. */
package androidx.lifecycle;

public interface s_2 extends LifecycleOwner {
}
