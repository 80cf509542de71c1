/*
 * Stand-in for the account service that the app's CloudApi calls (api.pocket-console.example),
 * answering the POSTs that StandInServer hands it, with its folder ROOT/api.pocket-console.example:
 * - /auth/v1/token: signs in {email, password} when the file "users" there lists them (one user a
 *   line: EMAIL PASSWORD [USER_NAME], the name the player has until it claims one), giving
 *   {access_token, token_type, expires_in, expires_at, user{id, email}}; 401 for anyone else. The
 *   token is a JWT (sub = user id, email, exp) signed with a key kept in the file "secret", so it
 *   outlasts a restart; it expires after an hour.
 * - with a bearer token (401 without a valid one): /rest/v1/rpc/player_progress_sync keeps the
 *   player's played titles and unlocks as events in players/ID.json and answers with those that
 *   came since the caller's cursor; /rest/v1/rpc/netplay_claim_username gives the player a name no
 *   other listed player holds (a player has none, "", until one is listed or claimed);
 *   /functions/v1/compatibility-sessions keeps each report as compatibility/REPORT_ID.json
 *   (accepted, or duplicate when kept already).
 * - /rest/v1/rpc/compatibility_catalogue: the kept reports' ratings counted by title, 100 a page.
 * Every posted body is kept as posted/PATH/NNNN.json, so a try reads back what the app sent.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    static final String HOST = "api.pocket-console.example";
    static final long TOKEN_SECONDS = 3600;

    /** Answers a POST to the account host; dir is its folder. */
    static synchronized void serve(Path dir, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path posted = dir.resolve("posted").resolve(path.substring(1)).normalize();
        if (!posted.startsWith(dir.resolve("posted"))) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Files.createDirectories(posted);
        try (Stream<Path> kept = Files.list(posted)) {
            Files.writeString(posted.resolve(String.format(Locale.ROOT, "%04d.json", kept.count() + 1)), text);
        }
        Map<String, Object> reply;
        int code = 200;
        try {
            Map<String, Object> request = map(NetplayHub.Json.parse(text)), user;
            if (path.equals("/auth/v1/token")) {
                reply = signIn(dir, String.valueOf(request.get("email")), String.valueOf(request.get("password")));
                code = reply == null ? 401 : 200;
            } else if (path.equals("/rest/v1/rpc/compatibility_catalogue")) {
                reply = catalogue(dir, ((Number) request.get("page")).intValue());
            } else if (!List.of("/rest/v1/rpc/player_progress_sync", "/rest/v1/rpc/netplay_claim_username",
                    "/functions/v1/compatibility-sessions").contains(path)) {
                reply = null;
                code = 404;
            } else if ((user = user(dir, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) == null) {
                reply = null;
                code = 401;
            } else if (path.equals("/rest/v1/rpc/player_progress_sync")) {
                reply = progress(dir, user, request);
            } else if (path.equals("/rest/v1/rpc/netplay_claim_username")) {
                reply = claim(dir, user, String.valueOf(request.get("wanted")).trim());
            } else {
                reply = reports(dir, request);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = null;
            code = 400;
        }
        if (reply == null)
            reply = Map.of("error", code == 401 ? "invalid_grant" : code == 404 ? "not_found" : "bad_request");
        byte[] body = NetplayHub.Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The session of a listed user, or null. */
    static Map<String, Object> signIn(Path dir, String email, String password) throws IOException, GeneralSecurityException {
        for (String[] fields : users(dir)) {
            if (fields[0].equalsIgnoreCase(email) && fields[1].equals(password)) {
                String id = id(fields[0]);
                long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
                Map<String, Object> claims = new LinkedHashMap<>(Map.of("sub", id, "email", fields[0], "exp", expires));
                String token = base64(NetplayHub.Json.write(Map.of("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8))
                        + "." + base64(NetplayHub.Json.write(claims).getBytes(StandardCharsets.UTF_8));
                Map<String, Object> session = new LinkedHashMap<>();
                session.put("access_token", token + "." + base64(sign(dir, token)));
                session.put("token_type", "bearer");
                session.put("expires_in", TOKEN_SECONDS);
                session.put("expires_at", expires);
                session.put("user", Map.of("id", id, "email", fields[0]));
                return session;
            }
        }
        return null;
    }

    /** The lines of the file "users" that list a user: EMAIL PASSWORD [USER_NAME]. */
    static List<String[]> users(Path dir) throws IOException {
        Path users = dir.resolve("users");
        List<String[]> listed = new ArrayList<>();
        for (String line : Files.isRegularFile(users) ? Files.readAllLines(users) : List.<String>of()) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length >= 2)
                listed.add(fields);
        }
        return listed;
    }

    /** A user's id, from its e-mail address. */
    static String id(String email) {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The claims of a valid, unexpired bearer token, or null. */
    static Map<String, Object> user(Path dir, String authorization) throws IOException, GeneralSecurityException {
        String[] parts = authorization.startsWith("Bearer ") ? authorization.substring(7).split("\\.") : new String[0];
        if (parts.length != 3 || !MessageDigest.isEqual(base64(sign(dir, parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8)))
            return null;
        Map<String, Object> claims = map(NetplayHub.Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)));
        return ((Number) claims.get("exp")).longValue() > System.currentTimeMillis() / 1000 ? claims : null;
    }

    /**
     * Takes the caller's titles and unlocks as new events after the ones it has (p_cursor) and
     * answers with the events that came since, the acknowledged catalogs and the new cursor.
     */
    static Map<String, Object> progress(Path dir, Map<String, Object> user, Map<String, Object> request) throws IOException {
        Map<String, Object> player = player(dir, user);
        List<Object> log = list(player.get("log"));
        Map<String, Object> catalogs = map(player.get("catalogs"));
        int cursor = (int) Math.min(log.size(), ((Number) request.getOrDefault("p_cursor", 0L)).longValue());
        List<Object> events = new ArrayList<>(log.subList(cursor, log.size()));
        List<Object> accepted = new ArrayList<>();
        for (Object item : list(request.get("p_games"))) {
            Map<String, Object> game = map(item);
            String title = String.valueOf(game.get("titleId"));
            if (game.get("catalog") != null)
                catalogs.put(title, game.get("catalog"));
            accepted.add(Map.of("titleId", title, "catalogHash", game.get("catalog") != null
                    ? hash(NetplayHub.Json.write(game.get("catalog"))) : String.valueOf(game.get("catalogHash"))));
            log.add(Map.of("kind", "game", "titleId", title, "name", game.get("name"), "lastPlayed", game.get("lastPlayed")));
            for (Object unlock : list(game.get("unlocked")))
                for (Object entry : catalogs.get(title) == null ? List.of() : list(catalogs.get(title)))
                    if (map(entry).get("id").equals(map(unlock).get("id")))
                        log.add(Map.of("kind", "achievement", "titleId", title, "id", map(entry).get("id"),
                                "points", map(entry).get("points"), "name", map(entry).get("name"), "at", map(unlock).get("at")));
        }
        save(dir, user, player);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ok", true);
        reply.put("uid", user.get("sub"));
        reply.put("cursor", log.size());
        reply.put("accepted", accepted);
        reply.put("events", events);
        reply.put("username", player.get("username"));
        reply.put("avatar", "placeholder");
        reply.put("more", false);
        return reply;
    }

    /** Gives the player the wanted name unless another listed player holds it or it is no name. */
    static Map<String, Object> claim(Path dir, Map<String, Object> user, String wanted) throws IOException {
        for (String[] fields : users(dir))
            if (!fields[0].equalsIgnoreCase(String.valueOf(user.get("email")))
                    && wanted.equalsIgnoreCase(String.valueOf(player(dir, Map.of("email", fields[0], "sub", id(fields[0]))).get("username"))))
                return Map.of("ok", false, "error", "invalid_username");
        if (!wanted.matches("[A-Za-z0-9_]{3,16}"))
            return Map.of("ok", false, "error", "invalid_username");
        Map<String, Object> player = player(dir, user);
        player.put("username", wanted);
        save(dir, user, player);
        return Map.of("ok", true);
    }

    /** Keeps each report of the batch, answering accepted for new ones and duplicate for kept ones. */
    static Map<String, Object> reports(Path dir, Map<String, Object> batch) throws IOException {
        Path kept = dir.resolve("compatibility");
        Files.createDirectories(kept);
        List<Object> results = new ArrayList<>();
        for (Object item : list(batch.get("reports"))) {
            String id = String.valueOf(map(item).get("id"));
            Path file = kept.resolve(id.replaceAll("[^A-Za-z0-9-]", "_") + ".json");
            results.add(Map.of("reportId", id, "outcome", Files.exists(file) ? "duplicate" : "accepted"));
            if (!Files.exists(file))
                Files.writeString(file, NetplayHub.Json.write(item));
        }
        return Map.of("batchId", batch.get("batchId"), "results", results);
    }

    /** The kept reports' ratings counted by title id, the page's 100 rows and the total. */
    static Map<String, Object> catalogue(Path dir, int page) throws IOException {
        TreeMap<String, Map<String, Object>> counts = new TreeMap<>();
        Path kept = dir.resolve("compatibility");
        try (Stream<Path> files = Files.isDirectory(kept) ? Files.list(kept) : Stream.empty()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Map<String, Object> report = map(NetplayHub.Json.parse(Files.readString(file)));
                Object game = report.get("game");
                if (report.get("rating") instanceof String rating && game instanceof Map<?, ?> info)
                    counts.computeIfAbsent(String.valueOf(info.get("titleId")).toUpperCase(Locale.ROOT), key -> new TreeMap<>())
                            .merge(rating, 1L, (a, b) -> (Long) a + (Long) b);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> title : counts.entrySet())
            rows.add(Map.of("key", title.getKey(), "counts", title.getValue()));
        return Map.of("total", rows.size(), "rows", rows.subList(Math.min(rows.size(), page * 100), Math.min(rows.size(), page * 100 + 100)));
    }

    static Map<String, Object> player(Path dir, Map<String, Object> user) throws IOException {
        Path file = dir.resolve("players").resolve(user.get("sub") + ".json");
        if (Files.isRegularFile(file))
            return map(NetplayHub.Json.parse(Files.readString(file)));
        Map<String, Object> player = new LinkedHashMap<>();
        player.put("username", "");
        for (String[] fields : users(dir))
            if (fields.length == 3 && fields[0].equalsIgnoreCase(String.valueOf(user.get("email"))))
                player.put("username", fields[2]);
        player.put("log", new ArrayList<>());
        player.put("catalogs", new LinkedHashMap<>());
        return player;
    }

    static void save(Path dir, Map<String, Object> user, Map<String, Object> player) throws IOException {
        Files.createDirectories(dir.resolve("players"));
        Files.writeString(dir.resolve("players").resolve(user.get("sub") + ".json"), NetplayHub.Json.write(player));
    }

    /** HMAC-SHA256 of the text with the key in the file "secret", made on first use. */
    static byte[] sign(Path dir, String text) throws IOException, GeneralSecurityException {
        Path secret = dir.resolve("secret");
        if (!Files.isRegularFile(secret)) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            Files.createDirectories(dir);
            Files.writeString(secret, HexFormat.of().formatHex(key));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(HexFormat.of().parseHex(Files.readString(secret).trim()), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }
}
