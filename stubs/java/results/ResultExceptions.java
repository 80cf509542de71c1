/* Stands in for kotlin.Result.exceptionOrNull (renamed): the exception of a failed result, else null. */
package results;

public final class ResultExceptions {
    private ResultExceptions() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return outcome.Outcome.exceptionOrNull(result);
    }
}
