/* Stands in for Compose's precondition helper under a renamed package: fail throws. */
package graphics;

public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
