/* Stands in for the obfuscated androidx.compose.runtime.MutableFloatState
 * (ParcelableSnapshotMutableFloatState): g() reads the float, h(value) writes it; writes make
 * the compositions that read it run again. */
package D;

public final class i0_2 implements l0_2<Float> {
    private volatile float value;

    public i0_2(float value) {
        this.value = value;
    }

    public float g() {
        q_2.read(this);
        return value;
    }

    public void h(float value) {
        if (this.value != value) {
            this.value = value;
            q_2.write(this);
        }
    }

    @Override
    public Float getValue() {
        return g();
    }

    @Override
    public void setValue(Float value) {
        h(value);
    }
}
