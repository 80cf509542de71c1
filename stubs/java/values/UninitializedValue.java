/* Stands in for kotlin's UNINITIALIZED_VALUE type (renamed): the marker of a lazy value not computed yet. */
package values;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
