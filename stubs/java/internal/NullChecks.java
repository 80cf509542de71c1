/* Stands in for kotlin.jvm.internal.Intrinsics' lateinit check under a renamed class. */
package internal;

public final class NullChecks {
    private NullChecks() {
    }

    /** Always throws UninitializedPropertyAccessException for the named lateinit property. */
    public static void throwUninitialized(String propertyName) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
