/*
 * The process-wide remote-controller host: companion devices connect over TLS on the LAN (port
 * RemoteWire.TLS_PORT, announced through NSD) or over Bluetooth RFCOMM, prove their identity with
 * a signed hello, are paired once by the host user (pendingPairing, answered by completePairing)
 * and trusted from then on by their certificate pin in the trust store, then pick a gamer profile
 * (pendingAssignment, answered by finishPairing). Each accepted device becomes a RemoteConnection
 * holding an emulator slot in RemoteInputBridge; its pad state arrives as 88-byte datagrams on
 * udpSocket (or as Input frames over Bluetooth) and goes to the bridge through updateInput, while
 * rumble and slot changes go back as frames. All state is static, as for a Kotlin object: Java
 * callers use RemoteHost.x, and the first commit's Kotlin extension functions on RemoteHost reach
 * the same state through the instance getters. Socket work runs blocking on hostScope, whose
 * dispatcher is Dispatchers.IO; the continuation-taking forms of the suspend entry points that the
 * first commit's continuation classes re-enter complete without suspending.
 */
package jp.pridanex.emulator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.remote.tls.AcceptedState;
import app.remote.tls.ChannelHandle;
import app.remote.tls.HostIdentityStore;
import app.remote.tls.RemoteControlFrame;
import app.remote.tls.RemoteControllerState;
import app.remote.tls.RemoteDeviceIdentity;
import app.remote.tls.RemoteDispatcher;
import app.remote.tls.RemoteHello;
import app.remote.tls.RemoteInputSession;
import app.remote.tls.RemoteServiceConstants;
import app.remote.tls.RemoteWire;
import app.remote.tls.SessionMessageType;
import app.remote.tls.TrustedDevice;
import remote.PairingRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class RemoteHost {
    public static final RemoteHost INSTANCE = new RemoteHost();
    public static final RemoteHost instance = INSTANCE;
    public static final String TAG = "X360RemoteHost";
    /** At most this many devices may be connected or handshaking at once. */
    public static final int MAX_CLIENTS = 4;
    /** How long a device waits for the host user's pairing decision. */
    public static final long PAIRING_TIMEOUT_MS = 120_000L;

    public static Application application;
    public static WeakReference<Activity> activityRef = new WeakReference<>(null);
    public static volatile CoroutineScope hostScope;
    public static final Semaphore connectionSemaphore = new Semaphore(MAX_CLIENTS);
    public static final Set<Closeable> pendingSockets = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public static final ConcurrentHashMap<UUID, RemoteConnection> activeSessions = new ConcurrentHashMap<>();
    public static volatile DatagramSocket udpSocket;
    public static SSLServerSocket tlsServer;
    public static BluetoothServerSocket bluetoothServer;
    public static HostIdentityStore trustStore;
    public static RemoteDeviceIdentity identity;
    public static DriverStore config;
    public static NsdManager.RegistrationListener nsdRegistration;
    public static ConnectionCallback connectionCallback;
    /** The device waiting for the pairing decision (a PairingRequest), or null. */
    public static final MutableStateFlow<Object> pendingPairing = StateFlowKt.MutableStateFlow(null);
    /** The device waiting for its profile choice (a RemoteHostProfileRequest), or null. */
    public static final MutableStateFlow<Object> pendingAssignment = StateFlowKt.MutableStateFlow(null);
    public static final ConcurrentHashMap<UUID, CompletableFuture<Boolean>> pairingDecisions = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, CompletableFuture<Object>> profileDecisions = new ConcurrentHashMap<>();
    /** The request dialog now shown (pairing, profile choice or profile entry) and its request id. */
    public static Dialog pairingDialog;
    public static UUID hostId;
    /** Open the remote controllers screen by itself when a request arrives and no activity shows. */
    public static boolean autoLaunch = true;
    /** Keep the host running while no activity of the app is started. */
    public static boolean remoteActivated;
    public static int startedActivityCount;
    public static boolean lifecycleRegistered;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RemoteHost() {
    }

    // Instance views of the static state, for the Kotlin extension functions on RemoteHost.
    public Application getApplication() {
        return application;
    }

    public HostIdentityStore getTrustStore() {
        return trustStore;
    }

    public Semaphore getConnectionSemaphore() {
        return connectionSemaphore;
    }

    public Set<Closeable> getPendingSockets() {
        return pendingSockets;
    }

    public Map<UUID, RemoteConnection> getActiveSessions() {
        return activeSessions;
    }

    /**
     * Starts the host once: loads identity and trust store, opens the TLS server, the UDP socket
     * and (with the Bluetooth permissions) the RFCOMM server, and starts their loops on hostScope.
     */
    public static synchronized void start(Application app) {
        application = app;
        if (!lifecycleRegistered) {
            lifecycleRegistered = true;
            app.registerActivityLifecycleCallbacks(new Lifecycle());
            app.registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        if (hostScope != null) return;
        if (app instanceof RemoteApplication && startedActivityCount == 0) {
            // The activities started before the host was: RemoteApplication binds each of them.
            for (Activity activity : ((RemoteApplication) app).connections.keySet()) {
                startedActivityCount++;
                activityRef = new WeakReference<>(activity);
            }
        }
        if (app instanceof RemoteApplication) {

            trustStore = new HostIdentityStore((RemoteApplication) app);
            config = new DriverStore((RemoteApplication) app);
            remoteActivated = Boolean.parseBoolean(config.optString("background", "false"));
            autoLaunch = Boolean.parseBoolean(config.optString("auto_launch", "true"));
        }
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        hostScope = scope;
        RemoteInputBridge.sDispatcher = new RemoteDispatcher(2, INSTANCE, RemoteHost.class, "setControllerSlot",
                "setControllerSlot(ILjava/lang/String;)V", 0, 2);
        RemoteInputBridge.sStateCallback = new BleWriteHandler(3, 0, RemoteHost.class, INSTANCE, "sendRumble",
                "sendRumble(Ljava/lang/String;II)V");
        // Key generation and socket setup run on the host's threads, not on the caller's (main)
        // thread.
        launch((s, c) -> {
            openLan(app, scope);
            startBluetooth(app);
            return Unit.INSTANCE;
        });
    }

    /** The TLS server, the UDP socket and their loops, plus the NSD announcement. */
    public static synchronized void openLan(Application app, CoroutineScope scope) {
        if (hostScope != scope) return;
        try {
            identity = new HostIdentityStore((Application) app).loadOrCreateIdentity();
            SSLServerSocket server = (SSLServerSocket) identity.sslContext.getServerSocketFactory().createServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(RemoteWire.TLS_PORT));
            } catch (IOException | RuntimeException e) {
                closeQuietly(server);
                throw e;
            }
            server.setSoTimeout(1000);
            // Any client certificate is accepted by TLS; the hello binds it to the device's pin.
            server.setWantClientAuth(true);
            tlsServer = server;
            DatagramSocket datagrams = new DatagramSocket(0);
            datagrams.setSoTimeout(1000);
            udpSocket = datagrams;
            launch((s, c) -> new SslAcceptLoop(INSTANCE, server).run(c));
            launch((s, c) -> new DatagramReceiveLoop(INSTANCE).run(c));
            registerNsd(app, RemoteWire.TLS_PORT);
        } catch (Exception e) {
            Log.w(TAG, "LAN host unavailable", e);
        }
    }

    public static synchronized void startBluetooth(Application app) {
        if (hostScope == null || missingPermissions().length != 0 || bluetoothServer != null) return;

        try {
            BluetoothManager manager = app.getSystemService(BluetoothManager.class);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) return;
            BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(RemoteWire.NSD_SERVICE_NAME,
                    RemoteServiceConstants.serviceId);
            bluetoothServer = server;
            launch((s, c) -> new BluetoothAcceptLoop(server).run(c));

        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Bluetooth host unavailable", e);
        }
    }

    public static void registerNsd(Application app, int port) {
        NsdManager nsd = app.getSystemService(NsdManager.class);
        if (nsd == null) return;
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(RemoteWire.NSD_SERVICE_NAME);
        info.setServiceType(RemoteWire.NSD_SERVICE_TYPE);
        info.setPort(port);
        NsdManager.RegistrationListener listener = new NsdManager.RegistrationListener() {
            @Override public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.w(TAG, "NSD registration failed: " + errorCode);
            }

            @Override public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.w(TAG, "NSD unregistration failed: " + errorCode);
            }

            @Override public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            }

            @Override public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }
        };
        try {
            nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener);
            nsdRegistration = listener;
        } catch (RuntimeException e) {
            Log.w(TAG, "NSD registration failed", e);
        }
    }

    /** Runs block (a suspend CoroutineScope.() -> Unit) on hostScope. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void launch(Function2<CoroutineScope, Continuation<Object>, Object> block) {

        CoroutineScope scope = hostScope;
        if (scope != null) BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) block);
    }

    /** Stops the host: loops, sockets, sessions, announcements and waiting requests. */
    public static synchronized void stop() {
        CoroutineScope scope = hostScope;
        hostScope = null;
        if (scope != null) CoroutineScopeKt.cancel(scope, null);
        closeQuietly(tlsServer);
        tlsServer = null;
        closeQuietly(bluetoothServer);
        bluetoothServer = null;
        DatagramSocket datagrams = udpSocket;
        udpSocket = null;
        if (datagrams != null) datagrams.close();
        ArrayList<Closeable> sockets = new ArrayList<>(pendingSockets);
        ArrayList<RemoteConnection> connections = new ArrayList<>(activeSessions.values());
        // Goodbyes and TLS closes write to the network, so they run off the calling (main) thread.
        new Thread(() -> {
            for (Closeable socket : sockets) closeQuietly(socket);
            for (RemoteConnection connection : connections) connection.disconnect("host stopped");
        }, "RemoteHost stop").start();
        if (nsdRegistration != null && application != null) {
            try {
                application.getSystemService(NsdManager.class).unregisterService(nsdRegistration);
            } catch (RuntimeException ignored) {
            }
            nsdRegistration = null;
        }
        for (CompletableFuture<Boolean> decision : pairingDecisions.values()) decision.complete(false);
        for (CompletableFuture<Object> decision : profileDecisions.values()) decision.complete(NoConnectionResult.INSTANCE);
        pendingPairing.setValue(null);
        pendingAssignment.setValue(null);
        INSTANCE.notifyChanged();
    }

    /** The screen went off: controllers can't be used, so the host stops. */
    public static void shutdown() {
        stop();
    }

    /** Saves the two switches of the remote controllers screen in remote-host.json. */
    public static void saveSettings() {
        if (config == null) return;
        config.saveValue("background", Boolean.toString(remoteActivated));
        config.saveValue("auto_launch", Boolean.toString(autoLaunch));
    }

    /** Runtime permissions the Bluetooth transport still lacks (Android 12 and later). */
    public static String[] missingPermissions() {
        if (Build.VERSION.SDK_INT < 31 || application == null) return new String[0];
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}) {
            if (application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        return missing.toArray(new String[0]);
    }

    /** Redraws the screens watching the host and shows the next waiting request, on the main thread. */
    public void notifyChanged() {
        mainHandler.post(() -> {
            ConnectionCallback callback = connectionCallback;
            if (callback != null) callback.notifyChanged();
            new UiTask2(3, null).run();
        });
    }

    /** Republishes the connected controllers to the screens watching the host. */
    public void publishControllers() {
        notifyChanged();
    }

    // ---- pairing

    /** The host user's answer to a pairing request. */
    public static void completePairing(UUID id, boolean approved) {
        Object request = pendingPairing.getValue();
        if (request instanceof PairingRequest && ((PairingRequest) request).id.equals(id)) pendingPairing.setValue(null);
        CompletableFuture<Boolean> decision = pairingDecisions.remove(id);
        if (decision != null) decision.complete(approved);
        // Closes the dialog of this request if it is still showing.
        mainHandler.post(new UiTask2(4, id));
        INSTANCE.notifyChanged();
    }

    /** The host user's profile choice for a device: CredentialPair, NoCredentials or NoConnectionResult. */
    public static void finishPairing(UUID id, Object result) {
        Object request = pendingAssignment.getValue();
        if (request instanceof RemoteHostProfileRequest && ((RemoteHostProfileRequest) request).clientId.equals(id)) {
            pendingAssignment.setValue(null);
        }
        CompletableFuture<Object> decision = profileDecisions.remove(id);
        if (decision != null) decision.complete(result);
        mainHandler.post(new UiTask2(4, id));
        INSTANCE.notifyChanged();
    }

    /**
     * Asks the host user which gamer profile the device plays as and waits for the answer:
     * CredentialPair, NoCredentials or NoConnectionResult (also when nobody answers in time).
     */
    public Object awaitPairingApproval(UUID id, String name, int slot) {
        CompletableFuture<Object> decision = new CompletableFuture<>();
        CompletableFuture<Object> previous = profileDecisions.put(id, decision);
        if (previous != null) previous.complete(NoConnectionResult.INSTANCE);
        pendingAssignment.setValue(new RemoteHostProfileRequest(id, name, slot));
        notifyChanged();
        try {
            return decision.get(PAIRING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            finishPairing(id, NoConnectionResult.INSTANCE);
            return NoConnectionResult.INSTANCE;
        }
    }

    /** Continuation form of awaitPairingApproval; it completes without suspending. */
    public Object awaitPairingApproval(UUID id, String name, int slot, Continuation<?> continuation) {
        return awaitPairingApproval(id, name, slot);
    }

    public boolean awaitPairingDecision(PairingRequest request) {
        CompletableFuture<Boolean> decision = new CompletableFuture<>();
        CompletableFuture<Boolean> previous = pairingDecisions.put(request.id, decision);
        if (previous != null) previous.complete(false);
        pendingPairing.setValue(request);
        notifyChanged();
        try {
            return decision.get(PAIRING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            completePairing(request.id, false);
            return false;
        }
    }

    // ---- clients

    public void handleLanClient(SSLSocket socket) throws IOException {
        try {
            socket.setSoTimeout(15_000);
            socket.startHandshake();
            byte[] transport = null;
            try {
                transport = RemoteWire.sha256(socket.getSession().getPeerCertificates()[0].getEncoded());
            } catch (GeneralSecurityException | RuntimeException ignored) {
            }
            // Without a client certificate the hello can't be bound to this TLS channel.
            if (transport == null) return;
            handleClient(socket.getInputStream(), socket.getOutputStream(), ChannelHandle.LAN, socket.getInetAddress(), socket, transport);
        } catch (IOException e) {
            // A device that leaves or breaks the protocol ends only its own connection.
            Log.i(TAG, "LAN client closed: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    public static Object handleLanClient(SSLSocket socket, Continuation<?> continuation) throws IOException {
        INSTANCE.handleLanClient(socket);
        return Unit.INSTANCE;
    }

    public void handleBluetoothClient(BluetoothSocket socket) throws IOException {
        try {
            handleClient(socket.getInputStream(), socket.getOutputStream(), ChannelHandle.BLUETOOTH, null, socket, null);
        } catch (IOException e) {
            Log.i(TAG, "Bluetooth client closed: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    public static Object handleBluetoothClient(BluetoothSocket socket, Continuation<?> continuation) throws IOException {
        INSTANCE.handleBluetoothClient(socket);
        return Unit.INSTANCE;
    }

    /**
     * One device from challenge to close: verifies its hello, pairs or recognises it, gives it a
     * slot and a session, then reads its frames until the stream ends.
     */
    public void handleClient(InputStream in, OutputStream out, ChannelHandle channel, InetAddress address,
            Closeable stream, byte[] transportSha256) throws IOException {
        byte[] challenge = new byte[32];
        RemoteWire.random.nextBytes(challenge);
        RemoteWire.writeFrame(out, new RemoteControlFrame(SessionMessageType.Challenge, 0, challenge, 0));
        RemoteControlFrame first = RemoteWire.readFrame(in);
        if (first.type != SessionMessageType.Hello) throw new IOException("Expected hello");
        RemoteHello hello = RemoteWire.decodeHello(first.payload);
        try {
            RemoteWire.verifyHello(hello, challenge,
                    channel == ChannelHandle.LAN ? transportSha256 : null);
        } catch (GeneralSecurityException e) {
            sendClose(out, "invalid hello");
            throw new IOException(e);
        }
        UUID id = hello.clientId;
        HostIdentityStore trust = trustStore;
        TrustedDevice trusted = trust == null ? null : trust.loadHost(id);
        if (trusted == null || !MessageDigest.isEqual(trusted.certificateSha256, hello.certificateSha256)) {
            String detail = (address == null ? channel.name() : address.getHostAddress()) + " \u00b7 " + hex(hello.certificateSha256).substring(0, 8);
            if (!awaitPairingDecision(new PairingRequest(id, hello.displayName, detail, channel))) {
                sendClose(out, "pairing rejected");
                return;
            }
            if (trust != null) {
                trust.prefs.edit().putString(id + ".pin", hex(hello.certificateSha256))
                        .putString(id + ".name", hello.displayName).apply();
                trusted = trust.loadHost(id);
            }
        }
        RemoteConnection previous = activeSessions.get(id);
        if (previous != null) previous.disconnect("replaced");
        RemoteInputSession session = RemoteWire.newSession(id);
        RemoteConnection connection = new RemoteConnection(id, hello.displayName, channel, address, stream, out, session, -1);
        int slot = RemoteInputBridge.connect(id.toString(), hello.displayName, trusted == null ? -1 : trusted.lastSlot, connection.lease);
        if (slot < 0) {
            sendClose(out, "no free controller slot");
            return;
        }
        connection.slot = slot;
        if (trust != null) trust.prefs.edit().putInt(id + ".slot", slot).apply();
        activeSessions.put(id, connection);
        try {
            DatagramSocket datagrams = udpSocket;
            connection.sendControl(SessionMessageType.SessionStart, RemoteWire.encodeSessionStart(session, slot,
                    channel == ChannelHandle.LAN && datagrams != null ? datagrams.getLocalPort() : 0));
            if (stream instanceof SSLSocket) ((SSLSocket) stream).setSoTimeout(0);
            publishControllers();
            launch((s, c) -> RumbleDataPumpKt.runRumbleDataPump(connection, c));
            launch((s, c) -> SlotChangePumpKt.pumpSlotChanges(connection, c));
            launch((s, c) -> new InputWatchdogLoop(connection).invoke(s, c));
            if (trusted != null && trusted.profileXuid != null && !trusted.profileXuid.isEmpty()) {
                connection.xuid = trusted.profileXuid;
                connection.gamerTag = trusted.profileName;
                RemoteInputBridge.login(application, slot, trusted.profileXuid);
            } else {
                launch((s, c) -> DeviceConnectTaskKt.runDeviceConnectTask(INSTANCE, id, connection, c));
            }
            readFrames(in, connection);
        } finally {
            connection.close("connection closed");
        }
    }

    /**
     * Continuation form of handleClient; it completes without suspending. Like any suspend
     * function it throws its IOException undeclared (ResumableContinuation hands it on).
     */
    public Object handleClient(InputStream in, OutputStream out, ChannelHandle channel, InetAddress address,
            Closeable stream, byte[] transportSha256, Continuation<?> continuation) {
        try {
            handleClient(in, out, channel, address, stream, transportSha256);
        } catch (IOException e) {
            throw RemoteHost.<RuntimeException>undeclared(e);
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T undeclared(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void readFrames(InputStream in, RemoteConnection connection) throws IOException {
        while (!connection.closed.get()) {
            RemoteControlFrame frame = RemoteWire.readFrame(in);
            switch (frame.type) {
                case Input -> {
                    if (RemoteWire.decodeDatagram(connection.endpoint, frame.payload, connection.parser) instanceof AcceptedState accepted) {
                        updateInput(connection, accepted.state);
                    }
                }
                case Ping -> connection.sendControl(SessionMessageType.Pong, frame.payload);
                case Close -> {
                    connection.close(new String(frame.payload, StandardCharsets.UTF_8));
                    return;
                }
                default -> {
                }
            }
        }
    }

    /**
     * A pad state arrived for this connection: it refreshes the watchdog, becomes the latest state
     * of the connection's record in RemoteInputBridge and goes to the emulator.
     */
    public static void updateInput(RemoteConnection connection, RemoteControllerState state) {
        if (activeSessions.get(connection.id) != connection) return;
        connection.lastActivityNanos = System.nanoTime();
        String uid = connection.id.toString();
        synchronized (RemoteInputBridge.sLock) {
            LeaseRecord record = RemoteInputBridge.sSessions.get(uid);
            if (record == null || !record.lease.equals(connection.lease)) return;
            record.state = state;
            record.receivedAt = android.os.SystemClock.elapsedRealtime();
            RemoteInputBridge.INSTANCE.sendState(uid);
        }
    }

    /** The bridge moved a controller to another slot: remember it and tell the device. */
    public static void setControllerSlot(int slot, String clientId) {
        UUID id;
        try {
            id = UUID.fromString(clientId);
        } catch (IllegalArgumentException e) {
            return;
        }
        RemoteConnection connection = activeSessions.get(id);
        if (connection == null) return;
        connection.slot = slot;
        if (trustStore != null) trustStore.prefs.edit().putInt(id + ".slot", slot).apply();
        connection.outbox.offer(slot);
        INSTANCE.publishControllers();
    }


    public static void sendClose(OutputStream out, String reason) {
        try {
            RemoteWire.writeFrame(out, new RemoteControlFrame(SessionMessageType.Close, 0, reason.getBytes(StandardCharsets.UTF_8), 0));
        } catch (IOException ignored) {
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) text.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
        return text.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Tracks the started activities: the one in front hosts request dialogs; none left stops the host. */
    public static final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            activityRef = new WeakReference<>(activity);
            if (hostScope == null) start(application);
            INSTANCE.notifyChanged();
        }

        @Override public void onActivityStopped(Activity activity) {
            startedActivityCount = Math.max(0, startedActivityCount - 1);
            if (activityRef.get() == activity) activityRef = new WeakReference<>(null);
            mainHandler.post(new UiActionRunner(5));
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override public void onActivityResumed(Activity activity) {
            activityRef = new WeakReference<>(activity);
            INSTANCE.notifyChanged();
        }

        @Override public void onActivityPaused(Activity activity) {
            // The request dialog leaves with the activity; the one resumed next shows it again.
            mainHandler.post(new UiActionRunner(4));
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override public void onActivityDestroyed(Activity activity) {
        }
    }
}
