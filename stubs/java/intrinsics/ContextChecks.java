/* Stands in for the named kotlin.jvm.internal.Intrinsics.areEqual used against an int. */
package intrinsics;

public final class ContextChecks {
    private ContextChecks() {
    }

    public static boolean equal(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
