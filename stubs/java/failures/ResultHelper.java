/* Stands in for kotlin's createFailure (renamed): a failed result holding the exception. */
package failures;

import outcome.Failure;

public final class ResultHelper {
    private ResultHelper() {
    }

    public static Object failure(Throwable exception) {
        return new Failure(exception);
    }
}
