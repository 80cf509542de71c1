/* Stands in for the obfuscated okhttp3.internal.connection.RealCall: one HTTP exchange for a
 * request. h is its timeout (h.g(duration, unit) bounds the whole call), f() executes it and
 * returns the response, e() cancels it. Hands on to java.net.HttpURLConnection. */
package r2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class i_2 {
    public final n2.q_2 client;
    public final B1.i_2.Request request;
    public final boolean forWebSocket;
    public final Timeout h = new Timeout();
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;

    public i_2(n2.q_2 client, B1.i_2.Request request, boolean forWebSocket) {
        this.client = client;
        this.request = request;
        this.forWebSocket = forWebSocket;
    }

    /** okio.Timeout of a call: g(duration, unit) sets the time the whole call may take. */
    public static final class Timeout {
        long millis;

        public Timeout g(long duration, TimeUnit unit) {
            if (duration < 0) {
                throw new IllegalArgumentException("timeout < 0: " + duration);
            }
            millis = unit.toMillis(duration);
            return this;
        }
    }

    /** execute(): sends the request and returns the response; IOException on failure or cancel. */
    public n2.t_2 f() throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        String url = request.url.replaceFirst("(?i)^ws:", "http:").replaceFirst("(?i)^wss:", "https:");
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        connection = http;
        int connectTimeout = client.connectTimeoutMillis;
        int readTimeout = client.readTimeoutMillis;
        if (h.millis > 0) {
            connectTimeout = connectTimeout == 0 ? (int) h.millis : (int) Math.min(connectTimeout, h.millis);
            readTimeout = (int) h.millis;
        }
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(readTimeout);
        http.setRequestMethod(request.method);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            http.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (request.body != null) {
                if (request.body.contentType != null) {
                    http.setRequestProperty("Content-Type", request.body.contentType.toString());
                }
                http.setDoOutput(true);
                http.setFixedLengthStreamingMode(request.body.bytes.length);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(request.body.bytes);
                }
            }
            int code = http.getResponseCode();
            if (canceled) {
                throw new IOException("Canceled");
            }
            InputStream stream = code >= 400 ? http.getErrorStream() : http.getInputStream();
            String type = http.getContentType();
            n2.v_2 body = null;
            if (stream != null) {
                body = new n2.v_2(new B2.k_2(stream), type == null ? null : n2.o_2.b(type));
            }
            return new n2.t_2(code, body, http::disconnect);
        } catch (IOException | RuntimeException error) {
            http.disconnect();
            if (canceled) {
                throw new IOException("Canceled", error);
            }
            throw error;
        }
    }

    /** cancel(): stops the exchange; a running execute fails with an IOException. */
    public void e() {
        canceled = true;
        HttpURLConnection http = connection;
        if (http != null) {
            http.disconnect();
        }
        A2.g_2 socket = webSocket;
        if (socket != null) {
            socket.cancel();
        }
    }

    private volatile A2.g_2 webSocket;

    /** Records the WebSocket this call belongs to, so cancel() drops it. */
    public void webSocketOpened(A2.g_2 socket) {
        webSocket = socket;
    }
}
