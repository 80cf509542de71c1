/*
 * The anonymous statistics channel. Announcement receipts ("shown" / "acknowledged" with the
 * anonymous installation token) are sent only while the user has agreed to anonymous statistics.
 * The receipt endpoint belongs to the account backend (CloudApi.BASE_URL, a placeholder).
 *
 * An instance is the live side of the channel: a realtime WebSocket (Phoenix frames
 * [joinRef, ref, topic, event, payload]) joined to the statistics topic. start() opens a socket
 * for a new generation; once the join is acknowledged the session is active, sends one telemetry
 * message and keeps the socket alive with a heartbeat every 25 seconds (SessionRunnable). Work and
 * socket events of an older generation are ignored. An "enabled" broadcast (BroadcastHandler 1)
 * overrides whether the channel may run; nothing is sent without statistics consent.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RealtimeSession {
    public static final String RECEIPT_PATH = "/functions/v1/announcement-receipts";
    public static final String SOCKET_PATH = "/realtime/v1/websocket";
    public static final String TOPIC = "realtime:statistics";

    public static boolean hasConsent(Context context) {
        return AnonymousStatistics.isConsentRecorded(context) && AnonymousStatistics.hasConsent(context);
    }

    /** Posts one receipt and returns the HTTP status. */
    public static int sendReceipt(Context context, JSONObject receipt) throws IOException {
        if (!hasConsent(context)) throw new IOException("No consent for statistics");
        return CloudApi.postJson(RECEIPT_PATH, null, receipt).d;
    }

    public final Context context;
    public final n2.q_2 client;
    /** Runs heartbeats and telemetry one at a time. */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /** Set by start(): the owner wants the channel running. */
    public boolean enabled;
    /** The last "enabled" broadcast; null before any. */
    public Boolean enabledOverride;
    public boolean closed;
    /** True once the current generation's join was acknowledged. */
    public boolean active;
    public long generation;
    /** The Phoenix message ref counter; the join uses the value it took as its join ref. */
    public long lastStarted;
    public long joinRef;
    /** The socket of the current generation, null while none is open. */
    public A2.g_2 pendingRequest;
    /** The next heartbeat, while one is scheduled. */
    public ScheduledFuture<?> keepAliveTask;

    public RealtimeSession(Context context) {
        this.context = context.getApplicationContext();
        n2.p_2 builder = new n2.p_2();
        builder.w = o2.b_2.b("timeout", 10L, TimeUnit.SECONDS);
        builder.x = 0;
        client = new n2.q_2(builder);
    }

    public synchronized boolean isEnabled() {
        return enabled && !closed && !Boolean.FALSE.equals(enabledOverride) && hasConsent(context);
    }

    /** Drops the socket and any scheduled heartbeat; later work of the old generation is ignored. */
    public synchronized void resetState() {
        generation++;
        active = false;
        if (keepAliveTask != null) {
            keepAliveTask.cancel(false);
            keepAliveTask = null;
        }
        if (pendingRequest != null) {
            pendingRequest.b(1000, "");
            pendingRequest = null;
        }
    }

    /** Opens the channel for a new generation (nothing happens without consent or once closed). */
    public synchronized void start() {
        enabled = true;
        resetState();
        if (!isEnabled()) return;
        B1.i_2.Request request = new B1.i_2()
                .s(CloudApi.BASE_URL + SOCKET_PATH + "?apikey=" + CloudApi.API_KEY + "&vsn=2.0.0").c();
        pendingRequest = (A2.g_2) client.b(request, new Listener(this, generation));
    }

    /** Sends a heartbeat frame now and schedules the next one. */
    public void sendHeartbeat(long generation) {
        new SessionRunnable(this, generation, 2).run();
        synchronized (this) {
            if (generation == this.generation && active) {
                keepAliveTask = scheduler.schedule(new SessionRunnable(this, generation, 3), 25, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Broadcasts one anonymous telemetry message on the topic: the app version and, with a sample
     * (the emulator activity and its native handle), the running title and the frames drawn.
     */
    public synchronized void sendTelemetry(long generation, i0.d_2 sample) {
        if (generation != this.generation || !active || !isEnabled() || pendingRequest == null) return;
        try {
            JSONObject payload = new JSONObject().put("app", CompatibilityRecorder.appInfo(context).optString("version"));
            if (sample != null) {
                payload.put("titleId", String.format(Locale.ROOT, "%08X", ((EmulatorActivity) sample.a).titleId))
                        .put("frames", PerformanceHud.swapsNative(sample.b));
            }
            pendingRequest.g(new JSONArray().put(Long.toString(joinRef)).put(Long.toString(++lastStarted))
                    .put(TOPIC).put("broadcast").put(new JSONObject().put("type", "broadcast")
                            .put("event", "telemetry").put("payload", payload)).toString());
        } catch (Exception e) {
            android.util.Log.w("Statistics", "Telemetry not sent", e);
        }
    }

    /** The socket events of one generation. */
    public static final class Listener extends s1.u_2 {
        public final RealtimeSession session;
        public final long generation;

        public Listener(RealtimeSession session, long generation) {
            this.session = session;
            this.generation = generation;
        }

        /** Opened: joins the statistics topic. */
        @Override
        public void J(n2.y_2 webSocket) {
            synchronized (session) {
                if (generation != session.generation) return;
                session.joinRef = ++session.lastStarted;
                try {
                    String ref = Long.toString(session.joinRef);
                    ((A2.g_2) webSocket).g(new JSONArray().put(ref).put(ref).put(TOPIC).put("phx_join")
                            .put(new JSONObject().put("config", new JSONObject()
                                    .put("broadcast", new JSONObject().put("self", false)))).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /** A reply to the join makes the session active; it then sends telemetry and heartbeats. */
        @Override
        public void I(A2.g_2 webSocket, String text) {
            synchronized (session) {
                if (generation != session.generation || session.active) return;
                try {
                    JSONArray frame = new JSONArray(text);
                    if (!"phx_reply".equals(frame.optString(3))
                            || !Long.toString(session.joinRef).equals(frame.optString(1))) return;
                    if (!"ok".equals(frame.getJSONObject(4).optString("status"))) {
                        webSocket.b(1000, "");
                        return;
                    }
                } catch (JSONException e) {
                    webSocket.b(1002, "invalid_message");
                    return;
                }
                session.active = true;
            }
            session.scheduler.execute(new SessionRunnable(session, generation, 0));
            session.scheduler.execute(new SessionRunnable(session, generation, 1));
        }

        @Override
        public void F(A2.g_2 webSocket, int code, String reason) {
            webSocket.b(code == 1005 ? 1000 : code, "");
        }

        @Override
        public void E(A2.g_2 webSocket) {
            ended();
        }

        @Override
        public void G(A2.g_2 webSocket, n2.t_2 response) {
            ended();
        }

        /** The socket is gone: the generation stays inactive until the next start. */
        private void ended() {
            synchronized (session) {
                if (generation != session.generation) return;
                session.active = false;
                session.pendingRequest = null;
                if (session.keepAliveTask != null) {
                    session.keepAliveTask.cancel(false);
                    session.keepAliveTask = null;
                }
            }
        }
    }
}
