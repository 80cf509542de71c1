/* Stands in for kotlin's createFailure (renamed): a failed result holding the exception. */
package results;

import outcome.Failure;

public final class ResultFactory {
    private ResultFactory() {
    }

    public static Object failure(Throwable exception) {
        return new Failure(exception);
    }
}
