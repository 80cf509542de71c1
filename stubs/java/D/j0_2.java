/* Stands in for the obfuscated androidx.compose.runtime.MutableIntState
 * (ParcelableSnapshotMutableIntState): an int state, g() reads it and h(value) writes it. The
 * value is shared safely between threads. */
package D;

public class j0_2 implements l0_2<Integer> {
    private volatile int value;

    public j0_2(int value) {
        this.value = value;
    }

    public int g() {
        q_2.read(this);
        return value;
    }

    public void h(int value) {
        boolean changed = this.value != value;
        this.value = value;
        if (changed) {
            q_2.write(this);
        }
    }

    @Override
    public Integer getValue() {
        return Integer.valueOf(value);
    }

    @Override
    public void setValue(Integer value) {
        h(value.intValue());
    }

    @Override
    public String toString() {
        return "MutableIntState(value=" + value + ")@" + Integer.toHexString(hashCode());
    }
}
