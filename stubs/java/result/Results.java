/* Stands in for kotlin's createFailure (renamed): a failed result holding the exception. */
package result;

import outcome.Failure;

public final class Results {
    private Results() {
    }

    public static Object failure(Throwable exception) {
        return new Failure(exception);
    }
}
