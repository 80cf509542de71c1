/*
 * Stands in for okio's buffered source (renamed): reads ahead from source into buffer.
 * readLine(limit) is okio's readUtf8LineStrict: a line ended by "\n" or "\r\n" of at most limit
 * bytes before its end, else EOFException.
 */
package buffers;

import java.io.EOFException;
import java.io.IOException;

public final class BufferedSource {
    public final Source source;
    public final Buffer buffer = new Buffer();

    public BufferedSource(Source source) {
        this.source = source;
    }

    /** True once at least byteCount bytes are buffered, false if the stream ends first. */
    public boolean request(long byteCount) throws IOException {
        while (buffer.size() < byteCount) {
            if (source.read(buffer, 8192) == -1) {
                return false;
            }
        }
        return true;
    }

    public void require(long byteCount) throws IOException {
        if (!request(byteCount)) {
            throw new EOFException();
        }
    }

    public byte readByte() throws IOException {
        require(1);
        return buffer.readByte();
    }

    public String readLine(long limit) throws IOException {
        if (limit < 0) {
            throw new IllegalArgumentException("limit < 0: " + limit);
        }
        long scanLength = limit == Long.MAX_VALUE ? Long.MAX_VALUE : limit + 1;
        long newline = -1;
        long searched = 0;
        while (true) {
            newline = buffer.indexOf((byte) '\n', searched, scanLength);
            if (newline != -1 || buffer.size() >= scanLength) {
                break;
            }
            searched = buffer.size();
            if (source.read(buffer, 8192) == -1) {
                break;
            }
        }
        if (newline != -1) {
            return readLineOf(newline);
        }
        if (scanLength < Long.MAX_VALUE && request(scanLength) && buffer.getByte(scanLength - 1) == '\r'
                && request(scanLength + 1) && buffer.getByte(scanLength) == '\n') {
            return readLineOf(scanLength);
        }
        throw new EOFException("\\n not found: limit=" + Math.min(buffer.size(), limit));
    }

    private String readLineOf(long newline) throws IOException {
        if (newline > 0 && buffer.getByte(newline - 1) == '\r') {
            String line = buffer.readUtf8(newline - 1);
            buffer.skip(2);
            return line;
        }
        String line = buffer.readUtf8(newline);
        buffer.skip(1);
        return line;
    }
}
