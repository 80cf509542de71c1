/*
 * Serves several periodic or one-shot jobs: kind chooses the job, and target is cast to the
 * matching owner. Most kinds repost themselves after running, so each loop continues while its
 * guard holds; kind 3 and the default kind repost with no guard at all. Kind 0 drives the
 * performance HUD once a second from the native swap count. It feeds compatibility recording,
 * overlay checkpoints and the on-screen text. Kind 5 is a launch router for SessionActivity. It
 * polls until a previous process is gone and then starts the right activity.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import helpers.StringUtils;

public final class PeriodicTask implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PerformanceHud hud = (PerformanceHud) target;
                // skip when closed or disabled
                if (!hud.closed && hud.enabled && (hud.hudMode != 0 || hud.compatibilityRecorder != null || hud.overlay != null)) {
                    // The swap count and timestamp are sampled once here and shared by every
                    // consumer below, so all of them see the same frame sample.
                    long sessionId = hud.sessionId;
                    long swapCount = jp.pridanex.emulator.PerformanceHud.swapsNative(sessionId);
                    long nanoTime = SystemClock.elapsedRealtimeNanos();
                    PerformanceHud currentHud = (PerformanceHud) target;
                    CompatibilityRecorder compatibilityRecorder = currentHud.compatibilityRecorder;
                    if (compatibilityRecorder != null) {
                        EmulatorActivity activity = currentHud.activity;
                        long _sessionId = currentHud.sessionId;
                        // Snapshots are taken only while recording and only once at least 1000 ms
                        // of elapsed realtime have passed since lastSnapshotTime.
                        if (compatibilityRecorder.isRecording() && SystemClock.elapsedRealtime() - compatibilityRecorder.lastSample >= 1000L) {
                            compatibilityRecorder.captureFrame(activity, _sessionId);
                        }
                        currentHud = (PerformanceHud) target;
                        compatibilityRecorder = currentHud.compatibilityRecorder;
                        if (!compatibilityRecorder.closed) {
                            // The FPS checkpoint is handed to the recorder's executor rather than
                            // run inline, and it is skipped once the recorder has stopped.
                            var task = new FpsCheckpointTask(compatibilityRecorder, swapCount, nanoTime);
                            compatibilityRecorder.executor.execute(task);
                        }
                    }
                    currentHud = (PerformanceHud) target;
                    HudOverlayState overlay = currentHud.overlay;
                    if (overlay != null) {
                        long _sessionId = currentHud.sessionId;
                        if (!overlay.finished && overlay.active) {
                            overlay.frameCounter.update(swapCount, nanoTime);
                            long time = SystemClock.elapsedRealtime();
                            // Overlay checkpoints are written at most every ten seconds.
                            // lastCheckpointTime is updated before the write, so a failed write is
                            // not retried until the next ten-second window.
                            if (time - overlay.lastCheckpointTime >= 10000L) {
                                overlay.lastCheckpointTime = time;
                                try {
                                    HudOverlayState.writeCheckpoint(overlay.sessionRecord,
                                            HudOverlayState.parseStats(CompatibilityRecorder.snapshotNative(_sessionId)),
                                            System.currentTimeMillis());
                                    JSONObject response = overlay.buildStatus("running");
                                    ProfileResponseTask responseTask = new ProfileResponseTask(overlay, response, 0);
                                    overlay.executor.execute(responseTask);
                                } catch (Exception ignored) {
                                    Log.w("SessionHistory", "Checkpoint unavailable");
                                }
                            }
                        }
                    }
                    currentHud = (PerformanceHud) target;
                    // The text is rebuilt only when hudMode is above zero and frameStats.update
                    // returns true. Mode 1 shows one FPS line, mode 2 adds average, minimum and
                    // frame time, and mode 3 adds a pending-task line.
                    if (currentHud.hudMode > 0 && currentHud.frameStats.update(swapCount, nanoTime)) {
                        Context _activity = currentHud.activity;
                        FrameStats stats = currentHud.frameStats;
                        String hudText = _activity.getString(R.string.fps_hud_1, stats.fps);
                        hud = (PerformanceHud) target;
                        if (hud.hudMode >= 2) {
                            StringBuilder stringBuilder = StringUtils.builderOf(hudText, "\n");
                            Context context = hud.activity;

                            FrameStats _stats = hud.frameStats;
                            var args = new Object[]{_stats.averageFps, hud.frameStats.minFps, hud.frameStats.frameTime};
                            hudText = stringBuilder.append(context.getString(R.string.fps_hud_2, args)).toString();
                        }
                        hud = (PerformanceHud) target;
                        if (hud.hudMode == 3) {
                            TaggedValue pendingTask = hud.pendingTask;
                            StringBuilder stringBuilder = StringUtils.builderOf(hudText, "\n");
                            String taskText;
                            if (pendingTask != null) {
                                long uptimeMillis = SystemClock.elapsedRealtime();
                                var mGeneration = hud.generation;

                                // The pending text is shown only if its count matches the current
                                // generation and the current time falls within the window after
                                // handle. For example, with handle 1000 and now 8000 the gap is
                                // 7000, so the no-task text appears; a time before handle also
                                // shows no-task.
                                if (pendingTask.count == mGeneration) {
                                    long deadline = pendingTask.handle;
                                    // shown for at most six seconds
                                    if (uptimeMillis < deadline || (uptimeMillis - deadline > 6000L)) {
                                        taskText = hud.activity.getString(R.string.fps_hud_no_task);
                                    } else {
                                        taskText = (String) pendingTask.payload;
                                    }
                                } else {
                                    taskText = hud.activity.getString(R.string.fps_hud_no_task);
                                }
                            } else {
                                taskText = hud.activity.getString(R.string.fps_hud_no_task);
                            }
                            hudText = stringBuilder.append(taskText).toString();
                        }
                        jp.pridanex.emulator.EmulatorActivity context = hud.activity;
                        // Netplay sessions add one more line. It shows lastValue while the current
                        // time is within 15000 ms of lastSwapCount. It shows the pending text when
                        // that time has passed or lastValue is negative.
                        if (context.getIntent().hasExtra("netplay_nonce")) {
                            StringBuilder stringBuilder = StringUtils.builderOf(hudText, "\n");
                            String name;
                            if (hud.lastValue >= 0) {
                                long time = SystemClock.elapsedRealtime();
                                hud = (PerformanceHud) target;
                                if (time - hud.lastSwapCount < 15000L) {
                                    Object value = hud.activity;
                                    var args = new Object[]{hud.lastValue};
                                    name = ((Context) value).getString(R.string.netplay_overlay, args);
                                } else {
                                    name = hud.activity.getString(R.string.netplay_overlay_pending);
                                }
                            } else {
                                name = hud.activity.getString(R.string.netplay_overlay_pending);
                            }
                            hudText = stringBuilder.append(name).toString();
                        }
                        currentHud = (PerformanceHud) target;
                        var text = hudText;
                        currentHud.hudView.setText(text);
                    }
                    currentHud = (PerformanceHud) target;
                    var task = this;
                    long delay = 1000L;
                    // The repost sits inside the guard, so closing or disabling the HUD ends the
                    // one-second loop after the current run.
                    currentHud.mainHandler.postDelayed(task, delay);
                }
                return;
            }
            case 1: {
                HistoryActivity activity = (HistoryActivity) target;
                // The log reloads every second only while the activity is resumed, in log mode and
                // following live. When any of those is false, the task is not reposted.
                if (activity.resumed && activity.logMode && activity.liveFollow) {
                    activity.loadLog();
                    activity.handler.postDelayed(this, 1000L);
                }
                return;
            }
            case 2: {
                BackgroundSlideshowView slideshow = (BackgroundSlideshowView) target;
                // Cycling runs only while the slideshow is attached and visible, so a hidden or
                // detached slideshow stops reposting.
                if (slideshow.isAttachedToWindow() && slideshow.getWindowVisibility() == View.VISIBLE) {
                    ImageView imageView = slideshow.secondaryImage;
                    int[] images = BackgroundSlideshowView.backgroundImages;
                    // The index wraps over six images, so index 5 gives 0. The secondary image
                    // fades from alpha 0 to 0.78 over 3200 ms, and a DispatchRunnable3 runs when
                    // the fade ends.
                    int nextIndex = (slideshow.imageIndex + 1) % 6;
                    imageView.setImageResource(images[nextIndex]);
                    imageView.setAlpha(0.0f);
                    var animation = imageView.animate().alpha(0.78f).setDuration(3200L);
                    var endTask = new DispatchRunnable3(19, this);
                    var endAnimation = animation.withEndAction(endTask);
                    endAnimation.start();
                    // 11 seconds
                    slideshow.postDelayed(this, 11000L);
                }
                return;
            }
            case 3: {
                RemoteControllersActivity activity = (RemoteControllersActivity) target;
                // Refreshes and reposts with no stop condition in this branch.
                activity.refresh();
                // 0.5 seconds
                activity.handler.postDelayed(this, 500L);
                return;
            }
            case 4: {
                SafLaunchActivity safLaunchActivity = (SafLaunchActivity) target;
                // Sends a netplay keep-alive while the activity is not destroyed, has not handed
                // off and holds a nonce. The heartbeat stops once any of these fails.
                if (!safLaunchActivity.destroyed && !safLaunchActivity.handedOff && safLaunchActivity.netplayNonce != null) {
                    safLaunchActivity.sendNetplayAction("netplay-game-alive");
                    // 5 seconds
                    long delay = 5000L;
                    safLaunchActivity.mainHandler.postDelayed(this, delay);
                }
                return;
            }
            case 5: {
                SessionActivity sessionActivity = (SessionActivity) target;
                if (!sessionActivity.isFinishing()) {
                    Intent intent;
                    try {
                        Intent intent2;
                        intent = sessionActivity.getIntent();
                        // verifySafHandoff may throw IOException. In that case routing is skipped
                        // and the permission-denied dialog below is shown.
                        ArchiveUtils.verifySafHandoff(sessionActivity, intent);
                        intent2 = sessionActivity.getIntent();
                        // A previous_pid of 0, which is also the default when the extra is
                        // missing, skips the wait. Otherwise, while the proc entry built from the
                        // pid exists, this polls every 100 ms until the entry is gone or
                        // startDeadline passes.
                        var previousPid = intent2.getIntExtra("previous_pid", 0);

                        // the previous process is still running
                        if (previousPid > 0 && new File(StringUtils.concat(previousPid, "/proc/")).exists()) {
                            // When it is past the handoff deadline
                            if (SystemClock.uptimeMillis() >= sessionActivity.deadline) {
                                new DialogBuilder(sessionActivity).setMessage(R.string.interrupted_start_timeout_error)
                                    .setPositiveButton(android.R.string.ok, new SessionFinishListener(this, 1))
                                    .show();
                            } else {
                                sessionActivity.handler.postDelayed(this, 100L);
                            }
                        } else {
                            String gamePath = sessionActivity.getIntent().getStringExtra("game_path");
                            boolean hasContentInstallRequest = sessionActivity.getIntent().hasExtra("install_title_id");
                            // When there is neither an install request nor a game path, the
                            // return_to_frontend extra sends the task to the back and finishes,
                            // instead of opening the launcher.
                            if (!hasContentInstallRequest && gamePath == null) {
                                intent = sessionActivity.getIntent();
                                if ((intent != null ? intent.getBooleanExtra("jp.pridanex.emulator.return_to_frontend", false) : false)) {
                                    sessionActivity.moveTaskToBack(true);
                                    sessionActivity.finish();
                                    return;
                                }
                            }

                            Class activityClass;
                            // An install request goes to ToolsActivity, a game path to
                            // EmulatorActivity, and anything else to LauncherActivity. The install
                            // check wins when both an install request and a game path are present.
                            if (hasContentInstallRequest) {
                                activityClass = ToolsActivity.class;
                            } else if (gamePath == null) {
                                activityClass = LauncherActivity.class;
                            } else {
                                activityClass = EmulatorActivity.class;
                            }
                            intent2 = new Intent(sessionActivity, activityClass);
                            if (hasContentInstallRequest) {
                                intent2.putExtra("page", "content").putExtra("title_id", sessionActivity.getIntent().getIntExtra("install_title_id", 0)).putExtra("pick_content", true);
                            } else if (gamePath != null) {
                                // Game launches copy every original extra and fall back to the
                                // file name for game_name. They also add the resolution, FPS limit
                                // and touch-control preferences, defaulting to -1, -1 and true
                                // when unset.
                                intent2.putExtras(sessionActivity.getIntent());
                                DialogUtils.attachGameClipData(intent2);
                                if (!intent2.hasExtra("game_name")) {
                                    // get a file name from the path string
                                    intent2.putExtra("game_name", new File(gamePath).getName());
                                }
                                SharedPreferences preferences = sessionActivity.getSharedPreferences("android_settings", Context.MODE_PRIVATE);
                                var resolution = preferences.getInt("resolution", -1);
                                intent2.putExtra("resolution", resolution);
                                var fpsLimit = preferences.getInt("fps_limit", -1);
                                intent2.putExtra("fps_limit", fpsLimit);
                                boolean touchControls = preferences.getBoolean("touch_controls", true);
                                intent2.putExtra("touch_controls", touchControls);
                            }
                            sessionActivity.startActivity(intent2);
                            // Finishing right after startActivity keeps this routing activity out
                            // of the back stack.
                            sessionActivity.finish();
                        }
                    } catch (final IOException e) {
                        // On failure no activity is started. The dialog offers only the finish
                        // button and also handles being cancelled.
                        AlertDialog.Builder arg2 = new DialogBuilder(sessionActivity).setTitle(R.string.xenia_uri_permission_denied).setMessage(DialogUtils.describeError(sessionActivity, e));
                        SessionFinishListener arg3 = new SessionFinishListener(this, 0);
                        int positiveButtonLabel = R.string.launcher_finish;
                        arg2.setPositiveButton(positiveButtonLabel, arg3).setOnCancelListener(new CancelHandler(8, this)).show();
                    }
                }
                return;
            }
            case 6: {
                GamepadOverlayView overlay = (GamepadOverlayView) target;
                // A single frame is emitted only while the overlay is visible, and this kind never
                // reposts itself.
                if (overlay.getVisibility() == View.VISIBLE) {
                    overlay.emitFrame();
                }
                return;
            }
            default: {
                TraceActivity activity3 = (TraceActivity) target;
                // Keeps setting the hint overlay's menu open on every run, and skips the call
                // while the controller is null.
                StatusCheck hintOverlayController = activity3.hintOverlay;
                if (hintOverlayController != null) {
                    hintOverlayController.setMenuOpen(true);
                }
                // 0.05 seconds
                activity3.handler.postDelayed(this, 50L);
            }
        }
    }
}
