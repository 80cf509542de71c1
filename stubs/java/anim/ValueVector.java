/* Stands in for Compose's AnimationVector under a renamed package: a fixed number of float
 * components, read with get(i) and written with set(i, v). */
package anim;

public class ValueVector {
    private final float[] values;

    public ValueVector(int size) {
        values = new float[size];
    }

    public int size() {
        return values.length;
    }

    public float get(int index) {
        return values[index];
    }

    public void set(int index, float value) {
        values[index] = value;
    }
}
