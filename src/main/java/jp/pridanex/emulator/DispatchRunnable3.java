/*
 * Each kind casts target to a different type and does one short job: tearing down performance
 * hints, loading and showing profiles, autosaving, reloading the HUD, closing or recreating
 * activities, deleting a file, forwarding guest network frames to peers, sending heartbeats,
 * batching outgoing hub signals, and loading patch repositories. Some kinds chain together. Kind 4
 * builds an AndroidProfiles and passes a kind-1 instance as the completion of its load. Kind 25
 * clears reconnectScheduled when it finishes and asks the HubClient to schedule it again while
 * signals remain queued.
 */
package jp.pridanex.emulator;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several small tasks on {@link #target}, chosen by {@link #kind}.
 */
public final class DispatchRunnable3 implements Runnable {
    /**
     * Values 0 to 28 pick a branch and any other value falls to the default branch; a target of
     * the wrong type throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable3(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @SuppressWarnings({"unchecked", "rawtypes", "SuspiciousMethodCalls", "ClassEscapesDefinedScope"})
    @Override
    public final void run() {
        switch (kind) {
            // The binding is released and then marked cancelled with an empty mask before the
            // handler thread quits; quitSafely still runs messages that are already due.
            case 0 -> {
                final AndroidPerformance t = (AndroidPerformance) target;
                final PerformanceBoostController binding = t.hintBinding;
                if (binding != null) {
                    binding.release();
                    binding.cancelled = true;
                    binding.presetMask = 0;
                }
                t.handlerThread.quitSafely();
            }
            case 1 -> {
                AndroidProfiles.showLoaded((AndroidProfiles) target);
            }
            // The frame window is re-primed before the save, and any exception from save is
            // swallowed, so a failed save still restarts the window.
            case 2 -> {
                final CompatibilityRecorder t = (CompatibilityRecorder) target;
                t.frameStats.primed = false;
                try {
                    t.finishSession(false);
                } catch (final Exception ignored) {
                }
            }
            case 3 -> {
                final PerformanceHud t = (PerformanceHud) target;
                t.hudMode = PerformanceHud.loadHudMode(t.activity, t.titleId);
                t.refresh();
            }
            case 4 -> {
                final SurfaceCallback t = (SurfaceCallback) target;
                // Nothing is built once the activity is exiting, finishing or destroyed.
                if (t.activity.exiting || t.activity.isFinishing() || t.activity.isDestroyed()) {
                    return;
                }
                final AndroidProfiles profiles = new AndroidProfiles(t.activity, t.activity.profileStore,
                        t.activity.profileSettings,
                        new EmulatorTask(t.activity, 2), new EmulatorTask(t.activity, 3),
                        new EnabledCheck(4, t));
                // When loading completes, a kind-1 runnable on the same instance calls showLoaded.
                profiles.load(new DispatchRunnable3(1, profiles));
            }
            case 5 -> {
                NetplayIce.pollEvents((NetplayIce) target);
            }
            case 6 -> {
                final Activity t = (Activity) target;
                // recreate is skipped for an activity that is already finishing or destroyed.
                if (!t.isFinishing() && !t.isDestroyed()) {
                    t.recreate();
                }
            }
            case 7 -> {
                ((ArtworkSettingsActivity) target).finish();
            }
            case 8 -> {
                final File target1 = (File) target;
                try {
                    // A file that is already gone is not an error, and an IOException is ignored.
                    Files.deleteIfExists(target1.toPath());
                } catch (final IOException ignored) {
                }
            }
            case 9 -> {
                // The target is a WeakReference, so the load runs only if the catalog is still
                // reachable, not closed and has a loadTask.
                final CompatibilityCatalog t = (CompatibilityCatalog) ((WeakReference) target).get();
                if (t != null && !t.closed && t.loadTask != null) {
                    t.loadTask.run();
                }
            }
            case 10 -> ((DriverOptionsActivity) target).finish();
            case 11 -> {
                final DriverProbeActivity t = (DriverProbeActivity) target;
                android.util.Log.w("X360Graphics", "Probe timed out");
                final String stage = ProbeResultCodes.validateStage(t.probeStage);
                // If validateStage returns null the message ends in "timeout-at-starting/0".
                t.finishProbe("X360_PROBE_ERROR:timeout-at-" + (stage == null ? "starting" : stage) + "/0");
            }
            case 12 -> ((DriverProbeReceiver) target).onReceiveResult(0, null);
            case 13 -> {
                ((EmulatorPollTask) target).emulator.keyboardDialog = null;
            }
            case 14 -> ((GameInfoActivity) target).finish();
            case 15 -> {
                ((GameDirectoryWatcher) target).stopAll();
            }
            case 16 -> {
                // The priority is set on the thread that runs this kind and stays lowered after
                // target returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) target).run();
            }
            case 17 -> ((GameSettingsActivity) target).onBackPressed();
            case 18 -> ((GpuCompatibilityActivity) target).finish();
            case 19 -> {
                final BackgroundSlideshowView t = (BackgroundSlideshowView) ((PeriodicTask) target).target;
                // The index wraps modulo 6, so 5 becomes 0; the secondary drawable then moves to
                // the primary view and the secondary view is cleared.
                t.imageIndex = (t.imageIndex + 1) % 6;
                final android.widget.ImageView primary = t.primaryImage;
                final android.widget.ImageView secondary = t.secondaryImage;
                primary.setImageDrawable(secondary.getDrawable());
                secondary.setImageDrawable(null);
            }
            case 20 -> ((ButtonPanelController) target).rememberFocus();
            case 21 -> ((StatusCheck) target).hide();
            case 22 -> {
                final NetplayEthernetBridge t = (NetplayEthernetBridge) target;
                // One 2048-byte buffer is reused for every receive while the loop runs until
                // closed.
                final byte[] packet = new byte[2048];
                while (!t.closed) {
                    try {
                        final java.net.DatagramPacket datagram =
                                new java.net.DatagramPacket(packet, packet.length);
                        t.socket.receive(datagram);
                        // A datagram is forwarded only if it comes from guestAddress on the
                        // socket's own local port and is 14 to 1600 bytes long.
                        if (!datagram.getAddress().equals(t.guestAddress) ||
                                datagram.getPort() != t.socket.getLocalPort() ||
                                datagram.getLength() < 14 ||
                                datagram.getLength() > 1600) {
                            continue;
                        }
                        // The frame is trimmed to the received length, because the shared buffer
                        // is overwritten by the next receive.
                        final byte[] frame = java.util.Arrays.copyOf(packet, datagram.getLength());
                        for (RtcConnection peer : (Collection<RtcConnection>) t.peers.values()) {
                            // packetsSent counts each peer that accepts the frame, so one frame
                            // sent to three peers adds 3.
                            if (peer.encryptAndSend(0, frame)) {
                                t.packetsSent.incrementAndGet();
                            }
                        }
                    } catch (final java.net.SocketTimeoutException ignored) {
                    } catch (final IOException error) {
                        // Any other IOException ends the loop only once the bridge is closed;
                        // otherwise receiving continues.
                        if (t.closed) {
                            break;
                        }
                    }
                }
            }
            case 23 -> ((RtcConnection) target).sendSignal("done", "");
            case 24 -> {
                final NetplayClient t = (NetplayClient) target;
                final NetplayEthernetBridge session = t.peerSession;
                if (session != null) {
                    // One timestamp is used for every peer, and heartbeats go only to peers whose
                    // state is 3 or 4.
                    final long now = System.nanoTime();
                    for (RtcConnection peer : (Collection<RtcConnection>) session.peers.values()) {
                        if (peer.state == 3 ||
                                peer.state == 4) {
                            peer.encryptAndSend(1,
                                    peer.pending.heartbeat(now));
                        }
                    }
                }
                final NetplayTunnel tunnel = t.relay;
                final ServerEntry relaySession = tunnel == null ? null : tunnel.session;
                // The relay heartbeat needs a tunnel, a session on it and a tunnel that is not
                // closed.
                if (relaySession != null && !tunnel.closed) {
                    tunnel.sendToPeer(relaySession, 1,
                            relaySession.pingTimer.heartbeat(System.nanoTime()));
                }
            }
            case 25 -> {
                final HubClient t = (HubClient) target;
                try {
                    final JSONArray batch = new JSONArray();
                    int protectedBytes = 0;
                    // A batch holds at most 32 signals totalling at most 14000 serialized
                    // characters; peek before poll keeps a signal that would push past the limit
                    // in the queue, e.g. sizes 9000 then 6000 take only the first.
                    final n2.y_2 activeSession = t.session;
                    final boolean ready = t.ready;
                    while (ready && activeSession != null && batch.length() < 32) {
                        final JSONObject next = (JSONObject) t.outgoingQueue.peek();
                        if (next == null || protectedBytes + next.toString().length() > 14_000) {
                            break;
                        }
                        final JSONObject signal = (JSONObject) t.outgoingQueue.poll();
                        // Guards against the queue being emptied between peek and poll.
                        if (signal == null) break;
                        batch.put(signal);
                        protectedBytes += signal.toString().length();
                    }
                    // The batch is sent as a single "signal_batch" request with a fresh random id,
                    // and only while the client is ready and has a session.
                    if (ready && activeSession != null && batch.length() > 0) {
                        JSONObject request = new JSONObject()
                                .put("id", java.util.UUID.randomUUID().toString())
                                .put("action", "signal_batch")
                                .put("payload", new JSONObject().put("signals", batch));
                        ((A2.g_2) activeSession).g(request.toString());
                    }
                } catch (final JSONException ex) {
                    throw new IllegalArgumentException(ex);
                } finally {
                    // The flag is always cleared first, so scheduleReconnect can queue another run
                    // for signals still waiting.
                    t.reconnectScheduled.set(false);
                    if (t.ready && !t.outgoingQueue.isEmpty()) {
                        t.scheduleReconnect();
                    }
                }
            }
            case 26 -> {
                final OfflineAchievementsActivity t = (OfflineAchievementsActivity) target;
                // Walks back one level: mode 2 returns to the titles of the current profile, mode
                // 1 returns to the profile list, and any other mode finishes.
                if (t.mode == 2) {
                    t.showTitlesFor(t.profile);
                    return;
                }
                if (t.mode == 1) {
                    t.showProfiles();
                    return;
                }
                t.finish();
            }
            case 27 -> {
                final PatchCatalog t = (PatchCatalog) target;
                try {
                    t.loadBundledPatches();
                    // Bundled patches always load first; repositories are fetched only when
                    // "automatic" is on, which is the default.
                    if (!t.prefs.getBoolean("automatic", true)) return;
                    for (String url : (ArrayList<String>) t.getRepositories()) {
                        try {
                            t.syncRepository(url);
                        } catch (final Exception error) {
                            // A failure is recorded for its url and the remaining repositories are
                            // still tried.
                            t.recordError(url, error);
                        }
                    }
                } catch (final Exception error) {
                    t.recordError("bundled", error);
                } finally {
                    // Reset in finally, so it also clears after the early return and after errors.
                    PatchCatalog.busy.set(false);
                }
            }
            case 28 -> ((PatchesActivity) target).finish();
            default -> {
                // Finishes only while alive and not in picture-in-picture mode.
                final Activity t =
                        (PipUnavailableActivity) target;
                if (!t.isFinishing() && !t.isDestroyed() && !t.isInPictureInPictureMode()) {
                    t.finish();
                }
            }
        }
    }
}
