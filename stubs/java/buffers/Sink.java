/* Stands in for okio's Sink (renamed): a stream of bytes written from a Buffer, with a Timeout. */
package buffers;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {
    /** Moves byteCount bytes from the head of source to this sink. */
    void write(Buffer source, long byteCount) throws IOException;

    Timeout timeout();
}
