/*
 * Stands in for okio's BufferedSource.inputStream() (renamed): an InputStream over the buffered
 * source, which ends where the source ends. kind is the merged library class's kind; 1 is this
 * stream.
 */
package buffers;

import java.io.IOException;
import java.io.InputStream;

public final class SourceStream extends InputStream {
    public final BufferedSource source;
    public final int kind;

    public SourceStream(BufferedSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public int read() throws IOException {
        if (!source.request(1)) {
            return -1;
        }
        return source.buffer.readByte() & 0xff;
    }

    @Override
    public int read(byte[] sink, int offset, int byteCount) throws IOException {
        java.util.Objects.checkFromIndexSize(offset, byteCount, sink.length);
        if (byteCount == 0) {
            return 0;
        }
        if (!source.request(1)) {
            return -1;
        }
        return source.buffer.read(sink, offset, byteCount);
    }

    @Override
    public int available() {
        return (int) Math.min(source.buffer.size(), Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        source.source.close();
    }
}
