/*
 * Round-trip timer of one netplay peer or relay. heartbeat makes the 16-byte payload of a ping
 * (type 1): 8 random bytes and the send time. The peer echoes it as a pong (type 2), and
 * acceptResponse takes the echo only if it is one of the last pings sent, recording the round trip
 * and the time of the reply. pingMs gives the last round trip in milliseconds, or -1 when no reply
 * came within 15 seconds; remainingSeconds is how long the peer still counts as alive (6 seconds
 * after the last reply), negative when it never answered or went silent.
 */
package jp.pridanex.emulator;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public final class PacketCipher {
    public static final int OUTSTANDING = 8;
    public final SecureRandom random = new SecureRandom();
    /** The last pings sent, oldest overwritten first. */
    public final byte[][] sent = new byte[OUTSTANDING][];
    public int next;
    public long lastRttNanos = -1;
    public long lastReplyNanos;
    public boolean replied;

    public synchronized byte[] heartbeat(long now) {
        byte[] ping = ByteBuffer.allocate(16).putLong(random.nextLong()).putLong(now).array();
        sent[next] = ping;
        next = (next + 1) % OUTSTANDING;
        return ping.clone();
    }

    public synchronized boolean acceptResponse(long now, byte[] data) {
        if (data == null || data.length != 16) return false;
        for (int i = 0; i < OUTSTANDING; i++) {
            if (sent[i] != null && Arrays.equals(sent[i], data)) {
                sent[i] = null;
                long sentAt = ByteBuffer.wrap(data, 8, 8).getLong();
                if (now < sentAt) return false;
                lastRttNanos = now - sentAt;
                lastReplyNanos = now;
                replied = true;
                return true;
            }
        }
        return false;
    }

    public synchronized double pingMs(long now) {
        if (!replied || now - lastReplyNanos > 15_000_000_000L) return -1.0;
        return lastRttNanos / 1_000_000.0;
    }

    public synchronized double remainingSeconds(long now) {
        if (!replied) return -1.0;
        return 6.0 - (now - lastReplyNanos) / 1_000_000_000.0;
    }
}
