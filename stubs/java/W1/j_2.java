/* Stands in for the obfuscated kotlin.jvm.internal.Intrinsics: equality and the null checks that
 * Kotlin-compiled code inserts. Each member hands on to kotlin.jvm.internal.Intrinsics. */
package W1;

import kotlin.jvm.internal.Intrinsics;

public final class j_2 {
    private j_2() {
    }

    /** Kotlin's == on references: both null, or first.equals(second). */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Throws a NullPointerException when a platform value asserted non-null is null. */
    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** Throws a NullPointerException naming the expression when a Java call returned null. */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Throws a NullPointerException naming the parameter when a non-null parameter is null. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Throws kotlin.UninitializedPropertyAccessException for a lateinit value read too early. */
    public static void j(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
