/*
 * One companion device connected to RemoteHost as a controller: its client id and announced name,
 * the emulator slot it holds, the profile it plays as, the stream it came over (TLS or RFCOMM) and
 * the session keys of its pad datagrams. Outgoing control messages are written as frames under a
 * lock; outgoing holds rumble payloads and outbox slot changes, which the pumps turn into Rumble
 * and SlotChanged frames. close ends the session once: it leaves RemoteHost.activeSessions (if it
 * is still the registered one), releases the slot in RemoteInputBridge and closes the stream.
 */
package jp.pridanex.emulator;

import app.remote.tls.ChannelHandle;
import app.remote.tls.RemoteControlFrame;
import app.remote.tls.RemoteInputSession;
import app.remote.tls.RemoteWire;
import app.remote.tls.SessionMessageType;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

public final class RemoteConnection {
    public final UUID id;
    public final String name;
    public final ChannelHandle transport;
    /** The peer's address on the LAN; pad datagrams must come from it. Null over Bluetooth. */
    public final InetAddress address;
    public final Closeable stream;
    public final OutputStream output;
    /** The lease this connection holds in RemoteInputBridge, so a late close can't free a newer one. */
    public final String lease = UUID.randomUUID().toString();
    public final RemoteInputSession parser;
    public final RemoteWire.DatagramEndpoint endpoint = new RemoteWire.DatagramEndpoint();
    /** Rumble payloads ([u16 BE left][u16 BE right]) waiting to be sent. */
    public final g2.w_2 outgoing = new g2.w_2(16);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Channel<byte[]> inbox = (Channel) outgoing.a;
    /** Slots (0..3) to announce with SlotChanged. */
    public final Channel<Integer> outbox = ChannelKt.Channel(16, kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST, null);
    public final AtomicBoolean closed = new AtomicBoolean();
    public volatile int slot;
    public volatile String xuid;
    public volatile String gamerTag;
    public volatile long lastActivityNanos = System.nanoTime();
    public long sequence;

    public RemoteConnection(UUID id, String name, ChannelHandle transport, InetAddress address, Closeable stream,
            OutputStream output, RemoteInputSession parser, int slot) {
        this.id = id;
        this.name = name;
        this.transport = transport;
        this.address = address;
        this.stream = stream;
        this.output = output;
        this.parser = parser;
        this.slot = slot;
    }

    public void sendControl(SessionMessageType type, byte[] payload) throws IOException {
        synchronized (output) {
            RemoteWire.writeFrame(output, new RemoteControlFrame(type, sequence++, payload, 0));
        }
    }

    /** Tells the device why it is dropped, then closes the session. */
    public void disconnect(String reason) {
        try {
            if (!closed.get()) sendControl(SessionMessageType.Close, reason.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ignored) {
            // A broken stream, or a write attempted on the main thread, only skips the notice.
        }
        close(reason);
    }

    public void close() {
        close("input timeout");
    }

    public void close(String reason) {
        if (!closed.compareAndSet(false, true)) return;
        RemoteHost.activeSessions.remove(id, this);
        RemoteInputBridge.unregister(id.toString(), lease);
        outgoing.a.close(null);
        outbox.close(null);
        // A device that leaves while its profile is being chosen ends that request.
        Object request = RemoteHost.pendingAssignment.getValue();
        if (request instanceof RemoteHostProfileRequest && ((RemoteHostProfileRequest) request).clientId.equals(id)) {
            RemoteHost.finishPairing(id, NoConnectionResult.INSTANCE);
        }
        // Closing a TLS stream writes to the network, which the main thread may not do.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            new Thread(() -> RemoteHost.closeQuietly(stream), "RemoteHost close").start();
        } else {
            RemoteHost.closeQuietly(stream);
        }

        android.util.Log.i("X360RemoteHost", "Session " + id + " closed: " + reason);
        RemoteHost.INSTANCE.publishControllers();
    }
}
