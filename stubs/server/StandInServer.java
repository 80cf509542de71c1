/*
 * Stand-in for the web hosts that the app's code names (its update, download and account hosts,
 * GitHub's API, archive and raw-file hosts, the artwork databases): a static HTTPS host on this
 * machine. The build maps those host names to 127.0.0.1 for the app (a hosts file) and trusts the
 * certificate it made for them. A GET or HEAD of https://HOST/PATH answers with the file
 * ROOT/HOST/PATH (200 with its length and an ETag, 304 when If-None-Match names that ETag), and
 * 404 when there is no such file. It serves whatever files are put there and invents none. POSTs
 * to the account host go to AccountServer (its folder ROOT/api.pocket-console.example); other
 * POSTs get 405.
 *
 * java -cp CLASSES StandInServer ROOT KEYSTORE PASSWORD [PORT]   (port 443 by default; the build
 * compiles stubs/server into target/stand-in/classes)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(root, exchange);
            }
        });
        server.start();
        NetplayHub.start(tls, "127.0.0.2", port, root.resolve(AccountServer.HOST));
        System.out.println("stand-in server on https://127.0.0.1:" + port + " serving " + root);
    }

    static void serve(Path root, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        if (method.equals("POST") && host.equals(AccountServer.HOST)) {
            AccountServer.serve(root.resolve(host), exchange);
            return;
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Path file = root.resolve(host).resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root.resolve(host)) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String etag;
        try {
            etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body), 0, 16) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("ETag", etag);
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
