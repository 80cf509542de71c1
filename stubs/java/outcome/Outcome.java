/* Stands in for kotlin.Result.exceptionOrNull (renamed): the exception of a failed result, else null. */
package outcome;

public final class Outcome {
    private Outcome() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
