/*
 * The wire protocol between this host and a companion device acting as a controller, defined once
 * here for both transports (TLS on the LAN, RFCOMM over Bluetooth with RemoteServiceConstants'
 * service id).
 *
 * Discovery and ports: the TLS server listens on TLS_PORT and is announced through NSD as
 * NSD_SERVICE_TYPE / NSD_SERVICE_NAME; pad datagrams go to the UDP port that SessionStart names.
 *
 * Stream frames: [u32 BE length of the rest][u8 type code][u64 BE sequence][u8 flags][payload],
 * at most MAX_FRAME bytes after the length. The host opens with Challenge (32 random bytes); the
 * client answers with Hello; once the host user approved the device (or it was trusted before),
 * the host sends SessionStart and from then on SlotChanged (1 byte, slot 0..3), Rumble
 * ([u16 BE left][u16 BE right]), Pong (the Ping payload) and Close (UTF-8 reason).
 *
 * Hello payload: u8 minimumVersion, u8 maximumVersion, 16 B clientId, 32 B SHA-256 of the client's
 * EC certificate, 32 B SHA-256 of its TLS certificate (zeros over Bluetooth), 32 B nonce,
 * u16 + UTF-8 display name (at most 64 bytes), u16 + certificate DER, u16 + signature. The
 * signature is SHA256withECDSA by the certificate's key over helloTranscript: the ASCII tag
 * "X360RemoteHello1", the host's challenge, then every field above up to the name bytes.
 *
 * SessionStart payload: 16 B session id, 32 B AES-256 key, 4 B nonce prefix, u8 slot,
 * u16 BE UDP port (0 over Bluetooth), u8 protocol version.
 *
 * Pad datagram (UDP, or the payload of an Input frame), exactly 88 bytes: 16 B session id,
 * 4 B nonce prefix, u64 BE counter, then AES-256-GCM (12-byte IV = prefix + counter, the 28-byte
 * header as associated data) of 44 bytes with its 16-byte tag. Plaintext: u64 sequence,
 * u64 timestampNanos, u32 buttons (XInput wButtons bits: up 0x1, down 0x2, left 0x4, right 0x8,
 * start 0x10, back 0x20, left thumb 0x40, right thumb 0x80, LB 0x100, RB 0x200, guide 0x400,
 * A 0x1000, B 0x2000, X 0x4000, Y 0x8000), u16 left and right trigger (0..255), s16 thumb LX, LY,
 * RX, RY, u8 flags (bit 0: host menu requested), 11 zero bytes. The counter must grow from one
 * accepted datagram to the next.
 */
