/*
 * Stands in for kotlin.Result.exceptionOrNull (renamed): the exception of a failed result, else
 * null. A failed result is outcome.Failure, or I1.j_2 where the code makes it under that name.
 */
package outcome;

public final class Outcome {
    private Outcome() {
    }

    public static Throwable exceptionOrNull(Object result) {
        if (result instanceof Failure) {
            return ((Failure) result).exception;
        }
        return result instanceof I1.j_2 ? ((I1.j_2) result).d : null;
    }
}
