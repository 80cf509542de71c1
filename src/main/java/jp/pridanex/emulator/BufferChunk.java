/*
 * Pairs a byte buffer with its index and its offset as a long.
 */
package jp.pridanex.emulator;

import java.nio.ByteBuffer;

public final class BufferChunk {
    public final long offset;
    public final ByteBuffer data;
    public final int index;

    public BufferChunk(int index, long offset, ByteBuffer data) {
        this.index = index;
        this.offset = offset;
        this.data = data;
    }
}
