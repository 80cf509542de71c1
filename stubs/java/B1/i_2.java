/* Stands in for the obfuscated okhttp3.Request.Builder: s(url), l(name, value) sets a header,
 * n(method, body), and c() builds the request (B1.i_2.Request; an http(s) or ws(s) URL). */
package B1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class i_2 {
    private String url;
    private String method = "GET";
    private N.w_2 body;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /** url(url). */
    public i_2 s(String url) {
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        if (!lower.startsWith("http:") && !lower.startsWith("https:") && !lower.startsWith("ws:") && !lower.startsWith("wss:")) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + url + "'");
        }
        this.url = url;
        return this;
    }

    /** header(name, value): replaces any header of that name. */
    public i_2 l(String name, String value) {
        headers.keySet().removeIf(existing -> existing.equalsIgnoreCase(name));
        headers.put(name, value);
        return this;
    }

    /** method(method, body). */
    public i_2 n(String method, N.w_2 body) {
        if (method.isEmpty()) {
            throw new IllegalArgumentException("method.isEmpty() == true");
        }
        boolean needsBody = method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
        if (needsBody && body == null) {
            throw new IllegalArgumentException("method " + method + " must have a request body.");
        }
        if (!needsBody && body != null && (method.equals("GET") || method.equals("HEAD"))) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        this.method = method;
        this.body = body;
        return this;
    }

    /** build(): the immutable request. */
    public Request c() {
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new Request(url, method, body, new LinkedHashMap<>(headers));
    }

    /** A built request: URL, method, body and headers. */
    public static class Request {
        public final String url;
        public final String method;
        public final N.w_2 body;
        public final Map<String, String> headers;

        protected Request(String url, String method, N.w_2 body, Map<String, String> headers) {
            this.url = url;
            this.method = method;
            this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
        }
    }
}
