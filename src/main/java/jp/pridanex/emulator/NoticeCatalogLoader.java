/*
 * Small helpers chosen by kind, most of them only handed around as tokens by their holders
 * (1 the announcement gate, 2 the library storage's spare slot, 3 the community catalogue's
 * client, 4 and 5 the content deleter's native gate and mutex, 6 the directory watcher's title
 * reader, 11 the recommended-settings fetcher). Kind 7 is the progress sink of a background folder
 * scan, which shows no progress; kind 13 resets a stored temperature-source choice (deletes the
 * file under the caller's lock). fetchCatalog downloads a catalogue file over HTTPS.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.HttpsURLConnection;

public final class NoticeCatalogLoader implements NetplayMessageSink, AtomicFileReader {
    public final int kind;

    public NoticeCatalogLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final void deliver(long value, String peerId) {
        // Kind 7: the watcher scans in the background and has nothing to show progress on.
    }

    @Override
    public final Object read(AtomicFile file) throws IOException {
        if (kind != 13) throw new IllegalStateException("No file step for kind " + kind);
        file.delete();
        return null;
    }

    /**
     * GETs url (HTTPS only, no redirects), conditional on etag when it is not empty. Returns the
     * status code, the body (at most maxBytes; empty unless 200) and the reply's ETag.
     */
    public static TaggedBytes fetchCatalog(int maxBytes, String url, String etag) throws IOException, URISyntaxException {
        if (!"https".equals(new URI(url).getScheme())) throw new IOException("Catalog address must use HTTPS");
        HttpsURLConnection connection = (HttpsURLConnection) new URI(url).toURL().openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            if (etag != null && !etag.isEmpty()) connection.setRequestProperty("If-None-Match", etag);
            int code = connection.getResponseCode();
            String replyTag = connection.getHeaderField("ETag");
            byte[] body = new byte[0];
            if (code == HttpURLConnection.HTTP_OK) {
                if (connection.getContentLengthLong() > maxBytes) throw new IOException("Catalog too large");
                try (InputStream input = connection.getInputStream()) {
                    body = AppStorage.readStreamLimited(input, maxBytes);
                }
            }
            return new TaggedBytes(code, body, replyTag == null ? "" : replyTag, 1);
        } finally {
            connection.disconnect();
        }
    }
}
