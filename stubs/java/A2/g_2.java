/* Stands in for the obfuscated okhttp3.internal.ws.RealWebSocket: one WebSocket of a client, the
 * listener hearing J on open, I for each text message, F when the peer starts closing, E once
 * closed and G on failure (with the handshake response when there was one). g(text) queues a text
 * message, b(code, reason) starts a graceful close, and g (the field) is its call, whose e()
 * cancels the socket at once. http/https URLs become ws/wss; pings go out every ping interval of
 * the client. Hands on to java.net.http's WebSocket. */
package A2;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class g_2 implements n2.y_2 {
    /** The call this socket was opened with. */
    public final r2.i_2 g;

    private final n2.q_2 client;
    private final B1.i_2.Request request;
    private final s1.u_2 listener;
    private final StringBuilder partial = new StringBuilder();
    private volatile WebSocket socket;
    private CompletableFuture<WebSocket> sending = null;
    private ScheduledExecutorService pinger;
    private boolean closeSent;
    private boolean peerClosed;
    private boolean finished;

    public g_2(n2.q_2 client, B1.i_2.Request request, s1.u_2 listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
        this.g = new r2.i_2(client, request, true);
        this.g.webSocketOpened(this);
    }

    public void connect() {
        URI uri = URI.create(request.url.replaceFirst("(?i)^http:", "ws:").replaceFirst("(?i)^https:", "wss:"));
        HttpClient.Builder http = HttpClient.newBuilder().executor(client.d.h());
        if (client.connectTimeoutMillis > 0) {
            http.connectTimeout(Duration.ofMillis(client.connectTimeoutMillis));
        }
        WebSocket.Builder builder = http.build().newWebSocketBuilder();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (client.connectTimeoutMillis > 0) {
            builder.connectTimeout(Duration.ofMillis(client.connectTimeoutMillis));
        }
        builder.buildAsync(uri, new Events()).whenComplete((ws, error) -> {
            if (error != null) {
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                n2.t_2 response = null;
                if (cause instanceof WebSocketHandshakeException) {
                    response = new n2.t_2(((WebSocketHandshakeException) cause).getResponse().statusCode(), null, null);
                }
                fail(response);
            }
        });
    }

    /** send(text): false once the socket is closing, closed or canceled. */
    public synchronized boolean g(String text) {
        WebSocket ws = socket;
        // Until the handshake completes this returns false, whereas OkHttp queues the message and
        // sends it once connected; nor is there OkHttp's 16 MiB queue limit, past which it refuses
        // the message and closes.
        if (ws == null || closeSent || finished) {
            return false;
        }
        sending = (sending == null ? CompletableFuture.completedFuture(ws) : sending)
                .thenCompose(w -> w.sendText(text, true))
                .exceptionally(error -> {
                    fail(null);
                    return null;
                });
        return true;
    }

    /** close(code, reason): starts a graceful close; false when one was already started. */
    public synchronized boolean b(int code, String reason) {
        WebSocket ws = socket;
        if (closeSent || finished) {
            return false;
        }
        closeSent = true;
        // Closing before the socket opens only sets the flag, and onOpen never sends the close,
        // unlike OkHttp, which queues the close frame and sends it once connected.
        if (ws == null) {
            return true;
        }
        sending = (sending == null ? CompletableFuture.completedFuture(ws) : sending)
                .thenCompose(w -> w.sendClose(code, reason))
                .whenComplete((w, error) -> {
                    if (error != null) {
                        fail(null);
                    } else {
                        closedIfBoth();
                    }
                });
        return true;
    }

    /** Drops the connection at once (the call's cancel). */
    public void cancel() {
        WebSocket ws = socket;
        if (ws != null) {
            ws.abort();
        }
        fail(null);
    }

    private synchronized void closedIfBoth() {
        if (closeSent && peerClosed && !finished) {
            finished = true;
            stopPings();
            WebSocket ws = socket;
            if (ws != null) {
                ws.abort();
            }
            listener.E(this);
        }
    }

    private void fail(n2.t_2 response) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            stopPings();
        }
        listener.G(this, response);
    }

    private synchronized void stopPings() {
        if (pinger != null) {
            pinger.shutdownNow();
            pinger = null;
        }
    }

    private final class Events implements WebSocket.Listener {
        @Override
        public void onOpen(WebSocket ws) {
            synchronized (g_2.this) {
                if (finished) {
                    ws.abort();
                    return;
                }
                socket = ws;
                if (client.pingIntervalMillis > 0) {
                    pinger = Executors.newSingleThreadScheduledExecutor(runnable -> {
                        Thread thread = new Thread(runnable, "OkHttp WebSocket ping");
                        thread.setDaemon(true);
                        return thread;
                    });
                    // A missing pong never fails the socket here, unlike OkHttp, which fails it
                    // when a ping goes unanswered before the next one is due.
                    pinger.scheduleAtFixedRate(() -> ws.sendPing(ByteBuffer.allocate(0)),
                            client.pingIntervalMillis, client.pingIntervalMillis, TimeUnit.MILLISECONDS);
                }
            }
            listener.J(g_2.this);
            ws.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            partial.append(data);
            if (last) {
                String text = partial.toString();
                partial.setLength(0);
                if (!finished) {
                    listener.I(g_2.this, text);
                }
            }
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            // Binary messages are dropped here, whereas OkHttp passes them to the listener as
            // bytes.
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            synchronized (g_2.this) {
                peerClosed = true;
            }
            if (!finished) {
                listener.F(g_2.this, statusCode, reason);
            }
            closedIfBoth();
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            fail(null);
        }
    }
}
