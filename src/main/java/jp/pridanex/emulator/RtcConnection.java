/*
 * Per-peer connection owned by a NetplayEthernetBridge, pairing a SecureChannel for encryption
 * with a NetplayPortMapper that exists only when the bridge has an ethernetTap. Every method first
 * checks isCurrent, so a connection is ignored if it was replaced in bridge.peers, belongs to an
 * older bridge generation or sits on a closed bridge. onSignal handles signaling events locally
 * before forwarding them. sendSignal queues them as JSON on the signaling socket, and
 * encryptAndSend sends encrypted payloads once a session exists.
 */
package jp.pridanex.emulator;

import java.security.GeneralSecurityException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class RtcConnection {
    public final NetplayEthernetBridge bridge;
    public final String target;
    public final String generation;
    public final SecureChannel crypto;
    public final NetplayPortMapper iceSession;
    public final PacketCipher pending = new PacketCipher();
    /**
     * Counts only the srflx candidates passed to sendSignal.
     */
    public final AtomicInteger candidateCount = new AtomicInteger();

    /**
     * Only states 3 and 4 allow encryptAndSend to transmit.
     */
    public volatile int state;
    /**
     * Zero means no session yet.
     */
    public volatile long sessionId;

    public RtcConnection(NetplayEthernetBridge bridge, String target, String room, String guest, String host, String generation) {
        this.bridge = bridge;
        this.target = target;
        this.generation = generation;
        crypto = new SecureChannel(room, guest, host, target);
        NetplayPortMapper session = null;
        if (bridge.ethernetTap != null) {
            StateCheckSupplier stateCheck = new StateCheckSupplier(RtcConnection.this, 0);
            StateCheckSupplier currentCheck = new StateCheckSupplier(RtcConnection.this, 1);
            SessionCallbacks callbacks = new SessionCallbacks(RtcConnection.this);
            DispatchRunnable3 closeTask = new DispatchRunnable3(23, RtcConnection.this);
            session = new NetplayPortMapper(bridge.ethernetTap, stateCheck, currentCheck, callbacks, closeTask);
        }
        // Null when the bridge has no ethernetTap; onSignal then forwards every event unchanged.
        iceSession = session;
    }

    public final boolean isCurrent() {
        return !bridge.closed
                && bridge.peers.get(target) == RtcConnection.this
                && bridge.generation.equals(generation);
    }

    public final void sendSignal(String type, String payload) {
        if (!isCurrent()) return;
        if (type.equals("candidate")) {
            if (payload.contains(" typ srflx")) candidateCount.incrementAndGet();
            else if (payload.contains(" typ relay")) {
            }
            else if (payload.contains(" typ host")) {
            }
        } else if (type.equals("done")) {
        }
        try {
            SessionCallbacks callbacks = bridge.listener;
            JSONObject message = new JSONObject().put("target", target).put("generation", generation)
                    .put("kind", type).put("data", payload);
            HubClient socket = ((NetplayClient) callbacks.target).lobbyClient;
            // Without a connected socket the message is dropped silently.
            if (socket != null && socket.ready) {
                // A backed-up outgoing queue is treated as a lost connection
                if (socket.outgoingQueue.size() >= 1024) {
                    // The message is not queued; the connection is reset, which fails its waiting
                    // requests with connection_lost.
                    socket.resetConnection();
                    return;
                }
                socket.outgoingQueue.add(message);
                socket.scheduleReconnect();
            }
        } catch (JSONException e) {
            // JSONException is rethrown as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public final void onSignal(String type, String payload) {
        if (!isCurrent()) return;
        if (iceSession != null) {
            if (type.equals("candidate")) {
                UpnpGatewayFinder tap = iceSession.host;
                if (tap.httpClient != null && !tap.closed) {
                    // foundation, component, transport, priority, address, port, "typ", candidate type
                    String[] parts = payload.trim().split("\\s+");
                    // Accepts only a host UDP candidate for component 1 whose address equals the
                    // tap's own local address. Shorter or different candidates skip the probe but
                    // are still forwarded below.
                    if (parts.length >= 8 && "1".equals(parts[1]) && "UDP".equalsIgnoreCase(parts[2])
                            && iceSession.host.localAddress.getHostAddress().equals(parts[4])
                            && "typ".equals(parts[6]) && "host".equals(parts[7])) {
                        int port;
                        try {
                            port = Integer.parseInt(parts[5]);
                        } catch (NumberFormatException e) {
                            // An unparseable port becomes 0, which fails the range check.
                            port = 0;
                        }
                        // compareAndSet lets only the first matching candidate schedule a probe,
                        // which runs after 750 ms with a deadline 8 s after now; a rejected
                        // schedule still leaves probeState at "scheduled".
                        if (port >= 1 && port <= 65535 && iceSession.ran.compareAndSet(false, true)) {
                            iceSession.state = "scheduled";
                            long deadline = 8000000000L + System.nanoTime();
                            try {
                                iceSession.host.executor.schedule(new TaskRunner2(iceSession, port, deadline, 2), 750L, TimeUnit.MILLISECONDS);
                            } catch (RejectedExecutionException ignored) {
                            }
                        }
                    }
                }
            } else if (type.equals("done")) {
                // Set even when the tap is closed; "done" is consumed here and never reaches
                // sendSignal.
                iceSession.running = true;
                UpnpGatewayFinder tap = iceSession.host;
                BackgroundTask3 finish = new BackgroundTask3(iceSession, 0);
                if (!tap.closed) {
                    try {
                        tap.executor.execute(finish);
                    } catch (RejectedExecutionException ignored) {
                    }
                }
                return;
            }
        }
        sendSignal(type, payload);
    }

    public final boolean encryptAndSend(int stream, byte[] payload) {
        // Returns false when the connection is stale, has no session or encryption fails;
        // otherwise returns the result of ice.send.
        if (!isCurrent() || sessionId == 0L) return false;
        int current = state;
        if (current != 3 && current != 4) return false;
        try {
            return bridge.ice.sendPacket(sessionId, crypto.encrypt(stream, payload));

        } catch (GeneralSecurityException ignored) {
            return false;
        }
    }
}
