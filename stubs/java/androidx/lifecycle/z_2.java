/*
 * Stands in for the shrunk androidx.lifecycle.LiveData: a value that observers are told about on
 * the main thread. c(observer) observes forever (the observer gets the current value at once if
 * there is one), g(observer) removes it. Values set from other threads are posted to the main
 * thread.
 */
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class z_2 {
    private static final Object NOT_SET = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<D_2, Integer> observers = new LinkedHashMap<>();
    private Object value = NOT_SET;
    private int version;

    /** observeForever. */
    public void c(D_2 observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, -1);
        if (value != NOT_SET) {
            dispatch(observer);
        }
    }

    /** removeObserver. */
    public void g(D_2 observer) {
        observers.remove(observer);
    }

    public Object getValue() {
        return value == NOT_SET ? null : value;
    }

    /** setValue on the main thread, postValue from any other thread. */
    protected void setValue(Object next) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> setValue(next));
            return;
        }
        value = next;
        version++;
        for (D_2 observer : new ArrayList<>(observers.keySet())) {
            dispatch(observer);
        }
    }

    private void dispatch(D_2 observer) {
        Integer seen = observers.get(observer);
        if (seen == null || seen == version) {
            return;
        }
        observers.put(observer, version);
        observer.f(value);
    }
}
