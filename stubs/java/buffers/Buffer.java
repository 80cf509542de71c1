/* Stands in for okio's Buffer (renamed): a queue of bytes in memory, written at the tail and read at the head. */
package buffers;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Keeps the bytes in one array between head and tail, and write compacts or doubles that array
 * when the tail runs out of room.
 */
public final class Buffer {
    private byte[] data = new byte[8192];
    private int head;
    private int tail;

    public long size() {
        return tail - head;
    }

    public byte getByte(long index) {
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException("size=" + size() + " index=" + index);
        }
        return data[head + (int) index];
    }

    public byte readByte() throws EOFException {
        if (head == tail) {
            throw new EOFException();
        }
        return data[head++];
    }

    public byte[] readByteArray(long byteCount) throws EOFException {
        if (byteCount < 0 || byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount: " + byteCount);
        }
        if (size() < byteCount) {
            throw new EOFException();
        }
        byte[] result = Arrays.copyOfRange(data, head, head + (int) byteCount);
        head += (int) byteCount;
        return result;
    }

    /** Reads up to byteCount bytes into sink at offset; -1 when empty. */
    public int read(byte[] sink, int offset, int byteCount) {
        if (head == tail) {
            return -1;
        }
        int count = (int) Math.min(byteCount, size());
        System.arraycopy(data, head, sink, offset, count);
        head += count;
        return count;
    }

    public String readUtf8(long byteCount) throws EOFException {
        return new String(readByteArray(byteCount), StandardCharsets.UTF_8);
    }

    /**
     * Unlike okio, which drops what bytes it has before throwing, this skip throws EOFException
     * and leaves the buffer unchanged.
     */
    public void skip(long byteCount) throws EOFException {
        if (size() < byteCount) {
            throw new EOFException();
        }
        head += (int) byteCount;
    }

    /** Index of the first b in [from, to) of the buffered bytes, or -1. */
    public long indexOf(byte b, long from, long to) {
        long end = Math.min(to, size());
        for (long i = Math.max(0, from); i < end; i++) {
            if (data[head + (int) i] == b) {
                return i;
            }
        }
        return -1;
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        if (data.length - tail < byteCount) {
            int live = tail - head;
            byte[] next = live + byteCount <= data.length ? data : new byte[Math.max(data.length * 2, live + byteCount)];
            System.arraycopy(data, head, next, 0, live);
            data = next;
            head = 0;
            tail = live;
        }
        System.arraycopy(source, offset, data, tail, byteCount);
        tail += byteCount;
        return this;
    }

    @Override
    public String toString() {
        return "[size=" + size() + "]";
    }
}
