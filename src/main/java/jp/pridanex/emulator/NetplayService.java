/*
 * Android service that keeps a netplay session running while the app's screens come and go. It
 * owns a NetplayClient, plus a single-thread worker that polls every 500 ms and runs queued
 * commands and actions. A second executor sends RTT measurements every second. publishState copies
 * the client's room state into roomInfo and announces it on the main thread; claimLaunch and
 * buildLaunchIntent read that copy to decide whether a game should start and how to wire its
 * system link tunnel. The running game reports back through start intents carrying its launch
 * nonce, which refresh lastAliveTime and return the current ping.
 */
package jp.pridanex.emulator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetplayService extends Service {
    public static final int DEFAULT_FLAG;
    /**
     * Nonce of the launch this service claimed; game-alive intents are matched against it.
     */
    public volatile String launchNonce;
    /**
     * elapsedRealtime of the last claim or matching alive report.
     */
    public volatile long lastAliveTime;
    /**
     * Last room state copied from the client by publishState; null until the first publish.
     */
    public volatile JSONObject roomInfo;
    /**
     * Code of the last error set by onError; empty before any error.
     */
    public volatile String errorCode = "";
    public NetplayClient netplayState;
    public boolean busy;
    public volatile long timestamp;
    public volatile boolean watched;
    public boolean foregroundStarted;
    /**
     * Handles of the repeating poll and stats tasks, cancelled in onDestroy.
     */
    public ScheduledFuture pollTask, statsTask;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final NetplayBinder binder = new NetplayBinder(this);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so polling, commands and actions run one at a time in the order they were
     * submitted.
     */
    public final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    public final ScheduledExecutorService statsExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set by sendAction; while it is set, only "ready" actions are let through.
     */
    public volatile boolean readySent;

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        netplayState = new NetplayClient(this);
        StateCallback stateCallback = new StateCallback(6, this);
        NetplayTask signalTask = new NetplayTask(this, 2);
        // Only mesh mode uses a SignalingClient. Its listener combines the client, a state
        // callback and a signal task.
        if (netplayState.liveMode) {
            GameLibrary listener = new GameLibrary(netplayState, stateCallback, signalTask);
            Context context = netplayState.context;
            netplayState.lobbyClient = new HubClient(context, listener);
        }
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // The first poll runs at once, and the fixed delay keeps runs from overlapping.
        pollTask = worker.scheduleWithFixedDelay(new NetplayTask(this, 3), 0, 500, unit);
        statsTask = statsExecutor.scheduleWithFixedDelay(
                new DispatchRunnable3(24, netplayState), 0, 1000, unit);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "netplay-game-ended".equals(intent.getAction())) {
            worker.execute(new NetplayCommand(this, intent.getStringExtra("nonce"), 1));
            return Service.START_NOT_STICKY;
        }
        if (intent != null && "netplay-game-alive".equals(intent.getAction())) {
            if (launchNonce != null && launchNonce.equals(intent.getStringExtra("nonce"))) {
                lastAliveTime = SystemClock.elapsedRealtime();
                ResultReceiver reply = intent.getParcelableExtra("reply");
                if (reply != null) {
                    Bundle data = new Bundle();
                    data.putString("nonce", launchNonce);
                    NetplayClient client = this.netplayState;
                    // -1 tells the game that no ping is available.
                    double ping = -1.0;
                    if (!client.liveMode) {
                        NetplayTunnel relay = client.relay;
                        if (relay != null) {
                            ServerEntry connection = relay.session;
                            if (connection != null) {
                                ping = connection.pingTimer.pingMs(System.nanoTime());
                            }
                        }
                    } else {
                        NetplayEthernetBridge mesh = client.peerSession;
                        if (mesh != null) {
                            long nanoTime = System.nanoTime();
                            if (!mesh.ownerId.equals(mesh.selfId)) {
                                // Guests report the ping to the host
                                RtcConnection host = (RtcConnection) mesh.peers.get(mesh.ownerId);
                                if (host != null) {
                                    ping = host.pending.pingMs(nanoTime);
                                }
                            } else {
                                // The host reports the average ping over all peers
                                int count = 0;
                                double total = 0.0;
                                for (RtcConnection peer : (Collection<RtcConnection>) mesh.peers.values()) {
                                    double value = peer.pending.pingMs(nanoTime);
                                    if (value >= 0.0) {
                                        total += value;
                                        count++;
                                    }
                                }
                                if (count != 0) {
                                    ping = total / count;
                                }
                            }
                        }
                    }
                    data.putDouble("ping", ping);
                    reply.send(0, data);
                    return Service.START_NOT_STICKY;
                }
            }
        } else if (!foregroundStarted) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("netplay", getString(R.string.netplay_title),
                            NotificationManager.IMPORTANCE_LOW));
            // Tapping the notification opens NetplayActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, NetplayActivity.class), PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            startForeground(36021, new Notification.Builder(this, "netplay")
                    .setSmallIcon(android.R.drawable.ic_menu_share)
                    .setContentTitle(getString(R.string.netplay_title))
                    .setContentText(getString(R.string.netplay_service_notification_text))
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .build());
            foregroundStarted = true;
            return Service.START_NOT_STICKY;
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("Unavailable");
    }

    /**
     * Claims the intent's nonce only if the room is playing with that same launchNonce, this
     * service has not already claimed it, and the netplay_launches preferences do not record it.
     * The preferences are cleared before writing, so they only remember the latest claim. commit
     * is synchronous, so a failed write throws "unavailable" instead of claiming. Otherwise it
     * returns false.
     */
    public boolean claimLaunch(Intent intent) throws ApiException {
        JSONObject state = this.roomInfo;
        JSONObject room;
        if (state == null) {
            room = null;
        } else {
            room = state.optJSONObject("room");
        }
        String nonce = intent.getStringExtra("netplay_nonce");
        if (room != null && room.optString("phase").equals("playing")
                && room.optString("launchNonce").equals(nonce) && !nonce.equals(launchNonce)
                && !getSharedPreferences("netplay_launches", 0).getBoolean(nonce, false)) {
            if (!getSharedPreferences("netplay_launches", 0).edit().clear().putBoolean(nonce, true).commit()) {
                throw new ApiException("unavailable");
            }
            launchNonce = nonce;
            lastAliveTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * A login or profile error tears down signaling, relay, mesh, session and credentials, and
     * forgets the launch nonce, so the next attempt starts fresh. Every error is then mapped to
     * errorCode and published so listeners see it.
     */
    public void handleError(Exception e) {
        busy = false;
        boolean loginRequired = e instanceof WorkStoppedException;
        if (loginRequired || e instanceof ProfileRequiredException) {
            NetplayClient client = this.netplayState;
            HubClient signaling = client.lobbyClient;
            if (signaling != null) {
                signaling.resetConnection();
            }
            if (client.relay != null) {
                client.relay.close();
            }
            client.relay = null;
            if (client.peerSession != null) {
                client.peerSession.close();
            }
            client.peerSession = null;
            client.roomState = null;
            client.selfConnected = null;
            client.wireKey = null;
            launchNonce = null;
        }
        errorCode = loginRequired ? "login_required"
                : e instanceof ProfileRequiredException ? "profile_required"
                : e instanceof ApiException ? ((ApiException) e).message
                : "unavailable";
        publishState();
    }

    /**
     * Returns null unless the room is playing and its nonce is neither claimed here nor recorded
     * in preferences. Otherwise it resolves the local game and checks it, throwing
     * ApiException with game_mismatch, game_unavailable or connection_lost.
     */
    public Intent buildLaunchIntent() throws IOException, JSONException {
        JSONObject state = this.roomInfo;
        GameEntry game = null;
        JSONObject room;
        if (state == null) {
            room = null;
        } else {
            room = state.optJSONObject("room");
        }
        if (room != null && room.optString("phase").equals("playing")) {
            String nonce = room.getString("launchNonce");
            if (!nonce.equals(launchNonce) && !getSharedPreferences("netplay_launches", 0).getBoolean(nonce, false)) {
                // The hex title id is parsed as a long and then narrowed to int. For example,
                // "FFFFFFFF" parses to 4294967295 and casts to -1, the same int a signed title id
                // holds.
                int titleId = (int) Long.parseLong(room.getString("titleId"), 16);
                for (GameEntry entry : (ArrayList<GameEntry>) new GameLibrary(this, 3).items) {
                    // The first match is taken, and a later preferred entry replaces it; later
                    // non-preferred entries are ignored.
                    if (entry.titleId == titleId && (game == null || entry.hidden)) {
                        game = entry;
                    }
                }
                // The local version is compared as unsigned with the room's gameVersion.
                if (game == null || Integer.toUnsignedLong(game.version) != room.getLong("gameVersion")) {
                    throw new ApiException("game_mismatch");
                }
                ArchiveUtils.recoverTransaction(this);
                // A content URI is checked through GameFiles; a plain path must be a readable
                // regular file.
                if (game.path.startsWith("content://")) {
                    ArchiveUtils.checkContentAccess(this, Uri.parse(game.path), new AtomicBoolean());
                } else {
                    File file = new File(game.path);
                    if (!file.isFile() || !file.canRead()) {
                        throw new ApiException("game_unavailable");
                    }
                }
                NetplayClient client = this.netplayState;
                Bundle bundle;
                if (client.liveMode) {
                    if (client.peerSession != null) {

                        NetplayEthernetBridge mesh = client.peerSession;
                        ConcurrentHashMap peers = mesh.peers;
                        // Mesh launch needs every expected peer connected: the peer map is
                        // non-empty and its size equals the expected count. Anything else falls
                        // through to connection_lost.
                        if (!peers.isEmpty() && mesh.listPeers().length() == peers.size()) {
                            bundle = new Bundle();
                            // The game reaches the tunnel through a loopback address at the local
                            // port of the mesh or relay socket.
                            bundle.putString("systemlink_transport", "tunnel");
                            bundle.putString("systemlink_tunnel_address", "127.0.0.2");
                            bundle.putInt("systemlink_tunnel_port", client.peerSession.socket.getLocalPort());
                            bundle.putBoolean("systemlink_cross_platform", false);
                            bundle.putBoolean("systemlink_tunnel_loopback_only", true);
                            return EmulatorUtils2.buildGameLaunchIntent(this, game).putExtra("netplay_nonce", nonce)
                                    .putExtra("netplay_options", bundle);
                        }
                    }
                    throw new ApiException("connection_lost");
                }
                if (client.relay == null || !client.relay.isConnected()) {
                    throw new ApiException("connection_lost");
                }
                bundle = new Bundle();
                bundle.putString("systemlink_transport", "tunnel");
                bundle.putString("systemlink_tunnel_address", "127.0.0.2");
                bundle.putInt("systemlink_tunnel_port", client.relay.localSocket.getLocalPort());
                bundle.putBoolean("systemlink_cross_platform", false);
                bundle.putBoolean("systemlink_tunnel_loopback_only", true);
                return EmulatorUtils2.buildGameLaunchIntent(this, game).putExtra("netplay_nonce", nonce)
                        .putExtra("netplay_options", bundle);
            }
        }
        return null;
    }

    public void publishState() {
        // Copied before the post, so main-thread readers see this state.
        roomInfo = netplayState.roomState;
        mainHandler.post(new NetplayTask(this, 5));
    }

    public void dispatchMessage(String action, JSONObject payload) {
        // While an action is pending, further actions other than "ready" are dropped. Task 4 is
        // posted to the main thread before the action runs on the worker.
        if (readySent && !action.equals("ready")) return;
        readySent = true;
        mainHandler.post(new NetplayTask(this, 4));
        worker.execute(new DispatchRunnable4(this, action, payload, 21));

    }

    @Override
    public void onDestroy() {
        // The repeating tasks are cancelled first. The shutdown task is queued before
        // worker.shutdown(), which still runs queued work but rejects new submissions.
        pollTask.cancel(false);
        statsTask.cancel(false);
        statsExecutor.shutdownNow();
        worker.execute(new NetplayTask(this, 1));
        worker.shutdown();
        listeners.clear();
        super.onDestroy();
    }
}
