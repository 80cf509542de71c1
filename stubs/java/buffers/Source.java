/* Stands in for okio's Source (renamed): a stream of bytes read into a Buffer, with a Timeout. */
package buffers;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    /** Moves at least 1 and at most byteCount bytes into sink; -1 at the end of the stream. */
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
