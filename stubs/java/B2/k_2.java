/* Stands in for the obfuscated okio.BufferedSource over a response body stream: y(charset) reads
 * the rest as text; peek/skip serve the byte-order-mark check. */
package B2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class k_2 implements Closeable {
    private final BufferedInputStream in;

    public k_2(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    /** readString(charset): everything left, decoded. */
    public String y(Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset.name());
    }

    /** Up to count bytes from the start, left unread. */
    public byte[] peek(int count) throws IOException {
        in.mark(count);
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = in.read(bytes, read, count - read);
            if (n == -1) {
                break;
            }
            read += n;
        }
        in.reset();
        return read == count ? bytes : java.util.Arrays.copyOf(bytes, read);
    }

    public void skip(int count) throws IOException {
        long left = count;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() == -1) {
                    throw new java.io.EOFException();
                }
                n = 1;
            }
            left -= n;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
