/* Stands in for the shrunk androidx.lifecycle.Observer: f(value) gets each value a LiveData takes. */
package androidx.lifecycle;

public interface D_2 {
    void f(Object value);
}
