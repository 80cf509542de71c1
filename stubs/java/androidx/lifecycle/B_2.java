/* Stands in for the shrunk androidx.lifecycle.MutableLiveData: a LiveData whose owner sets the value. */
package androidx.lifecycle;

public class B_2 extends z_2 {
    @Override
    public void setValue(Object next) {
        super.setValue(next);
    }
}