package app.remote.tls;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RemoteWire {
    public static final int TLS_PORT = 47360;
    public static final String NSD_SERVICE_TYPE = "_x360remote._tcp";
    public static final String NSD_SERVICE_NAME = "X360 Remote Host";
    public static final int PROTOCOL_VERSION = 1;
    public static final int MAX_FRAME = 65536;
    public static final int DATAGRAM_SIZE = 88;
    public static final int HEADER_SIZE = 28;
    public static final int STATE_SIZE = 44;
    public static final byte[] HELLO_TAG = "X360RemoteHello1".getBytes(StandardCharsets.US_ASCII);
    public static final SecureRandom random = new SecureRandom();

    private RemoteWire() {
    }

    public static void writeFrame(OutputStream out, RemoteControlFrame frame) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(10 + frame.payload.length);
        data.writeByte(frame.type.code);
        data.writeLong(frame.sequence);
        data.writeByte(frame.flags);
        data.write(frame.payload);
        data.flush();
    }

    public static RemoteControlFrame readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int length = data.readInt();
        if (length < 10 || length > MAX_FRAME) throw new IOException("Invalid frame length");
        SessionMessageType type = SessionMessageType.of(data.readUnsignedByte());
        long sequence = data.readLong();
        int flags = data.readUnsignedByte();
        byte[] payload = new byte[length - 10];
        data.readFully(payload);
        if (type == null) throw new IOException("Unknown frame type");
        return new RemoteControlFrame(type, sequence, payload, flags);
    }

    public static byte[] encodeHello(RemoteHello hello) throws IOException {
        var bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(hello.minimumVersion);
        data.writeByte(hello.maximumVersion);
        data.writeLong(hello.clientId.getMostSignificantBits());
        data.writeLong(hello.clientId.getLeastSignificantBits());
        data.write(fixed(hello.certificateSha256, 32));
        data.write(fixed(hello.transportCertificateSha256, 32));
        data.write(fixed(hello.nonce, 32));
        writeBlock(data, hello.displayName.getBytes(StandardCharsets.UTF_8), 64);
        writeBlock(data, hello.certificateDer, 4096);
        writeBlock(data, hello.signature, 256);
        return bytes.toByteArray();
    }

    public static RemoteHello decodeHello(byte[] payload) throws IOException {
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));
        int minimum = data.readUnsignedByte();
        int maximum = data.readUnsignedByte();
        UUID clientId = new UUID(data.readLong(), data.readLong());
        byte[] certificateSha256 = readFixed(data, 32);
        byte[] transportSha256 = readFixed(data, 32);
        byte[] nonce = readFixed(data, 32);
        String name = new String(readBlock(data, 64), StandardCharsets.UTF_8);
        byte[] certificate = readBlock(data, 4096);
        byte[] signature = readBlock(data, 256);
        if (data.available() != 0) throw new IOException("Trailing hello bytes");
        return new RemoteHello(minimum, maximum, clientId, certificateSha256, transportSha256, nonce, name, certificate, signature);
    }

    /** The bytes the client signs: tag, host challenge, then the hello's fields up to its name. */
    public static byte[] helloTranscript(byte[] challenge, RemoteHello hello) {
        byte[] name = hello.displayName.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(HELLO_TAG.length + challenge.length + 2 + 16 + 96 + name.length)
                .put(HELLO_TAG).put(challenge)
                .put((byte) hello.minimumVersion).put((byte) hello.maximumVersion)
                .putLong(hello.clientId.getMostSignificantBits()).putLong(hello.clientId.getLeastSignificantBits())
                .put(fixed(hello.certificateSha256, 32)).put(fixed(hello.transportCertificateSha256, 32))
                .put(fixed(hello.nonce, 32)).put(name).array();
    }

    /**
     * Checks a hello against the challenge sent on this stream: supported version, certificate
     * matching its hash, a valid signature, and (when the stream is TLS) the peer's TLS
     * certificate hash equal to the one the hello names, which binds the hello to this channel.
     */
    public static void verifyHello(RemoteHello hello, byte[] challenge, byte[] peerTransportSha256) throws GeneralSecurityException {
        if (hello.minimumVersion > PROTOCOL_VERSION || hello.maximumVersion < PROTOCOL_VERSION)
            throw new GeneralSecurityException("Unsupported version");
        if (!MessageDigest.isEqual(sha256(hello.certificateDer), hello.certificateSha256))
            throw new GeneralSecurityException("Certificate hash mismatch");
        if (peerTransportSha256 != null && !MessageDigest.isEqual(peerTransportSha256, hello.transportCertificateSha256))
            throw new GeneralSecurityException("Channel binding mismatch");
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(hello.certificateDer));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(certificate.getPublicKey());
        verifier.update(helloTranscript(challenge, hello));
        if (!verifier.verify(hello.signature)) throw new GeneralSecurityException("Bad hello signature");
    }

    public static RemoteInputSession newSession(UUID clientId) {
        byte[] key = new byte[32];
        byte[] prefix = new byte[4];
        random.nextBytes(key);
        random.nextBytes(prefix);
        return new RemoteInputSession(UUID.randomUUID(), clientId, key, prefix);
    }

    public static byte[] encodeSessionStart(RemoteInputSession session, int slot, int udpPort) {
        return ByteBuffer.allocate(16 + 32 + 4 + 1 + 2 + 1)
                .putLong(session.sessionId.getMostSignificantBits()).putLong(session.sessionId.getLeastSignificantBits())
                .put(session.key).put(session.noncePrefix).put((byte) slot).putShort((short) udpPort)
                .put((byte) PROTOCOL_VERSION).array();
    }

    /** Builds one pad datagram; the companion side of decodeDatagram. */
    public static byte[] encodeDatagram(RemoteInputSession session, long counter, RemoteControllerState state) throws GeneralSecurityException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE)
                .putLong(session.sessionId.getMostSignificantBits()).putLong(session.sessionId.getLeastSignificantBits())
                .put(session.noncePrefix).putLong(counter);
        ByteBuffer plain = ByteBuffer.allocate(STATE_SIZE)
                .putLong(state.sequence).putLong(state.timestampNanos).putInt(state.buttons)
                .putShort((short) state.leftTrigger).putShort((short) state.rightTrigger)
                .putShort((short) state.thumbLX).putShort((short) state.thumbLY)
                .putShort((short) state.thumbRX).putShort((short) state.thumbRY)
                .put((byte) (state.hostMenuRequested ? 1 : 0));
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, session, header.array());
        byte[] sealed = cipher.doFinal(plain.array());
        return ByteBuffer.allocate(DATAGRAM_SIZE).put(header.array()).put(sealed).array();
    }

    /**
     * Opens one datagram for a session: AcceptedState with the state, InvalidSizeState for a
     * wrong length, Rejected for another session, a failed tag or a counter not above the last
     * accepted one. endpoint holds that counter.
     */
    public static PairingResult decodeDatagram(DatagramEndpoint endpoint, byte[] datagram, RemoteInputSession session) {
        if (datagram.length != DATAGRAM_SIZE) return InvalidSizeState.instance;
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        UUID sessionId = new UUID(buffer.getLong(), buffer.getLong());
        byte[] prefix = new byte[4];
        buffer.get(prefix);
        long counter = buffer.getLong();
        if (!sessionId.equals(session.sessionId) || !Arrays.equals(prefix, session.noncePrefix)
                || counter <= endpoint.lastCounter) {
            return PairingResult.Rejected.instance;
        }
        byte[] plain;
        try {
            plain = cipher(Cipher.DECRYPT_MODE, session, Arrays.copyOf(datagram, HEADER_SIZE))
                    .doFinal(datagram, HEADER_SIZE, DATAGRAM_SIZE - HEADER_SIZE);
        } catch (GeneralSecurityException e) {
            return PairingResult.Rejected.instance;
        }
        if (!endpoint.advance(counter)) return PairingResult.Rejected.instance;
        ByteBuffer state = ByteBuffer.wrap(plain);
        long sequence = state.getLong();
        long timestamp = state.getLong();
        int buttons = state.getInt();
        int leftTrigger = Math.min(255, state.getShort() & 0xffff);
        int rightTrigger = Math.min(255, state.getShort() & 0xffff);
        int lx = state.getShort(), ly = state.getShort(), rx = state.getShort(), ry = state.getShort();
        boolean menu = (state.get() & 1) != 0;
        return new AcceptedState(new RemoteControllerState(sequence, timestamp, buttons, leftTrigger, rightTrigger, lx, ly, rx, ry, menu));
    }

    public static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static Cipher cipher(int mode, RemoteInputSession session, byte[] header) throws GeneralSecurityException {
        byte[] iv = Arrays.copyOfRange(header, 16, 28);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(session.key, "AES"), new GCMParameterSpec(128, iv));
        cipher.updateAAD(header);
        return cipher;
    }

    private static byte[] fixed(byte[] value, int size) {
        if (value == null || value.length != size) throw new IllegalArgumentException("Expected " + size + " bytes");
        return value;
    }

    private static void writeBlock(DataOutputStream data, byte[] value, int max) throws IOException {
        if (value.length > max) throw new IOException("Field too long");
        data.writeShort(value.length);
        data.write(value);
    }

    private static byte[] readFixed(DataInputStream data, int size) throws IOException {
        byte[] value = new byte[size];
        data.readFully(value);
        return value;
    }

    private static byte[] readBlock(DataInputStream data, int max) throws IOException {
        int length = data.readUnsignedShort();
        if (length > max) throw new IOException("Field too long");
        if (length > data.available()) throw new EOFException();
        return readFixed(data, length);
    }

    /** Receive side of one session's datagrams: the last accepted counter. */
    public static final class DatagramEndpoint {
        public long lastCounter = -1;

        public synchronized boolean advance(long counter) {
            if (counter <= lastCounter) return false;
            lastCounter = counter;
            return true;
        }
    }
}
