/* Stands in for kotlin's UNINITIALIZED_VALUE object (renamed): the single uninitialized marker. */
package runtime;

import values.UninitializedValue;

public final class UninitializedMarker {
    public static final UninitializedValue INSTANCE = UninitializedValue.INSTANCE;

    private UninitializedMarker() {
    }
}
