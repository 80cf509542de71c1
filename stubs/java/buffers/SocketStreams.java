/*
 * Stands in for okio's Okio.source/sink(Socket) and buffer(Sink) (renamed). Reads wait at most
 * the source's timeout (and never past its deadline) through the socket's read timeout; a write
 * that runs past the sink's timeout or deadline has its socket closed by a watchdog thread and
 * fails with SocketTimeoutException, as okio's AsyncTimeout does.
 */
package buffers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SocketStreams {
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Okio Watchdog");
        thread.setDaemon(true);
        return thread;
    });

    private SocketStreams() {
    }

    public static Source source(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        Timeout timeout = new Timeout();
        return new Source() {
            private final byte[] chunk = new byte[8192];

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long waitNanos;
                try {
                    waitNanos = timeout.nextWaitNanos();
                } catch (InterruptedIOException e) {
                    throw new SocketTimeoutException("timeout");
                }
                // Each read sets the socket's own read timeout, and sets it back to 0 (no limit)
                // when the timeout has none. Okio's socket source never changes the socket's read
                // timeout.
                socket.setSoTimeout(waitNanos == 0 ? 0 : (int) Math.max(1, TimeUnit.NANOSECONDS.toMillis(waitNanos)));
                // When a read runs out of time here, it throws SocketTimeoutException and leaves
                // the socket open. Okio's AsyncTimeout closes the socket when a read times out.
                int read = in.read(chunk, 0, (int) Math.min(chunk.length, byteCount));
                if (read == -1) {
                    return -1;
                }
                sink.write(chunk, 0, read);
                return read;
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        };
    }

    public static Sink sink(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        Timeout timeout = new Timeout();
        return new Sink() {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                byte[] bytes = source.readByteArray(byteCount);
                guarded(() -> out.write(bytes));
            }

            @Override
            public void flush() throws IOException {
                guarded(out::flush);
            }

            private void guarded(IoAction action) throws IOException {
                long waitNanos;
                try {
                    waitNanos = timeout.nextWaitNanos();
                } catch (InterruptedIOException e) {
                    throw new SocketTimeoutException("timeout");
                }
                AtomicBoolean timedOut = new AtomicBoolean();
                ScheduledFuture<?> watchdog = waitNanos == 0 ? null : WATCHDOG.schedule(() -> {
                    timedOut.set(true);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }, waitNanos, TimeUnit.NANOSECONDS);
                try {
                    action.run();
                } catch (IOException e) {
                    if (timedOut.get()) {
                        SocketTimeoutException timeoutException = new SocketTimeoutException("timeout");
                        timeoutException.initCause(e);
                        throw timeoutException;
                    }
                    throw e;
                } finally {
                    if (watchdog != null) {
                        watchdog.cancel(false);
                    }
                }
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        };
    }

    public static BufferedSink buffer(Sink sink) {
        return new BufferedSink(sink);
    }

    private interface IoAction {
        void run() throws IOException;
    }
}
