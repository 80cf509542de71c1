/*
 * Owns the loopback UDP socket, the ICE helper, an optional gateway finder and a map of peer
 * connections for netplay guest networking. The constructor binds the socket and starts the
 * "Netplay guest Ethernet" thread at once, so the bridge is running as soon as construction
 * returns. handleSignal passes session signals to NetplayIce only for the current generation and a
 * known peer. close tears everything down exactly once.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetplayEthernetBridge implements Closeable {
    public final InetAddress guestAddress;
    public final DatagramSocket socket;
    public final jp.pridanex.emulator.NetplayIce ice;
    public final jp.pridanex.emulator.UpnpGatewayFinder ethernetTap;
    public final jp.pridanex.emulator.SessionCallbacks listener;
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public volatile boolean closed;
    public volatile String generation = "";
    public volatile String selfId = "";
    public volatile String ownerId = "";
    public final AtomicLong packetsSent = new AtomicLong();
    public final AtomicLong packetsReceived = new AtomicLong();

    public NetplayEthernetBridge(Context context, jp.pridanex.emulator.SessionCallbacks listener) throws IOException {
        jp.pridanex.emulator.UpnpGatewayFinder tap;
        this.listener = listener;
        this.guestAddress = InetAddress.getByName("127.0.0.1");
        this.socket = new DatagramSocket(null);
        try {
            this.socket.setReuseAddress(true);
            this.socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            // With the 500 ms timeout, a blocking receive returns with SocketTimeoutException, so
            // a reading loop gets regular chances to check closed.
            this.socket.setSoTimeout(500);
            this.ice = new jp.pridanex.emulator.NetplayIce();
            if (context != null) {
                try {
                    // A RuntimeException from UpnpGatewayFinder is tolerated and leaves
                    // ethernetTap null.
                    tap = new jp.pridanex.emulator.UpnpGatewayFinder(context);
                } catch (RuntimeException e) {
                    tap = null;
                }
                this.ethernetTap = tap;
                new Thread(new DispatchRunnable3(22, this), "Netplay guest Ethernet").start();
            } else {
                tap = null;
                this.ethernetTap = tap;
                new Thread(new DispatchRunnable3(22, this), "Netplay guest Ethernet").start();
            }
        } catch (IOException error) {
            this.socket.close();
            throw error;
        }
    }

    public final JSONArray listPeers() {
        ArrayList result = new ArrayList();
        long now = System.nanoTime();
        for (jp.pridanex.emulator.RtcConnection peer : (Collection<jp.pridanex.emulator.RtcConnection>) peers.values()) {
            // Lists the targets of peers whose pending remainingSeconds at the current nanoTime is
            // not negative, sorted so the order is stable.
            if (peer.pending.remainingSeconds(now) >= 0.0d) {
                result.add(peer.target);
            }
        }
        Collections.sort(result);
        return new JSONArray((Collection) result);
    }

    public final synchronized void handleSignal(JSONObject payload) {
        try {
            // Signals are ignored when the generation differs, the peer is unknown or the peer's
            // sessionId is 0. A missing from, kind or data field throws JSONException, which
            // sneakyThrow rethrows unwrapped.
            if (this.generation.equals(payload.optString("generation"))) {
                jp.pridanex.emulator.RtcConnection peer = (jp.pridanex.emulator.RtcConnection) this.peers.get(payload.getString("from"));
                if (peer != null && peer.sessionId != 0L) {
                    long sessionId = peer.sessionId;
                    this.ice.getClass();
                    jp.pridanex.emulator.NetplayIce.signal(sessionId, payload.getString("kind"), payload.getString("data"));
                    String kind = payload.getString("kind");
                    String data = payload.getString("data");
                    if (!kind.equals("description") && !kind.equals("done") && kind.equals("candidate")
                            && !data.contains(" typ srflx") && !data.contains(" typ relay")) {
                        data.contains(" typ host");
                    }
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public final synchronized void close() {
        // A second close returns at once. Because close is synchronized, it can't interleave with
        // handleSignal. Peers are cleared first, so listPeers returns nothing once teardown has
        // begun.
        if (this.closed) return;
        this.closed = true;
        this.peers.clear();
        jp.pridanex.emulator.UpnpGatewayFinder tap = this.ethernetTap;
        if (tap != null) {
            tap.close();
        }
        this.socket.close();
        this.ice.close();
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
