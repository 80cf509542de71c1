/* Stands in for the obfuscated okhttp3.ResponseBody: f() is its source, b() its content type. */
package n2;

import java.io.Closeable;
import java.io.IOException;

public final class v_2 implements Closeable {
    private final B2.k_2 source;
    private final o_2 contentType;

    public v_2(B2.k_2 source, o_2 contentType) {
        this.source = source;
        this.contentType = contentType;
    }

    public B2.k_2 f() {
        return source;
    }

    public o_2 b() {
        return contentType;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
