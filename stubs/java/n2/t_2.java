/* Stands in for the obfuscated okhttp3.Response: the status code g and the body j (null when there
 * is none); closing it closes the body. */
package n2;

import java.io.Closeable;
import java.io.IOException;

public final class t_2 implements Closeable {
    public final int g;
    public final v_2 j;
    private final Runnable onClose;

    public t_2(int code, v_2 body, Runnable onClose) {
        this.g = code;
        this.j = body;
        this.onClose = onClose;
    }

    @Override
    public void close() {
        try {
            if (j != null) {
                j.close();
            }
        } catch (IOException ignored) {
            // The connection is released below either way.
        } finally {
            if (onClose != null) {
                onClose.run();
            }
        }
    }
}
