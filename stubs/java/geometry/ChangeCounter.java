/* Stands in for Compose's boxed Size value (renamed): width and height packed as two float bits in one long. */
package geometry;

public final class ChangeCounter {
    public final long packedValue;

    public ChangeCounter(long packedValue) {
        this.packedValue = packedValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChangeCounter && ((ChangeCounter) other).packedValue == packedValue;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(packedValue);
    }
}
