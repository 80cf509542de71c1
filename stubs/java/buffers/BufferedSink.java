/* Stands in for okio's buffered sink (renamed): writes collect in a buffer and go to sink on flush. */
package buffers;

import java.io.IOException;

public final class BufferedSink {
    public final Sink sink;
    public final Buffer buffer = new Buffer();

    public BufferedSink(Sink sink) {
        this.sink = sink;
    }

    public BufferedSink write(byte[] source) {
        buffer.write(source, 0, source.length);
        return this;
    }

    public void flush() throws IOException {
        long size = buffer.size();
        if (size > 0) {
            sink.write(buffer, size);
        }
        sink.flush();
    }
}
