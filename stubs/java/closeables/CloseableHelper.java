/* Stands in for kotlin.io's Closeable.closeFinally under a renamed class. */
package closeables;

import java.io.Closeable;

public final class CloseableHelper {
    private CloseableHelper() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
