/*
 * Seals and opens datagrams between exactly two peers that share a 256-bit room key, using AES-GCM
 * with the room id as associated data. encrypt writes the header, then a nonce made of this side's
 * random session id and a send counter, then the encrypted sender id, type and payload. decrypt
 * checks that layout, authenticates it, confirms the sender is the expected peer and rejects
 * replays. The receive state is changed only inside the synchronized decrypt.
 */
package jp.pridanex.emulator;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureChannel {
    public static final byte[] header = {88, 51, 78, 80, 1};
    public final long sessionId;
    public final SecretKeySpec key;
    public final SecureRandom random = new SecureRandom();
    public final byte[] roomIdBytes;
    public final UUID localId;
    public final UUID peerId;
    public final AtomicLong sendCounter = new AtomicLong();
    public long highestSeq = -1, replayWindow;
    public long peerSession;
    public boolean hasReceived;

    public SecureChannel(String roomId, String key, String localId, String peerId) {
        // The key must be exactly 64 hex digits, which the loop below turns into 32 bytes for
        // AES-256.
        if (key == null || !key.matches("[0-9a-fA-F]{64}"))
            throw new IllegalArgumentException("Invalid room key");
        // Parsed only to reject a room id that is not a UUID; each tag is bound to the id's ASCII
        // text.
        UUID.fromString(roomId);
        byte[] raw = new byte[32];
        for (int i = 0; i < raw.length; i++)
            raw[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
        this.key = new SecretKeySpec(raw, "AES");
        Arrays.fill(raw, (byte) 0);
        roomIdBytes = roomId.getBytes(StandardCharsets.US_ASCII);
        this.localId = UUID.fromString(localId);
        this.peerId = UUID.fromString(peerId);
        // A channel to itself is refused, because each side accepts only packets that carry the
        // other side's id.
        if (this.localId.equals(this.peerId))
            throw new IllegalArgumentException("Self peer");
        sessionId = random.nextLong();
    }

    public synchronized IndexedBytes decrypt(byte[] packet) throws GeneralSecurityException {
        // The limits follow from the layout: 5 header + 12 nonce + 16 sender id + 1 type + 16 tag
        // = 50 for an empty payload, and a 1600-byte payload gives 1650.
        if (packet.length < 50 || packet.length > 1650)
            throw new GeneralSecurityException("Invalid length");

        if (!Arrays.equals(header, Arrays.copyOf(packet, header.length)))
            throw new GeneralSecurityException("Invalid protocol");

        byte[] nonce = Arrays.copyOfRange(packet, header.length, header.length + 12);
        Cipher decryptor = Cipher.getInstance("AES/GCM/NoPadding");
        decryptor.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        decryptor.updateAAD(roomIdBytes);

        ByteBuffer inner = ByteBuffer.wrap(decryptor.doFinal(packet, 17, packet.length - 17));
        UUID sender = new UUID(inner.getLong(), inner.getLong());

        if (!peerId.equals(sender))
            throw new GeneralSecurityException("Wrong peer");

        int type = inner.get() & 255;
        byte[] payload = new byte[inner.remaining()];
        inner.get(payload);

        // Types 1 and 2 must carry exactly 16 bytes, while type 0 may carry up to 1600.
        if (type > 2 || payload.length > 1600 || (type != 0 && payload.length != 16))
            throw new GeneralSecurityException("Invalid payload");

        ByteBuffer nonceBuffer = ByteBuffer.wrap(nonce);
        long receivedSession = nonceBuffer.getLong();
        long sequence = Integer.toUnsignedLong(nonceBuffer.getInt());

        if (hasReceived && peerSession != receivedSession)
            throw new GeneralSecurityException("Different sender session");

        // Sliding 64-packet replay window relative to the highest sequence seen
        if (highestSeq >= sequence) {
            long age = highestSeq - sequence;
            // Example: with highestSeq at 10, sequence 7 gives age 3; the packet is dropped if bit
            // 3 is already set, and otherwise bit 3 is set. Packets 64 or more behind are always
            // dropped.
            if (age >= 64 || (replayWindow & (1L << (int) age)) != 0)
                throw new GeneralSecurityException("Replay");
            replayWindow |= 1L << (int) age;
        } else {
            long age = sequence - highestSeq;
            // Moving ahead shifts the old bits up by the gap. A first packet with sequence 0 gives
            // age 1 against the initial -1, so the window becomes 1. A gap of 64 or more restarts
            // the window.
            replayWindow = age < 64 ? (replayWindow << (int) age) | 1 : 1;
            highestSeq = sequence;
        }

        hasReceived = true;
        peerSession = receivedSession;
        return new IndexedBytes(type, payload);
    }

    public byte[] encrypt(int type, byte[] payload) throws GeneralSecurityException {
        if (type < 0 || type > 2 || payload.length > 1600 || (type != 0 && payload.length != 16))
            throw new IllegalArgumentException("Invalid packet");

        long sequence = sendCounter.getAndIncrement();
        // The nonce holds only 32 bits of the counter, so sending stops before the counter would
        // wrap and repeat a nonce.
        if (sequence > 0xFFFF_FFFFL)
            throw new GeneralSecurityException("Room key exhausted");

        byte[] nonce = ByteBuffer.allocate(12).putLong(sessionId).putInt((int) sequence).array();
        ByteBuffer inner = ByteBuffer.allocate(17 + payload.length)
                .putLong(localId.getMostSignificantBits())
                .putLong(localId.getLeastSignificantBits())
                .put((byte) type)
                .put(payload);

        Cipher encryptor = Cipher.getInstance("AES/GCM/NoPadding");
        encryptor.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        encryptor.updateAAD(roomIdBytes);
        byte[] encrypted = encryptor.doFinal(inner.array());

        return ByteBuffer.allocate(header.length + nonce.length + encrypted.length)
                .put(header).put(nonce).put(encrypted).array();
    }
}
