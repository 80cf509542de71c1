/*
 * Stand-in for the netplay hub (netplay-hub.example), the game's lobby server: a WebSocket at
 * /v1/socket and the session renewal POST /v1/session, both with a bearer token, over TLS on its
 * own loopback address (the build maps netplay-hub.example there). Each client message
 * {id, action, payload} is answered with an ack {type: ack, id, ok[, error]}; hello ties the socket
 * to the player's instance. Rooms and their members (create, join, leave, ready, chat, kick) are
 * kept in memory; after hello and after every change each connected player gets a snapshot
 * {type: snapshot, state} of the lobby as it sees it. A room whose two or more members are all
 * ready and report all their peers connected starts, and plays 3 s later with a launch nonce.
 * signal_batch hands each signal to its target member as {type: signal, from, ...}. There is no
 * scripted player: the players are the apps that connect. A bearer token is taken when the account
 * stand-in (AccountServer, whose folder it is given) signed it and it has not expired (else 401);
 * the player is that account, under the user name the account service keeps for it; an account
 * without one is refused with 409 (profile_required) until it claims one there.
 * StandInServer starts it beside the web hosts.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class NetplayHub {
    static final int MAX_CAPACITY = 4;
    static final long SESSION_MILLIS = 3_600_000L;

    /** The account stand-in's folder, whose players and token key the hub reads. */
    final Path accounts;
    /** Players by the instance their hello named. */
    final Map<String, Player> players = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Map<String, Object>> lobbyMessages = new ArrayList<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "netplay hub timer");
        thread.setDaemon(true);
        return thread;
    });

    static final class Player {
        String instance, uid, name;
        Connection connection;
        List<Object> games = new ArrayList<>();
        Room room;
        Member member;
    }

    static final class Member {
        final String id = UUID.randomUUID().toString();
        Player player;
        boolean ready, connected;
    }

    static final class Room {
        final String id = UUID.randomUUID().toString();
        String name, gameName, titleId, password, visibility, nonce, owner;
        long gameVersion, generation = 1;
        int capacity;
        String phase = "waiting", readySince = "", launchNonce = "";
        final String wireKey = HexFormat.of().formatHex(random(32));
        final List<Member> members = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    NetplayHub(Path accounts) {
        this.accounts = accounts;
    }

    /** Listens on address:port with the stand-ins' certificate, each client on its own thread. */
    public static void start(SSLContext tls, String address, int port, Path accounts) throws IOException {
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(address));
        NetplayHub hub = new NetplayHub(accounts);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread client = new Thread(() -> hub.serve(socket), "netplay hub client");
                    client.setDaemon(true);
                    client.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "netplay hub");
        accept.start();
    }

    /** One HTTP request: the socket upgrade, the session renewal, or 404. */
    void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] lines = readHead(in).split("\r\n");
            String[] request = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0)
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
            String authorization = headers.getOrDefault("authorization", "");
            String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
            String path = request.length > 1 ? request[1] : "";
            if (path.equals("/v1/session") && request[0].equals("POST")) {
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                renew(out, token, body);
            } else if (path.equals("/v1/socket") && headers.containsKey("sec-websocket-key")) {
                String[] identity = identity(token);
                if (identity == null || identity[1].isEmpty()) {
                    respond(out, identity == null ? 401 : 409, "");
                    return;
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Connection connection = new Connection(out, token);
                try {
                    connection.read(in);
                } finally {
                    closed(connection);
                }
            } else {
                respond(out, 404, "");
            }
        } catch (Exception e) {
            // The client went away or sent what no client of the hub sends.
        }
    }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0)
                throw new IOException("closed");
            head.write(b);
            matched = (b == '\r' && matched % 2 == 0) || (b == '\n' && matched % 2 == 1) ? matched + 1 : b == '\r' ? 1 : 0;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    static void respond(OutputStream out, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** POST /v1/session {instance}: a new deadline for an instance connected under this token's player. */
    synchronized void renew(OutputStream out, String token, byte[] body) throws IOException {
        String[] identity = identity(token);
        if (identity == null) {
            respond(out, 401, "");
            return;
        }
        Object instance = ((Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8))).get("instance");
        Player player = players.get(instance);
        if (player == null || player.connection == null || !player.uid.equals(identity[0])) {
            respond(out, 409, "");
            return;
        }
        respond(out, 200, Json.write(Map.of("ok", true, "expires", System.currentTimeMillis() + SESSION_MILLIS)));
    }

    /** The account's id and user name for a valid token of the account stand-in, else null. */
    String[] identity(String token) {
        synchronized (AccountServer.class) {
            try {
                Map<String, Object> claims = AccountServer.user(accounts, "Bearer " + token);
                return claims == null ? null : new String[]{String.valueOf(claims.get("sub")),
                        String.valueOf(AccountServer.player(accounts, claims).get("username"))};
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                return null;
            }
        }
    }

    static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /** A player whose socket closed and who does not come back within 30 s leaves its room. */
    synchronized void closed(Connection connection) {
        Player player = connection.player;
        if (player == null || player.connection != connection)
            return;
        player.connection = null;
        timer.schedule(() -> {
            synchronized (this) {
                if (player.connection == null && player.room != null) {
                    remove(player.room, player.member);
                    publish();
                }
            }
        }, 30, TimeUnit.SECONDS);
    }

    /** One client message: acks it, and after a change sends every connected player its snapshot. */
    synchronized void handle(Connection connection, String text) throws IOException {
        Map<?, ?> message;
        try {
            message = (Map<?, ?>) Json.parse(text);
        } catch (RuntimeException e) {
            connection.close(1002, "invalid_message");
            return;
        }
        String action = String.valueOf(message.get("action"));
        Map<?, ?> payload = message.get("payload") instanceof Map ? (Map<?, ?>) message.get("payload") : Map.of();
        String error;
        try {
            error = act(connection, action, payload);
        } catch (RuntimeException e) {
            error = "invalid_request";
        }
        Map<String, Object> ack = new LinkedHashMap<>();
        ack.put("type", "ack");
        ack.put("id", message.get("id"));
        ack.put("ok", error == null);
        if (error != null)
            ack.put("error", error);
        connection.send(Json.write(ack));
        if (error == null && !action.equals("signal_batch"))
            publish();
    }

    /** Carries out one action; null when done, else the error code. */
    String act(Connection connection, String action, Map<?, ?> payload) {
        if (action.equals("hello")) {
            String[] identity = identity(connection.token);
            if (identity == null)
                return "login_required";
            Player player = players.computeIfAbsent(String.valueOf(payload.get("instance")), instance -> new Player());
            if (player.uid != null && !player.uid.equals(identity[0]))
                return "invalid_request";
            player.instance = String.valueOf(payload.get("instance"));
            player.uid = identity[0];
            player.name = identity[1];
            if (player.connection != null && player.connection != connection)
                player.connection.close(1000, "");
            player.connection = connection;
            connection.player = player;
            player.games = games(payload, player.games);
            return null;
        }
        Player player = connection.player;
        if (player == null)
            return "invalid_request";
        Room room = player.room;
        Member self = player.member;
        switch (action) {
            case "snapshot", "library" -> {
                String[] identity = identity(connection.token);
                if (identity == null)
                    return "login_required";
                player.name = identity[1];
                player.games = games(payload, player.games);
            }
            case "create" -> {
                if (room != null)
                    return room.nonce.equals(payload.get("nonce")) ? null : "already_in_room";
                int capacity = ((Number) payload.get("capacity")).intValue();
                if (capacity < 2 || capacity > MAX_CAPACITY)
                    return "invalid_request";
                if (!player.games.contains(payload.get("titleId")))
                    return "game_unavailable";
                room = new Room();
                room.nonce = String.valueOf(payload.get("nonce"));
                room.titleId = String.valueOf(payload.get("titleId"));
                room.gameName = String.valueOf(payload.get("gameName"));
                room.gameVersion = ((Number) payload.get("gameVersion")).longValue();
                String name = String.valueOf(payload.get("name")).trim();
                room.name = name.isEmpty() ? room.gameName : name;
                room.password = String.valueOf(payload.get("password") == null ? "" : payload.get("password"));
                room.visibility = "public";
                room.capacity = capacity;
                rooms.put(room.id, room);
                enter(player, room);
                room.owner = player.member.id;
            }
            case "join" -> {
                Room wanted = rooms.get(payload.get("room"));
                if (room != null)
                    return room == wanted ? null : "already_in_room";
                if (wanted == null)
                    return "closed";
                if (!wanted.titleId.equals(payload.get("titleId")) || !(payload.get("gameVersion") instanceof Number)
                        || ((Number) payload.get("gameVersion")).longValue() != wanted.gameVersion)
                    return "game_mismatch";
                if (!wanted.password.equals(payload.get("password") == null ? "" : payload.get("password")))
                    return "wrong_password";
                if (wanted.members.size() >= wanted.capacity || !wanted.phase.equals("waiting"))
                    return "room_full";
                enter(player, wanted);
            }
            case "leave" -> {
                if (room == null)
                    return "not_member";
                remove(room, self);
            }
            case "ready" -> {
                if (room == null)
                    return "not_member";
                self.ready = Boolean.TRUE.equals(payload.get("ready"));
                progress(room);
            }
            case "connection" -> {
                if (room == null)
                    return "not_member";
                if (String.valueOf(room.generation).equals(String.valueOf(payload.get("generation")))) {
                    List<?> peers = payload.get("peers") instanceof List ? (List<?>) payload.get("peers") : List.of();
                    boolean all = true;
                    for (Member member : room.members)
                        all &= member == self || peers.contains(member.id);
                    self.connected = all;
                    progress(room);
                }
            }
            case "chat" -> {
                String text = String.valueOf(payload.get("text")).trim();
                if (text.isEmpty() || text.length() > 400)
                    return "invalid_request";
                String scope = String.valueOf(payload.get("scope"));
                if (!scope.isEmpty() && (room == null || !room.id.equals(scope)))
                    return "not_member";
                List<Map<String, Object>> messages = scope.isEmpty() ? lobbyMessages : room.messages;
                messages.add(Map.of("name", player.name, "text", text));
                if (messages.size() > 100)
                    messages.remove(0);
            }
            case "kick" -> {
                if (room == null)
                    return "not_member";
                Member target = null;
                for (Member member : room.members)
                    if (member.id.equals(payload.get("target")) && member != self)
                        target = member;
                if (!room.owner.equals(self.id) || target == null || room.phase.equals("playing"))
                    return "invalid_request";
                remove(room, target);
                if (target.player.connection != null)
                    target.player.connection.send(Json.write(Map.of("type", "notice", "code", "kicked")));
            }
            case "signal_batch" -> {
                if (room == null)
                    return "not_member";
                for (Object item : (List<?>) payload.get("signals")) {
                    Map<?, ?> signal = (Map<?, ?>) item;
                    for (Member member : room.members) {
                        if (member != self && member.id.equals(signal.get("target")) && member.player.connection != null) {
                            Map<String, Object> relayed = new LinkedHashMap<>();
                            relayed.put("type", "signal");
                            relayed.put("generation", signal.get("generation"));
                            relayed.put("from", self.id);
                            relayed.put("kind", signal.get("kind"));
                            relayed.put("data", signal.get("data"));
                            member.player.connection.send(Json.write(relayed));
                        }
                    }
                }
            }
            default -> {
                return "unavailable";
            }
        }
        return null;
    }

    static List<Object> games(Map<?, ?> payload, List<Object> games) {
        return payload.get("games") instanceof List ? new ArrayList<>((List<?>) payload.get("games")) : games;
    }

    void enter(Player player, Room room) {
        Member member = new Member();
        member.player = player;
        room.members.add(member);
        player.room = room;
        player.member = member;
        changed(room);
    }

    void remove(Room room, Member member) {
        room.members.remove(member);
        member.player.room = null;
        member.player.member = null;
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
            return;
        }
        if (room.owner.equals(member.id))
            room.owner = room.members.get(0).id;
        changed(room);
    }

    /** The members changed: a new generation, whose peers connect afresh. */
    void changed(Room room) {
        room.generation++;
        for (Member member : room.members)
            member.connected = false;
        progress(room);
    }

    /** Starts a room whose members are all ready and connected, plays it 3 s later; falls back otherwise. */
    void progress(Room room) {
        boolean all = room.members.size() >= 2;
        for (Member member : room.members)
            all &= member.ready && member.connected;
        if (all && room.phase.equals("waiting")) {
            room.phase = "starting";
            room.readySince = Instant.now().toString();
            long generation = room.generation;
            // A snapshot each second of the countdown, the last one playing.
            for (int second = 1; second <= 3; second++) {
                boolean last = second == 3;
                timer.schedule(() -> {
                    synchronized (this) {
                        if (room.phase.equals("starting") && room.generation == generation && rooms.containsKey(room.id)) {
                            if (last) {
                                room.phase = "playing";
                                room.launchNonce = UUID.randomUUID().toString();
                            }
                            publish();
                        }
                    }
                }, second, TimeUnit.SECONDS);
            }
        } else if (room.members.size() < 2 || !all && room.phase.equals("starting")) {
            room.phase = "waiting";
            room.readySince = "";
            room.launchNonce = "";
        }
    }

    /** Sends every connected player its snapshot. */
    void publish() {
        for (Player player : players.values())
            if (player.connection != null)
                player.connection.send(Json.write(Map.of("type", "snapshot", "state", state(player))));
    }

    Map<String, Object> state(Player player) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("username", player.name);
        state.put("self", player.member == null ? "" : player.member.id);
        state.put("serverTime", Instant.now().toString());
        state.put("maxCapacity", MAX_CAPACITY);
        state.put("capabilities", Map.of("friendsRooms", false));
        List<Object> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", room.id);
            entry.put("name", room.name);
            entry.put("gameName", room.gameName);
            entry.put("host", owner(room).player.name);
            entry.put("players", room.members.size());
            entry.put("capacity", room.capacity);
            entry.put("private", !room.password.isEmpty());
            entry.put("visibility", room.visibility);
            entry.put("titleId", room.titleId);
            list.add(entry);
        }
        state.put("rooms", list);
        Room room = player.room;
        state.put("messages", room == null ? lobbyMessages : room.messages);
        state.put("friends", List.of());
        state.put("incoming", List.of());
        state.put("outgoing", List.of());
        state.put("invitations", List.of());
        if (room == null) {
            state.put("room", null);
            return state;
        }
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("id", room.id);
        current.put("name", room.name);
        current.put("gameName", room.gameName);
        current.put("titleId", room.titleId);
        current.put("gameVersion", room.gameVersion);
        current.put("visibility", room.visibility);
        current.put("phase", room.phase);
        current.put("readySince", room.readySince);
        current.put("launchNonce", room.launchNonce);
        current.put("generation", String.valueOf(room.generation));
        current.put("wireKey", room.wireKey);
        current.put("owner", room.owner);
        List<Object> members = new ArrayList<>();
        for (Member member : room.members)
            members.add(Map.of("id", member.id, "name", member.player.name, "uid", member.player.uid,
                    "ready", member.ready, "connected", member.connected));
        current.put("members", members);
        state.put("room", current);
        return state;
    }

    static Member owner(Room room) {
        for (Member member : room.members)
            if (member.id.equals(room.owner))
                return member;
        return room.members.get(0);
    }

    /** One upgraded socket: reads the client's frames and sends text frames. */
    final class Connection {
        final OutputStream out;
        final String token;
        Player player;

        Connection(OutputStream out, String token) {
            this.out = out;
            this.token = token;
        }

        void read(InputStream in) throws IOException {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while (true) {
                int first = in.read(), second = in.read();
                if (first < 0 || second < 0)
                    return;
                long length = second & 0x7f;
                if (length == 126)
                    length = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                else if (length == 127)
                    length = java.nio.ByteBuffer.wrap(in.readNBytes(8)).getLong();
                byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) length);
                for (int i = 0; mask != null && i < data.length; i++)
                    data[i] ^= mask[i % 4];
                int opcode = first & 0x0f;
                if (opcode == 8) {
                    frame(8, data);
                    return;
                } else if (opcode == 9) {
                    frame(10, data);
                } else if (opcode == 1 || opcode == 0) {
                    text.write(data);
                    if ((first & 0x80) != 0) {
                        String message = text.toString(StandardCharsets.UTF_8);
                        text.reset();
                        handle(this, message);
                    }
                }
            }
        }

        void send(String text) {
            try {
                frame(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The reading side sees the socket go and forgets the connection.
            }
        }

        void close(int code, String reason) {
            byte[] text = reason.getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[2 + text.length];
            data[0] = (byte) (code >> 8);
            data[1] = (byte) code;
            System.arraycopy(text, 0, data, 2, text.length);
            try {
                frame(8, data);
            } catch (IOException e) {
                // Already gone.
            }
        }

        synchronized void frame(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (data.length < 126) {
                frame.write(data.length);
            } else if (data.length < 65536) {
                frame.write(126);
                frame.write(data.length >> 8);
                frame.write(data.length);
            } else {
                frame.write(127);
                frame.write(java.nio.ByteBuffer.allocate(8).putLong(data.length).array());
            }
            frame.write(data);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    /** The JSON the hub reads and writes: objects as maps, arrays as lists, numbers as Long or Double. */
    static final class Json {
        final String text;
        int at;

        Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length())
                throw new IllegalArgumentException("trailing text");
            return value;
        }

        void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at)))
                at++;
        }

        Object value() {
            space();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                while (true) {
                    space();
                    String key = (String) value();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (text.charAt(at++) == '}')
                        return map;
                    if (text.charAt(at - 1) != ',')
                        throw new IllegalArgumentException("expected ,");
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (text.charAt(at++) == ']')
                        return list;
                    if (text.charAt(at - 1) != ',')
                        throw new IllegalArgumentException("expected ,");
                }
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                at++;
                while (true) {
                    char d = text.charAt(at++);
                    if (d == '"')
                        return out.toString();
                    if (d != '\\') {
                        out.append(d);
                        continue;
                    }
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n' -> out.append('\n');
                        case 't' -> out.append('\t');
                        case 'r' -> out.append('\r');
                        case 'b' -> out.append('\b');
                        case 'f' -> out.append('\f');
                        case 'u' -> {
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                            at += 4;
                        }
                        default -> out.append(e);
                    }
                }
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0)
                at++;
            String number = text.substring(start, at);
            if (number.isEmpty())
                throw new IllegalArgumentException("unexpected " + c);
            return number.contains(".") || number.contains("e") || number.contains("E") ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
        }

        void expect(char c) {
            if (text.charAt(at++) != c)
                throw new IllegalArgumentException("expected " + c);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(out, value);
            return out.toString();
        }

        static void write(StringBuilder out, Object value) {
            if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first)
                        out.append(',');
                    first = false;
                    write(out, String.valueOf(entry.getKey()));
                    out.append(':');
                    write(out, entry.getValue());
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    if (i > 0)
                        out.append(',');
                    write(out, ((List<?>) value).get(i));
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\')
                        out.append('\\').append(c);
                    else if (c < 0x20)
                        out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    else
                        out.append(c);
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
