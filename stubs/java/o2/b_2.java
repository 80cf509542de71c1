/* Stands in for the obfuscated okhttp3.internal.Util (_UtilJvmKt): checkDuration (b),
 * closeQuietly for sockets (e) and readBomAsCharset (t). */
package o2;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public final class b_2 {
    private b_2() {
    }

    /** The duration in milliseconds as an int; IllegalArgumentException when negative, too large or
     * rounding a non-zero duration to 0. */
    public static int b(String name, long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalStateException(name + " < 0");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " too large.");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException(name + " too small.");
        }
        return (int) millis;
    }

    /** Closes the socket, ignoring failures other than errors. */
    public static void e(Socket socket) {
        try {
            socket.close();
        } catch (IOException | RuntimeException ignored) {
            // Closing quietly: the socket is being dropped either way.
        }
    }

    /** The charset a byte-order mark at the start of the source names, consuming the mark; the
     * default when there is none. */
    public static Charset t(B2.k_2 source, Charset defaultCharset) throws IOException {
        byte[] start = source.peek(4);
        if (start.length >= 3 && (start[0] & 0xff) == 0xef && (start[1] & 0xff) == 0xbb && (start[2] & 0xff) == 0xbf) {
            source.skip(3);
            return StandardCharsets.UTF_8;
        }
        if (start.length >= 4 && start[0] == 0 && start[1] == 0 && (start[2] & 0xff) == 0xfe && (start[3] & 0xff) == 0xff) {
            source.skip(4);
            return Charset.forName("UTF-32BE");
        }
        if (start.length >= 4 && (start[0] & 0xff) == 0xff && (start[1] & 0xff) == 0xfe && start[2] == 0 && start[3] == 0) {
            source.skip(4);
            return Charset.forName("UTF-32LE");
        }
        if (start.length >= 2 && (start[0] & 0xff) == 0xfe && (start[1] & 0xff) == 0xff) {
            source.skip(2);
            return StandardCharsets.UTF_16BE;
        }
        if (start.length >= 2 && (start[0] & 0xff) == 0xff && (start[1] & 0xff) == 0xfe) {
            source.skip(2);
            return StandardCharsets.UTF_16LE;
        }
        return defaultCharset;
    }
}
