/*
 * Stands in for kotlin's AutoCloseable.closeFinally under a renamed class: closes, adding a close
 * failure to the pending one as suppressed.
 */
package support;

public final class ListUtil {
    private ListUtil() {
    }

    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(resource, cause);
    }
}
