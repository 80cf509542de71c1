/*
 * Runs one netplay service job, chosen by kind, against the service's shared client and its
 * timestamp, busy, errorCode and launchNonce fields. Kind 0 refreshes local addresses and resends
 * them to a live room. Kind 1 leaves any joined room and closes the client. Kind 2 publishes
 * state, and kind 3 is the periodic poll. Every other kind asks each registered listener to
 * refresh its UI. Errors go to the service's handler, except in kind 1, where they are dropped.
 */
package jp.pridanex.emulator;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Netplay service tasks: refreshing local addresses, leaving the room on shutdown,
 * publishing state, polling the room, and refreshing the listeners' UI.
 */
public final class NetplayTask implements Runnable {
    public final int kind;
    public final NetplayService service;

    public NetplayTask(NetplayService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NetplayService service = this.service;
                try {
                    // A resend happens only when the addresses actually changed, and only while
                    // live mode is on and a room state exists.
                    if (service.netplayState.updateLocalAddresses()) {
                        NetplayClient client = service.netplayState;
                        if (client.liveMode && client.roomState != null) {
                            service.netplayState.sendAction("library", null);
                            service.publishState();
                        }
                    }
                } catch (Exception e) {
                    service.handleError(e);
                }
                break;
            }
            case 1: {
                NetplayService service = this.service;
                try {
                    // Leave is sent only when the room state holds a room object.
                    if (service.netplayState.roomState != null && service.netplayState.roomState.optJSONObject("room") != null) {
                        service.netplayState.sendAction("leave", null);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Because this sits in finally, the client is closed even when sending leave
                    // throws.
                    service.netplayState.close();
                }
                break;
            }
            case 2: {
                service.publishState();
                break;
            }
            case 3: {
                NetplayService service = this.service;
                // Polling happens only while a screen watches or while the room state holds a room;
                // otherwise the tick does nothing.
                if (service.watched || (service.netplayState.roomState != null && service.netplayState.roomState.optJSONObject("room") != null)) {
                    try {
                        // Leave the room once the launch nonce has not been refreshed for 30 seconds.
                        if (service.launchNonce != null && SystemClock.elapsedRealtime() - service.lastAliveTime > (long) 30000) {
                            // Clearing the nonce stops this timeout branch from firing again on
                            // later ticks.
                            service.netplayState.sendAction("leave", null);
                            service.launchNonce = null;
                            service.publishState();
                        } else if (!service.netplayState.liveMode || SystemClock.elapsedRealtime() >= service.timestamp) {
                            // In live mode, refresh at most once a second.
                            if (service.netplayState.liveMode) {
                                service.timestamp = SystemClock.elapsedRealtime() + (long) 1000;
                            }
                            service.netplayState.refreshConnection();
                            if (service.netplayState.liveMode) {
                                // A successful refresh clears the busy flag left by an earlier
                                // failure. It publishes only on that transition, not on every
                                // tick.
                                if (service.busy) {
                                    service.busy = false;
                                    service.errorCode = "";
                                    service.publishState();
                                }
                            } else {
                                // Polling mode: snapshot every 3s without a room, 8s while playing, else 1s.
                                long now = SystemClock.elapsedRealtime();
                                if (now >= service.timestamp) {
                                    service.netplayState.sendAction("snapshot", null);
                                    service.errorCode = "";
                                    JSONObject room = service.netplayState.roomState.optJSONObject("room");
                                    // Example: a room in phase playing schedules the next snapshot
                                    // 8000 ms later. Polling mode shares the timestamp field with
                                    // the live-mode throttle.
                                    long interval = room == null ? 3000 : room.optString("phase").equals("playing") ? 8000 : 1000;
                                    service.timestamp = now + interval;
                                    service.publishState();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // After any failure the next attempt is pushed back 5 seconds. Setting
                        // busy makes the next successful live refresh publish the cleared error.
                        service.timestamp = SystemClock.elapsedRealtime() + (long) 5000;
                        service.handleError(e);
                        service.busy = true;
                    }
                }
                break;
            }
            case 4: {
                // The list is copy-on-write, so listeners may register or unregister while this
                // loop runs.
                for (NetplayListener listener : (CopyOnWriteArrayList<NetplayListener>) service.listeners) {
                    listener.sessionUpdated();
                }
                break;
            }
            default: {
                for (NetplayListener listener : (CopyOnWriteArrayList<NetplayListener>) service.listeners) {
                    listener.sessionUpdated();
                }
                break;
            }
        }
    }
}
