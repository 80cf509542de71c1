/* Stands in for Compose's internal error helper under a renamed package: fail throws. */
package diag;

public final class Errors {
    private Errors() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
