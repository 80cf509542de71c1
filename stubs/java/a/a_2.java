/* Stands in for the obfuscated kotlin.io.CloseableKt: closeFinally, which closes a resource after
 * a use block, adding a close failure to the block's own failure as suppressed. */
package a;

import java.io.Closeable;

public final class a_2 {
    private a_2() {
    }

    public static void j(Closeable closeable, Throwable cause) throws java.io.IOException {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
