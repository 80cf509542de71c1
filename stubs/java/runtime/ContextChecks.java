/* Stands in for kotlin.jvm.internal.Intrinsics' expression-value check under a renamed class. */
package runtime;

import kotlin.jvm.internal.Intrinsics;

public final class ContextChecks {
    private ContextChecks() {
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
