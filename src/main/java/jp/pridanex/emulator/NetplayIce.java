/*
 * Wraps a native ICE group from the xenia-app library, giving each netplay peer its own native
 * connection keyed by a long id. The constructor creates the group and starts a background thread
 * that keeps polling it for events. Each event is routed to the RtcConnection registered under its
 * peer id in the peers map. addPeer registers a peer before asking for its description and
 * starting gathering, so events raised during setup already find their owner. close sets the
 * closed flag, which ends the poll loop, and the event thread then releases the native group.
 */
package jp.pridanex.emulator;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

final class NetplayIce implements Closeable {
    static {
        System.loadLibrary("xenia-app");
    }

    /**
     * Native group pointer, created during field initialization before the constructor body runs;
     * zero means creation failed, and the constructor rejects it.
     */
    public final long handle = createGroup();
    /**
     * Maps native peer ids to their connections. The event thread reads it without locking, while
     * addPeer, removePeer and close change it under the instance lock.
     */
    public final ConcurrentHashMap<Long, RtcConnection> peers = new ConcurrentHashMap<>();
    /**
     * Volatile so the event thread sees the flag set by close and leaves its loop.
     */
    public volatile boolean closed;

    public NetplayIce() throws IOException {
        if (handle == 0) throw new IOException("ICE initialization failed");
        // The thread holds this instance and runs until close is called.
        new Thread(() -> pollEvents(this), "Netplay ICE events").start();
    }

    /**
     * Runs on the event thread. Events shorter than the nine-byte header, or for peer ids no
     * longer in the map, are dropped. Type 4 carries an encrypted tunnel record and type 3 a
     * one-byte state. Type 1 is a remote candidate string and type 2 ends gathering; these two
     * reach the peer's onSignal as "candidate" and "done".
     */
    public static void pollEvents(NetplayIce ice) {
        while (!ice.closed) {
            // Each event: 8-byte peer id, 1-byte event type, then the payload
            byte[] event = poll(ice.handle);
            if (event == null || event.length < 9) continue;
            long peerId = ByteBuffer.wrap(event).getLong();
            RtcConnection peer = ice.peers.get(peerId);
            if (peer == null) continue;
            int type = event[8] & 0xff;
            if (type == 4) {
                byte[] record = Arrays.copyOfRange(event, 9, event.length);
                NetplayEthernetBridge tunnel = peer.bridge;
                // isCurrent is checked before and again after decryption, so a record is not acted
                // on if the peer stopped being current while it was being decrypted.
                if (!peer.isCurrent()) continue;
                try {
                    IndexedBytes decoded = peer.crypto.decrypt(record);
                    if (!peer.isCurrent()) continue;
                    byte[] payload = decoded.data;
                    // Decrypted type 1 is a ping and is echoed back as type 2 with the same
                    // payload. Type 2 is the reply, and the tracker gets it with the receive time
                    // to compute round trip. Any other type is a game packet, which is forwarded
                    // only if it has at least 14 bytes.
                    if (decoded.type == 1) {
                        peer.encryptAndSend(2, payload);
                    } else if (decoded.type == 2) {
                        peer.pending.acceptResponse(System.nanoTime(), payload);
                    } else if (payload.length >= 14) {
                        // The packet goes to the tunnel address at the tunnel socket's own local
                        // port, and the received counter only counts packets whose send did not
                        // throw.
                        tunnel.socket.send(new DatagramPacket(payload, payload.length,
                                tunnel.guestAddress, tunnel.socket.getLocalPort()));
                        tunnel.packetsReceived.incrementAndGet();

                    }
                } catch (GeneralSecurityException | IOException ignored) {
                }
            } else if (type == 3 && event.length == 10) {
                int state = event[9] & 0xff;
                if (peer.isCurrent()) peer.state = state;
            } else if (type == 1) {
                peer.onSignal("candidate",
                        new String(event, 9, event.length - 9, StandardCharsets.UTF_8));
            } else if (type == 2) {
                peer.onSignal("done", "");
            }
        }
        closeGroup(ice.handle);
    }

    /**
     * Synchronized with removePeer and close so setup cannot interleave with teardown. A fixed
     * STUN server on port 3478 is used. The peer enters the map before its description is read, so
     * signals emitted during setup are delivered. If the description or gathering step fails, the
     * native peer is removed and closed before throwing, so no half-built entry remains. The
     * returned id is what signal, mapCandidate and sendPacket take.
     */
    public synchronized long addPeer(RtcConnection peer) throws IOException {
        if (closed) throw new IOException("ICE closed");
        long value = createPeer(handle, "stun.cloudflare.com", 3478,
                "", 3478, "", "");
        if (value == 0) throw new IOException("ICE peer failed");
        peers.put(value, peer);
        String desc = description(value);
        if (desc == null) {
            removePeer(value);
            throw new IOException("ICE description failed");
        }
        peer.onSignal("description", desc);
        // Control code 0 starts gathering, and any non-zero result counts as failure here. signal,
        // by contrast, treats only negative results as failure.
        if (control(value, 0, "") != 0) {
            removePeer(value);
            throw new IOException("ICE gathering failed");
        }
        return value;
    }

    /**
     * Maps signal names to control codes: description 1, candidate 2, done 3. An unknown name or a
     * negative native result raises IOException. It is static, so it does not look at closed.
     */
    public static void signal(long peer, String type, String value) throws IOException {
        int kind = type.equals("description") ? 1
                : type.equals("candidate") ? 2
                : type.equals("done") ? 3
                : -1;
        if (kind < 0 || control(peer, kind, value) < 0) {
            throw new IOException("Invalid ICE signal");
        }
    }

    /**
     * After close this always throws without calling into native code; a null native result also
     * throws.
     */
    public String mapCandidate(long peer, int port, String candidate) throws IOException {
        String mapped = closed ? null
                : mapped(peer, candidate, port);
        if (mapped == null) throw new IOException("Mapped ICE candidate failed");
        return mapped;
    }

    public boolean sendPacket(long peer, byte[] packet) {
        // Returns false after close or when the native send returns anything but zero.
        return !closed && send(peer, packet) == 0;
    }

    public synchronized void removePeer(long peer) {
        // The map entry goes first so the event thread stops routing events to a peer whose native
        // side is being closed.
        peers.remove(peer);
        closePeer(peer);
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        peers.clear();
    }

    private static native long createGroup();
    private static native long createPeer(long group, String host, int port, String name,
            int relayPort, String login, String password);
    private static native String description(long peer);
    private static native int control(long peer, int type, String value);
    private static native int send(long peer, byte[] packet);
    private static native byte[] poll(long group);
    private static native long dropped(long peer);
    private static native String mapped(long peer, String candidate, int component);
    private static native void closePeer(long peer);
    private static native void closeGroup(long group);
}
