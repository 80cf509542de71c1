/*
 * Stand-in for the companion app: a phone that acts as a controller for the app's remote
 * controller host (jp.pridanex.emulator.RemoteHost), speaking the wire format that
 * app.remote.tls.RemoteWire defines. It connects over TLS (with a certificate of its own) to the
 * host's port on this machine, retrying until the host listens, answers the host's challenge with
 * a hello signed by its own EC identity, waits while the host user pairs it, reads SessionStart,
 * then streams its pad state as 88-byte AES-GCM datagrams to the UDP port that SessionStart names
 * (50 a second, so the host never finds it stale). It prints what the host sends: SessionStart,
 * SlotChanged, Rumble, Pong and Close (after Close it exits). Its keys are made with keytool in a
 * temporary folder on each run, so each run is a new device unless --id names the same client id
 * and --keys the same folder.
 *
 * java RemoteCompanion.java [--host ADDRESS] [--port PORT] [--name NAME] [--id UUID] [--keys DIR] [--bad-signature]
 *   (host 127.0.0.1, port 47360 by default; --bad-signature signs another challenge than the host's)
 *
 * Each line on standard input sets the whole pad: button names (a b x y lb rb start back ls rs up
 * down left right guide), axes as lt=0..255 rt=.. lx=-32768..32767 ly=.. rx=.. ry=.., menu (host
 * menu requested); an empty line or "none" is a neutral pad. "ping" sends a Ping, "quit" a Close.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RemoteCompanion {
    // Frame type codes (app.remote.tls.SessionMessageType).
    static final int CHALLENGE = 1, HELLO = 2, SESSION_START = 3, SLOT_CHANGED = 5, RUMBLE = 6, PING = 7, PONG = 8, CLOSE = 9;
    static final Map<String, Integer> BUTTONS = Map.ofEntries(Map.entry("up", 0x1), Map.entry("down", 0x2),
            Map.entry("left", 0x4), Map.entry("right", 0x8), Map.entry("start", 0x10), Map.entry("back", 0x20),
            Map.entry("ls", 0x40), Map.entry("rs", 0x80), Map.entry("lb", 0x100), Map.entry("rb", 0x200),
            Map.entry("guide", 0x400), Map.entry("a", 0x1000), Map.entry("b", 0x2000), Map.entry("x", 0x4000),
            Map.entry("y", 0x8000));
    static final SecureRandom random = new SecureRandom();
    static final char[] PASSWORD = "companion".toCharArray();

    static OutputStream out;
    static long frameSequence;
    /** The pad now held: buttons, lt, rt, lx, ly, rx, ry, menu flag. */
    static volatile int[] pad = new int[8];

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", name = "Stand-in Companion";
        int port = 47360;
        UUID id = UUID.randomUUID();
        File keys = null;
        boolean badSignature = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host" -> host = args[++i];
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--name" -> name = args[++i];
                case "--id" -> id = UUID.fromString(args[++i]);
                case "--keys" -> keys = new File(args[++i]);
                case "--bad-signature" -> badSignature = true;
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (keys == null) keys = Files.createTempDirectory("companion").toFile();
        keys.mkdirs();
        KeyStore identity = keys(keys, "identity"), transport = keys(keys, "transport");
        X509Certificate certificate = (X509Certificate) identity.getCertificate("identity");
        X509Certificate transportCertificate = (X509Certificate) transport.getCertificate("transport");

        // The host's certificate is its own self-signed one; the hello, not TLS, carries trust.
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(transport, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLSv1.3");
        tls.init(managers.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        System.out.println("companion " + name + " (" + id + ") connecting to " + host + ":" + port);
        SSLSocket socket = connect(tls, host, port);
        socket.startHandshake();
        System.out.println("TLS: host certificate " + hex(sha256(socket.getSession().getPeerCertificates()[0].getEncoded())));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        new Thread(RemoteCompanion::readInput, "stdin").start();

        // Challenge, then the hello signed over it.
        byte[] challenge = readFrame(in, CHALLENGE);
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] fields = ByteBuffer.allocate(2 + 16 + 96 + nameBytes.length).put((byte) 1).put((byte) 1)
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .put(sha256(certificate.getEncoded())).put(sha256(transportCertificate.getEncoded())).put(nonce)
                .put(nameBytes).array();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign((PrivateKey) identity.getKey("identity", PASSWORD));
        signer.update("X360RemoteHello1".getBytes(StandardCharsets.US_ASCII));
        if (badSignature) random.nextBytes(challenge);
        signer.update(challenge);
        signer.update(fields);
        byte[] signature = signer.sign();
        var hello = new java.io.ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(hello);
        data.write(fields, 0, fields.length - nameBytes.length);
        block(data, nameBytes);
        block(data, certificate.getEncoded());
        block(data, signature);
        send(HELLO, hello.toByteArray());
        System.out.println("Hello sent" + (badSignature ? " (bad signature)" : "") + "; waiting for the host to pair");

        while (true) {
            int[] type = new int[1];
            byte[] payload = readFrame(in, type);
            switch (type[0]) {
                case SESSION_START -> {
                    ByteBuffer start = ByteBuffer.wrap(payload);
                    byte[] header = new byte[20];
                    start.get(header, 0, 16);
                    byte[] key = new byte[32];
                    start.get(key);
                    start.get(header, 16, 4);
                    int slot = start.get(), udpPort = start.getShort() & 0xffff;
                    System.out.println("SessionStart: slot " + slot + " (controller " + (slot + 1) + "), UDP port " + udpPort
                            + ", protocol " + start.get());
                    if (udpPort != 0) {
                        InetAddress address = socket.getInetAddress();
                        new Thread(() -> stream(address, udpPort, header, key), "pad").start();
                    }
                }
                case SLOT_CHANGED -> System.out.println("SlotChanged: slot " + payload[0] + " (controller " + (payload[0] + 1) + ")");
                case RUMBLE -> {
                    ByteBuffer motors = ByteBuffer.wrap(payload);
                    System.out.println("Rumble: left " + (motors.getShort() & 0xffff) + ", right " + (motors.getShort() & 0xffff));
                }
                case PING -> send(PONG, payload);
                case PONG -> System.out.println("Pong: " + (System.nanoTime() - ByteBuffer.wrap(payload).getLong()) / 1_000_000 + " ms");
                case CLOSE -> {
                    System.out.println("Close: " + new String(payload, StandardCharsets.UTF_8));
                    System.exit(0);
                }
                default -> System.out.println("frame of type " + type[0] + " ignored");
            }
        }
    }

    /** A PKCS12 key store in dir holding one EC key pair and its self-signed certificate, made once. */
    static KeyStore keys(File dir, String alias) throws Exception {
        File file = new File(dir, alias + ".p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA",
                    "-dname", "CN=Companion " + alias, "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    /** Connects, retrying while the host is not listening yet (the app may still be starting). */
    static SSLSocket connect(SSLContext tls, String host, int port) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return (SSLSocket) tls.getSocketFactory().createSocket(host, port);
            } catch (java.net.ConnectException e) {
                if (attempt >= 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Reads one frame ([u32 length][u8 type][u64 sequence][u8 flags][payload]); type[0] gets its type. */
    static byte[] readFrame(DataInputStream in, int[] type) throws IOException {
        int length;
        try {
            length = in.readInt();
        } catch (IOException e) {
            System.out.println("connection closed by the host");
            System.exit(1);
            throw e;
        }
        if (length < 10 || length > 65536) throw new IOException("Invalid frame length");
        type[0] = in.readUnsignedByte();
        in.readLong();
        in.readUnsignedByte();
        byte[] payload = new byte[length - 10];
        in.readFully(payload);
        return payload;
    }

    static byte[] readFrame(DataInputStream in, int expected) throws IOException {
        int[] type = new int[1];
        byte[] payload = readFrame(in, type);
        if (type[0] == CLOSE) {
            System.out.println("Close: " + new String(payload, StandardCharsets.UTF_8));
            System.exit(0);
        }
        if (type[0] != expected) throw new IOException("Expected frame type " + expected + ", got " + type[0]);
        return payload;
    }

    static void send(int type, byte[] payload) throws IOException {
        synchronized (RemoteCompanion.class) {
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(10 + payload.length);
            data.writeByte(type);
            data.writeLong(frameSequence++);
            data.writeByte(0);
            data.write(payload);
            data.flush();
        }
    }

    static void block(DataOutputStream data, byte[] value) throws IOException {
        data.writeShort(value.length);
        data.write(value);
    }

    /** Sends the held pad 50 times a second: header (session id, nonce prefix, counter), then the sealed state. */
    static void stream(InetAddress host, int port, byte[] header, byte[] key) {
        try (DatagramSocket udp = new DatagramSocket()) {
            for (long counter = 1; ; counter++) {
                int[] p = pad;
                ByteBuffer head = ByteBuffer.allocate(28).put(header).putLong(counter);
                ByteBuffer plain = ByteBuffer.allocate(44).putLong(counter).putLong(System.nanoTime()).putInt(p[0])
                        .putShort((short) p[1]).putShort((short) p[2]).putShort((short) p[3]).putShort((short) p[4])
                        .putShort((short) p[5]).putShort((short) p[6]).put((byte) p[7]);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head.array(), 16, 12));
                cipher.updateAAD(head.array());
                byte[] datagram = ByteBuffer.allocate(88).put(head.array()).put(cipher.doFinal(plain.array())).array();
                udp.send(new DatagramPacket(datagram, datagram.length, host, port));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            System.out.println("pad stream stopped: " + e);
        }
    }

    /** Standard input: one pad state a line, or ping / quit. End of input keeps the last pad. */
    static void readInput() {
        Scanner lines = new Scanner(System.in, StandardCharsets.UTF_8);
        while (lines.hasNextLine()) {
            String line = lines.nextLine().trim().toLowerCase();
            try {
                if (line.equals("ping")) {
                    send(PING, ByteBuffer.allocate(8).putLong(System.nanoTime()).array());
                } else if (line.equals("quit")) {
                    send(CLOSE, "companion left".getBytes(StandardCharsets.UTF_8));
                    System.exit(0);
                } else {
                    int[] next = new int[8];
                    for (String token : line.split("\\s+")) {
                        String[] pair = token.split("=", 2);
                        int axis = java.util.List.of("lt", "rt", "lx", "ly", "rx", "ry").indexOf(pair[0]);
                        if (BUTTONS.containsKey(token)) next[0] |= BUTTONS.get(token);
                        else if (token.equals("menu")) next[7] = 1;
                        else if (axis >= 0 && pair.length == 2) next[1 + axis] = Integer.parseInt(pair[1]);
                        else if (!token.isEmpty() && !token.equals("none")) System.out.println("unknown input " + token);
                    }
                    pad = next;
                    System.out.println("pad: buttons 0x" + Integer.toHexString(next[0]) + ", lt " + next[1] + ", rt " + next[2]
                            + ", lx " + next[3] + ", ly " + next[4] + ", rx " + next[5] + ", ry " + next[6] + (next[7] != 0 ? ", menu" : ""));
                }
            } catch (IOException | NumberFormatException e) {
                System.out.println("input: " + e);
            }
        }
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    static String hex(byte[] bytes) {
        return java.util.HexFormat.of().formatHex(bytes);
    }
}
