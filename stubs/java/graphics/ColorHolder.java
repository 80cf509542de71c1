/* Stands in for a Compose colour holder under a renamed package: value is a packed colour. */
package graphics;

public final class ColorHolder {
    public final long value;

    public ColorHolder(long value) {
        this.value = value;
    }
}
