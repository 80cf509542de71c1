/* Stands in for the obfuscated kotlin.Result companion functions on a boxed result value. */
package I1;

public final class k_2 {
    private k_2() {
    }

    /** Result.exceptionOrNull: the exception of a failure, null for a success. */
    public static Throwable a(Object result) {
        if (result instanceof j_2) {
            return ((j_2) result).d;
        }
        if (result instanceof kotlin.Result.Failure) {
            return ((kotlin.Result.Failure) result).exception;
        }
        return null;
    }
}
