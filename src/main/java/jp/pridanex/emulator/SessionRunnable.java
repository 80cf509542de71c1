/*
 * Runs one piece of timed session work, chosen by action. Action 0 sends telemetry and action 1
 * sends a heartbeat. Action 2 writes a heartbeat frame directly, and any other action clears the
 * keep-alive slot before sending a heartbeat. The captured generation goes along to the session so
 * work scheduled for an earlier generation can be told apart.
 */
package jp.pridanex.emulator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Scheduled work for a RealtimeSession; action selects the task. */
public final class SessionRunnable implements Runnable {
    public final RealtimeSession session;
    public final long generation;
    public final int action;
    public SessionRunnable(RealtimeSession session, long generation, int action) {
        this.action = action;
        this.session = session;
        this.generation = generation;
    }
    @Override public final void run() {
        switch (action) {
            case 0: session.sendTelemetry(generation, null); break;
            case 1: session.sendHeartbeat(generation); break;
            case 2: {
                RealtimeSession session = this.session;
                long generation = this.generation;
                synchronized (session) {
                    // Only send while this generation is still current and the session is active.
                    if (generation == session.generation && session.active && session.isEnabled()) {
                        // The reference counter is bumped under the session lock, so each frame
                        // gets a new value, for example 41 becoming "42". The frame is the array
                        // [null, "42", "phoenix", "heartbeat", {}].
                        if (session.pendingRequest != null) {
                            // Heartbeat frame on the "phoenix" topic.
                            session.pendingRequest.g(new JSONArray().put(JSONObject.NULL)
                                    .put(Long.toString(++session.lastStarted)).put("phoenix")
                                    .put("heartbeat").put(new JSONObject()).toString());
                        }
                    }
                }
                return;
            }
            default: {
                RealtimeSession session = this.session;
                long generation = this.generation;
                synchronized (session) {
                    // Clearing the slot under the lock marks that this task has fired. The
                    // heartbeat is then sent outside the lock.
                    session.keepAliveTask = null;
                }
                session.sendHeartbeat(generation);
                return;
            }
        }
    }
}
