/*
 * The game screen: runs the emulator core of the xenia-app library on a WindowSurfaceView for the
 * game named by the launch intent (game_path, title_id, game_name, ...).
 *
 * Startup: the session log (WindowedAppActivity), then SessionStartTask claims the SAF source,
 * the network lock, PiP options, the compatibility recorder and the session history, and builds
 * the window. When the surface first has a size (SurfaceCallback) the profile check runs, then on
 * the worker the core is created and its port checked (onSurfaceDestroyed, named so by its
 * callers), bound (onSurfaceChanged), given the surface on the UI thread (attachSurface) and
 * launched (finishStartup); LaunchTask reports the launch status.
 *
 * While it runs, EmulatorPollTask polls the core every 50 ms (menu, keyboard and picker requests,
 * rumble), key and motion events go to the four controller slots, the touch overlay feeds slot 0,
 * and the pause state follows the menus, dialogs, prompts and lifecycle. Audio focus, picture in
 * picture with a companion app, the HUD, the session history, netplay keep-alive and statistics
 * hang off the same activity. The in-game actions are EmulatorActionRunnable codes.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class EmulatorActivity extends WindowedAppActivity implements EmptyMarker {
    // Read by callers so that this class, and through it the native library, is initialized.
    public static final int DEFAULT_FLAG;
    public static final int DEFAULT_MODE;
    public static final int REQUEST_CODE;
    public static final int classFlag;
    /** Request code of the document picker the core asks for (pollUiFlags bit 2). */
    public static final int PICK_DOCUMENT = 20;
    /** Request code of the picture-in-picture notice (PipUnavailableActivity), kept in pipRequestCode. */
    public static final int PIP_NOTICE = 21;
    /** EmulatorActionRunnable codes of the in-game menu, after the favorites, and their labels. */
    public static final int[] MENU_ACTIONS = {4, 8, 9, 10, 12, 13, 15, 16, 19, 20, 21, 22, 26, 27, 28};
    public static final int[] MENU_LABELS = {R.string.pip_title, R.string.settings_controller_title, R.string.rumble_title,
            R.string.controller_shortcuts_title, R.string.quick_favorites, R.string.settings_remote_title, R.string.hud_title,
            R.string.screen_mode_title, R.string.reset, R.string.emulator_reload, R.string.emulator_restart,
            R.string.emulator_quit_title, R.string.history_title, R.string.history_log_title, R.string.settings_diagnostics_title};

    static {
        DEFAULT_FLAG = DEFAULT_STATE;
        DEFAULT_MODE = 0;
        REQUEST_CODE = PICK_DOCUMENT;
        classFlag = 0;
    }

    // --- Native core ---
    /** The running core instance, 0 while there is none. */
    public long nativeHandle;
    public long titleId;
    public String gamePath;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /** Its AtomicLong holds the current startup token; a new token drops late startup steps. */
    public final ThrottledByteSource throttle = new ThrottledByteSource();

    // --- Lifecycle ---
    public boolean exiting;
    public boolean exited;
    public boolean finishing;
    public boolean destroyed;
    public boolean closing;
    public boolean restarting;
    public boolean running;
    public boolean resumed;
    public boolean paused;
    public boolean stopped;
    public boolean shuttingDown;
    /** Set once the end of the session has been recorded. */
    public boolean sessionFinished;
    public boolean launchPending;
    public boolean launched;
    public boolean surfaceReady;
    public boolean surfaceStarted;
    public boolean surfaceAttached;

    // --- Pause and dialog state ---
    public boolean menuPaused;
    public boolean overlayPaused;
    public boolean dialogPaused;
    public boolean emulationPaused;
    public boolean promptEnabled;
    public boolean promptShown;
    public boolean promptDeclined;
    public boolean promptVisible;
    public boolean dialogVisible;
    public boolean menuVisible;
    public boolean inputActive;
    public boolean dialogActionPending;
    public boolean checkInProgress;
    public boolean taskPending;
    public boolean toggleEnabled;
    public boolean choicePromptPending;
    public boolean postDialogEncrypted;
    public int emulatorCallbackGeneration;
    public AlertDialog menuDialog;
    public AlertDialog optionsDialog;
    public AlertDialog messageDialog;
    public AlertDialog confirmDialog;
    public Dialog inputDialog;
    public AlertDialog overlayDialog;
    public AlertDialog panelDialog;
    public Dialog activeDialog;
    public AlertDialog choiceDialog;
    public Dialog keyboardDialog;

    // --- Views ---
    public LinearLayout launchProgress;
    public TextView statusView;
    /** Holds the touch overlay and the touch menu button; shown when touch controls are on. */
    public FrameLayout overlayView;
    public final OverlayConfig overlayConfig = new OverlayConfig();
    /** ready: the firmware check ran; forced: it asks for the overlay; see AliasMerger. */
    public final StateFlags overlayState = new StateFlags();
    public boolean overlayVisible;
    public List overlayLayout;
    public SlotBindingTask touchOverlay;
    public MenuTouchOverlay menuButton;
    public TextView controlsHint;
    public KeyInputView keyboardInputView;
    public boolean softKeyboardVisible;
    public boolean documentPickerOpen;
    public ContentFrame hudFrame;
    public boolean touchControlsEnabled = true;
    public int touchButtons;
    public final float[] touchAxes = new float[6];

    // --- Controllers ---
    /** slot<N>: device descriptor, "keyboard", "disconnected" or "virtual"; type<N>; mapping.* */
    public SharedPreferences controllerPrefs;
    public final MotionAxisState[] slotStates = new MotionAxisState[4];
    public final int[] slotDeviceIds = {-1, -1, -1, -1};
    public ControllerRumbleManager rumbleManager;
    public final BindingTable bindingTable = new BindingTable();
    public int bindingGeneration;
    public int boundButtonMask;
    public String appliedErrorMessage;
    public boolean buttonDetection;

    // --- Audio ---
    /** ready: focus changes are ignored; busy: the game holds audio focus. */
    public final StateFlags audioState = new StateFlags();
    public boolean audioInterrupted;
    public boolean audioUnavailable;
    public AudioFocusRequest audioFocusRequest;

    // --- Picture in picture ---
    public SessionOptions pipOptions;
    public boolean pipActive;
    public boolean pipInProgress;
    public boolean pipAudioEnabled = true;
    public int pipReloadToken;
    public boolean pipReloadPending;
    public int pipRequestCode;
    public boolean backgroundRequested;

    // --- Services ---
    public Object safSource;
    public ResourceLock networkLock;
    public CompatibilityRecorder compatRecorder;
    public HudOverlayState hudState;
    public PerformanceHud performanceHud;
    public AndroidPerformance performance;
    public UsbPortal usbPortal;
    public EmulatorPollTask pollTask;
    public EmulatorPollTask netplayTask;
    public String activeNonce;
    public String netplaySession;
    public GameEntry currentGame;
    public Object statsReporter;
    public boolean statisticsSent;
    public boolean statisticsDisabled;
    public long nextStatisticsCheckAt;
    public SharedPreferences profileStore;
    public Bundle profileSettings;

    /** Whether the touch overlay shows for this title (controls.json visible:<title>). */
    public static final class OverlayConfig {
        public boolean visible = true;
    }

    /**
     * Controller shortcut bindings: each binds a set of buttons to an OverlayToggle key. match
     * gives the binding whose buttons are exactly the held ones.
     */
    public static final class BindingTable {
        public final ArrayList bindings = new ArrayList();

        public final void setBindings(List entries) {
            bindings.clear();
            bindings.addAll(entries);
        }

        public final String match(int heldMask) {
            for (Object item : bindings) {
                BindingEntry binding = (BindingEntry) item;
                int mask = 0;
                for (Object button : binding.buttons) mask |= MotionAxisState.keyCodeToButton((Integer) button);
                if (mask != 0 && mask == heldMask) return binding.action;
            }
            return null;
        }
    }

    // --- Natives of the core (library xenia-app) ---

    /** bit 0: the core's menu is open, bit 1: it wants the soft keyboard, bit 2: a file picker. */
    public static native int pollUiFlags(EmulatorActivity activity, long handle);

    /** One int per slot: low 16 bits the rumble level, high 16 bits a token. */
    public static native int[] pollRumbleValues(EmulatorActivity activity, long handle);

    /** A pending keyboard request {id, maxLength, flags, title, description, default}, or null. */
    public static native String[] pollKeyboardRequest(EmulatorActivity activity);

    /** Answers keyboard request id with text (accepted false = cancelled); true when taken. */
    public static native boolean matches(EmulatorActivity activity, long id, String text, Boolean accepted);

    /** Soft keyboard input: kind 0 text, 1 delete, 2 enter. */
    public static native void showMessage(EmulatorActivity activity, String text, int kind);

    /** Creates the core for a game with the given cvars (flat name/value pairs); 0 on failure. */
    public static native long createNative(String gamePath, long titleId, String[] cvars);

    /** A port the core needs that is already taken, or 0. */
    public static native int portNative(long handle);

    /** Hands the surface (null detaches) and its size to the core. */
    public static native void surfaceNative(long handle, android.view.Surface surface, int width, int height);

    /** Loads and starts the title; 0 on success, otherwise an error code. */
    public static native int launchNative(long handle);

    public static native void pauseNative(long handle, boolean paused);

    public static native void muteNative(long handle, boolean muted);

    /** 0 exit, 1 reset, 2 reload the title. */
    public static native void commandNative(long handle, int command);

    /** The path picked for the core's file picker, or null when cancelled. */
    public static native void pickedNative(long handle, String path);

    /** Stops the core and frees it; returns its exit code. */
    public static native int destroyNative(long handle);

    // --- Startup ---

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        gamePath = intent.getStringExtra("game_path");
        titleId = Integer.toUnsignedLong(EmulatorUtils.getTitleIdExtra(intent));
        // The session's readers (SessionStartTask, the recorder) take title_id as a long, as SafLaunchActivity hands it.
        intent.putExtra("title_id", titleId);
        activeNonce = intent.getStringExtra("netplay_nonce");
        netplaySession = activeNonce;
        touchControlsEnabled = intent.getBooleanExtra("touch_controls", true);
        controllerPrefs = getSharedPreferences("controllers", MODE_PRIVATE);
        profileStore = getSharedPreferences("profiles", MODE_PRIVATE);
        profileSettings = savedInstanceState;
        for (int i = 0; i < 4; i++) slotStates[i] = new MotionAxisState();
        rumbleManager = new ControllerRumbleManager(this);
        super.onCreate(savedInstanceState);
        if (gamePath == null) {
            Log.w("xenia", "Emulator started without a game");
            finish();
            return;
        }
        currentGame = new GameEntry(intent.getStringExtra("game_name"), gamePath, null);
        currentGame.titleId = (int) titleId;
        launchPending = true;
    }

    /** The session starts with the driver and layer configuration of this title (DriverStore.putDriverConfig), which the recorder reads. */
    @Override
    public Runnable startupAction(Bundle savedInstanceState) {
        Bundle config = savedInstanceState != null ? new Bundle(savedInstanceState) : new Bundle();
        try {
            DriverStore drivers = new DriverStore(this);
            String driver = getIntent().getStringExtra("driver_id");
            drivers.putDriverConfig(config, driver != null ? driver : drivers.resolveGameDriver((int) titleId), (int) titleId);
        } catch (IOException | RuntimeException e) {
            Log.w("xenia", "Driver configuration unavailable", e);
        }
        return new SessionStartTask(this, config, new WindowedAppTask(this, 0), 1);
    }

    @Override
    public void onWindowPrepared(FrameLayout frame, WindowSurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceCallback(this, surfaceView));
        keyboardInputView = new KeyInputView(this, new EmulatorCallback(this));
        frame.addView(keyboardInputView, new FrameLayout.LayoutParams(1, 1));

        overlayView = new FrameLayout(this);
        overlayView.setVisibility(View.GONE);
        frame.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));

        hudFrame = new ContentFrame(this, null);
        frame.addView(hudFrame, new FrameLayout.LayoutParams(-1, -1));

        controlsHint = SettingsTransfer.createLabel(this, getString(R.string.menu_select), 13, -4669252, false);
        controlsHint.setVisibility(View.GONE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        frame.addView(controlsHint, hintParams);

        launchProgress = SettingsTransfer.createColumn(this);
        launchProgress.setGravity(Gravity.CENTER);
        launchProgress.addView(new ProgressBar(this));
        statusView = SettingsTransfer.createLabel(this, getString(R.string.emulator_preparing), 16, -854541, false);
        statusView.setGravity(Gravity.CENTER);
        launchProgress.addView(statusView);
        frame.addView(launchProgress, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        requestAudio();
    }

    /** Worker step after the surface is ready: creates the core and checks its port. */
    public static void onSurfaceDestroyed(EmulatorActivity activity, long titleId) {
        long token = ((AtomicLong) activity.throttle.target).incrementAndGet();
        try {
            if (activity.nativeHandle == 0L) {
                long handle = createNative(activity.gamePath, titleId, activity.cvars());
                if (handle == 0L) {
                    throw new IllegalStateException(activity.getString(R.string.launch_failed));
                }
                boolean kept;
                synchronized (activity) {
                    kept = !activity.destroyed && !activity.exiting;
                    if (kept) {
                        activity.nativeHandle = handle;
                        synchronized (RemoteInputBridge.sLock) {
                            RemoteInputBridge.currentActivity = activity;
                            RemoteInputBridge.sNativeHandle = handle;
                        }
                    }
                }
                if (!kept) {
                    destroyNative(handle);
                    return;
                }
            }
            int port = portNative(activity.nativeHandle);
            activity.runOnUiThread(new TaskRunner2(activity, port, token, 0));
        } catch (Exception | LinkageError e) {
            Exception failure = e instanceof Exception ? (Exception) e : new IllegalStateException(e);
            activity.runOnUiThread(new DispatchRunnable4(activity, failure, "prepare", 9));
        }
    }

    /** Worker step once the port is free: binds the controllers to the core. */
    public static void onSurfaceChanged(EmulatorActivity activity, long token) {
        if (activity.nativeHandle == 0L) return;
        RemoteInputBridge.setIsActive(true);
        activity.runOnUiThread(new EmulatorTask2(activity, token, 2));
    }

    /** UI step: gives the surface to the core and sets up the input overlays on it. */
    public void attachSurface() {
        if (destroyed || nativeHandle == 0L || surfaceView == null) return;
        surfaceNative(nativeHandle, surfaceView.getHolder().getSurface(), surfaceView.getWidth(), surfaceView.getHeight());
        if (touchOverlay == null) {
            touchOverlay = new SlotBindingTask(this, nativeHandle, new EmulatorCallback(this), new EmulatorTask(this, 1));
            overlayView.addView(touchOverlay, new FrameLayout.LayoutParams(-1, -1));
            menuButton = new MenuTouchOverlay(this, touchOverlay.getMenuButtonVisibility());
            overlayView.addView(menuButton, new FrameLayout.LayoutParams(-1, -1));
        }
        if (usbPortal == null) usbPortal = new UsbPortal(this, nativeHandle);
        surfaceReady = true;
        statusView.setText(R.string.emulator_preparing);
        executor.execute(new EmulatorTask2(this, ((AtomicLong) throttle.target).get(), 3));
    }

    /** Worker step: launches the title and reports the status. */
    public static void finishStartup(EmulatorActivity activity, long token) {
        if (activity.nativeHandle == 0L || ((AtomicLong) activity.throttle.target).get() != token) return;
        int status = launchNative(activity.nativeHandle);
        new LaunchTask(activity, status, 1).run();
    }

    /** Passes a launch status from the worker to the UI thread. */
    public static void handleLaunchStatus(EmulatorActivity activity, int status) {
        activity.runOnUiThread(new LaunchTask(activity, status, 0));
    }

    /** The launch succeeded and its progress is hidden: the session runs. */
    public void onLaunchFinished() {
        running = true;
        // From now on the game menu's quit asks first (EmulatorActionRunnable 22).
        promptEnabled = true;
        RemoteInputBridge.setIsActive(true);
        if (pollTask == null) {
            pollTask = new EmulatorPollTask(this, 0);
            handler.post(pollTask);
        }
        if (netplaySession != null && netplayTask == null) {
            netplayTask = new EmulatorPollTask(this, 1);
            handler.post(netplayTask);
        }
        if (performance == null) performance = new AndroidPerformance(this);
        if (performanceHud == null) {
            performanceHud = new PerformanceHud(this, hudFrame, nativeHandle, compatRecorder, hudState);
        }
        applyControllerSettings();
        applyPipOptions();
        updatePauseState();
    }

    public void hideLaunchProgress() {
        if (launchProgress != null) launchProgress.setVisibility(View.GONE);
    }

    /** The startup chain stopped with an error the user can only leave. */
    public void showLaunchError(String message) {
        hideLaunchProgress();
        showFatalError(message);
    }

    public void showFatalError(String message) {
        launchPending = false;
        if (isFinishing() || isDestroyed()) return;
        messageDialog = new DialogBuilder(this).setTitle(R.string.error_title).setMessage(message)
                .setPositiveButton(R.string.button_exit, new EmulatorDialogClickListener2(this, 5))
                .setOnCancelListener(new FinishOnCancelListener2(this, 0)).create();
        messageDialog.setOnDismissListener(new EmulatorDismissListener(this, 2));
        dialogVisible = true;
        messageDialog.show();
        updateDialogState();
    }

    /** A startup or shutdown step failed on the worker; shown on the UI thread. */
    public static void handleFailure(EmulatorActivity activity, Exception error, String step) {
        Log.w("xenia", "Emulator " + step + " failed", error);
        activity.showFatalError(DialogUtils.describeError(activity, error));
    }

    /** A chosen end-of-session action: logged with its message, then run. */
    public static void handleExitCode(EmulatorActivity activity, Integer messageRes, Runnable action) {
        if (activity.isDestroyed()) return;
        Log.i("xenia", "Session action " + activity.getString(messageRes));
        action.run();
    }

    /** The log cvars WindowedAppActivity put on the intent, as flat name/value pairs. */
    public final String[] cvars() {
        Bundle bundle = getIntent().getBundleExtra("jp.pridanex.emulator.WindowedAppActivity.EXTRA_CVARS");
        ArrayList<String> pairs = new ArrayList<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                pairs.add(key);
                pairs.add(String.valueOf(bundle.get(key)));
            }
        }
        int resolution = getIntent().getIntExtra("resolution", -1);
        if (resolution >= 0) { pairs.add("resolution"); pairs.add(Integer.toString(resolution)); }
        int fpsLimit = getIntent().getIntExtra("fps_limit", -1);
        if (fpsLimit >= 0) { pairs.add("fps_limit"); pairs.add(Integer.toString(fpsLimit)); }
        return pairs.toArray(new String[0]);
    }

    /** The touch overlay's menu button (EmulatorTask kind 1): opens the in-game menu. */
    public void applyPendingState() {
        openQuickMenu();
    }

    /** The profile check was left: nothing starts without a profile, so the game closes. */
    public void completePendingRequest(Object result) {
        if (!launched && !exiting) finish();
    }

    public int getTitleId() {
        return (int) titleId;
    }

    // --- Session ---

    /** Pauses the core whenever a menu, dialog, prompt or pause request wants it, or the screen is away. */
    public void updatePauseState() {
        boolean pause = menuPaused || overlayPaused || dialogPaused || (paused && !isInPictureInPictureMode() && !pipActive);
        if (pause != emulationPaused && nativeHandle != 0L) {
            emulationPaused = pause;
            pauseNative(nativeHandle, pause);
            if (performance != null) performance.applyHints(running, pause);
        }
        updateAudioState();
    }

    public void updateDialogState() {
        dialogPaused = dialogVisible || promptVisible || inputActive;
        updatePauseState();
    }

    public void pauseEmulation() {
        overlayPaused = true;
        updatePauseState();
    }

    public void resumeSession() {
        menuPaused = false;
        overlayPaused = false;
        backgroundRequested = false;
        updatePauseState();
    }

    public static void requestExit(EmulatorActivity activity) {
        activity.finishGame();
    }

    public static void requestReset(EmulatorActivity activity) {
        if (activity.nativeHandle != 0L) commandNative(activity.nativeHandle, 1);
    }

    public static void requestReload(EmulatorActivity activity) {
        if (activity.nativeHandle != 0L) commandNative(activity.nativeHandle, 2);
    }

    /** Saves a memory dump of the running title (EmulatorActionRunnable codes 11 and 18). */
    public static void runBackgroundTask(EmulatorActivity activity) {
        long handle = activity.nativeHandle;
        if (handle != 0L) commandNative(handle, 3);
    }

    /** Runs a deferred action once the request token is still current and the activity alive. */
    public static void runDeferredAction(EmulatorActivity activity, long token, BackgroundRunnable pending, DeferredAction action) {
        if (activity.isDestroyed() || token != activity.emulatorCallbackGeneration) return;
        activity.handler.removeCallbacks(pending);
        action.run();
    }

    /** The security choice prompt closed: applies what the core holds back meanwhile. */
    public void applyPendingMemoryDump() {
        choicePromptPending = false;
        choiceDialog = null;
        updatePauseState();
    }

    /** Ends the game: the core stops on the worker and the session is recorded as stopped. */
    public void finishGame() {
        if (exiting) return;
        exiting = true;
        shuttingDown = true;
        // The handle is dropped at once, so nothing else reaches the core while it stops.
        final long handle = takeNativeHandle();
        RemoteInputBridge.detachActivity(this);
        executor.execute(() -> {
            int code = handle != 0L ? destroyNative(handle) : 0;
            Log.i("xenia", "Core exited with " + code);
            runOnUiThread(() -> {
                exited = true;
                running = false;
                shuttingDown = false;
                finishSession("stopped", null);
            });
        });
    }

    /** Records the end of the session ("handoff" or "stopped") and closes the screen. */
    public void finishSession(String reason, ExitInfo info) {
        if (sessionFinished) return;
        sessionFinished = true;
        closing = true;
        Log.i("xenia", "Session " + reason + (info != null ? ": " + info : ""));
        if (hudState != null) hudState.finish(reason);
        final CompatibilityRecorder recorder = compatRecorder;
        // Stopping waits for the recorder's last write, so it runs on the worker.
        if (recorder != null) backgroundExecutor.execute(() -> recorder.stopRecording("stopped".equals(reason)));
        sendNetplayMessage("netplay-game-ended");
        netplaySession = null;
        if (!isFinishing() && !destroyed) finish();
    }

    /** Restarts: next (for example the SessionActivity restart) or this game again. */
    public void restartEmulator(Intent next) {
        if (restarting) return;
        restarting = true;
        Intent intent = next != null ? next
                : new Intent(getIntent()).setClass(this, SessionActivity.class).putExtra("previous_pid", android.os.Process.myPid());
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finishGame();
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    // --- Audio ---

    /** Asks for game audio focus; a refusal marks audio unavailable. */
    public final void requestAudio() {
        AudioManager manager = getSystemService(AudioManager.class);
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .setOnAudioFocusChangeListener(new AudioFocusListener(this), handler).build();
        }
        int result = manager.requestAudioFocus(audioFocusRequest);
        audioUnavailable = result == AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        audioState.busy = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        updateAudioState();
    }

    /** Another app took the audio: the game pauses until the player resumes it. */
    public void onAudioInterrupted() {
        setToggle(OverlayToggle.PAUSE, true);
    }

    /** Mutes the core without focus, while paused, or in PiP with the companion's audio. */
    public void updateAudioState() {
        if (nativeHandle == 0L) return;
        boolean muted = !audioState.busy || emulationPaused || (pipActive && !pipAudioEnabled);
        muteNative(nativeHandle, muted);
    }

    public void refreshAudio() {
        if (pipOptions != null && pipOptions.isEnabled && pipActive) {
            pipAudioEnabled = false;
        }
        updateAudioState();
    }

    public void stopAudio() {
        if (audioFocusRequest != null) getSystemService(AudioManager.class).abandonAudioFocusRequest(audioFocusRequest);
        audioState.busy = false;
        updateAudioState();
    }

    public void restoreAudio() {
        requestAudio();
    }

    // --- Picture in picture ---

    /** Puts the game itself into picture in picture. */
    public void enterPictureInPicture(boolean automatic) {
        try {
            pipInProgress = true;
            enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9))
                    .setAutoEnterEnabled(automatic).build());
        } catch (IllegalStateException e) {
            pipInProgress = false;
            Toast.makeText(this, R.string.session_state_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /** The companion app was started beside the game; the game keeps running in the background. */
    public void enterPip() {
        pipInProgress = true;
        backgroundRequested = false;
        updatePauseState();
    }

    /** Starts the companion app of the PiP options. */
    public void openPipBubble() {
        if (pipOptions == null || !pipOptions.isEnabled) {
            Toast.makeText(this, R.string.session_state_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        new DialogClickListener4(14, this, pipOptions).onClick(null, 0);
    }

    /** New PiP options: a locked (auto-launch) companion, or one the launch asked for (pip_open), starts with the game. */
    public void applyPipOptions() {
        boolean requested = getIntent().getBooleanExtra("pip_open", false);
        if (launched && pipOptions != null && pipOptions.isEnabled && (pipOptions.isLocked || requested) && !pipActive && !pipInProgress) {
            openPipBubble();
        }
    }

    /** Before leaving for the background: controller state and rumble are released. */
    public void prepareForBackground() {
        resetControllerState();
        rumbleManager.stopAll();
        updatePauseState();
    }

    /** Leaves for the background; a game left running shows the PiP notice, whose result (onActivityResult) ends pipActive. */
    public void moveToBackground() {
        if (!overlayPaused) {
            pipActive = true;
            pipRequestCode = PIP_NOTICE;
            startActivityForResult(new Intent(this, PipUnavailableActivity.class), PIP_NOTICE);
        }
        moveTaskToBack(true);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode, android.content.res.Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig);
        pipInProgress = inPictureInPictureMode;
        if (inPictureInPictureMode) hideOverlays();
        updatePauseState();
    }

    // --- Menus ---

    /** Quick settings of this title, loaded off the UI thread. */
    public void openQuickMenu() {
        hideOverlays();
        executor.execute(new LoadQuickControlsTask(this, (int) titleId, 0));
    }

    /** The in-game menu from LoadQuickControlsTask's result: the favorites (overlayLayout), then MENU_ACTIONS; B resumes. */
    public void showQuickMenu() {
        final List favorites = overlayLayout != null ? overlayLayout : new ArrayList();
        String[] items = new String[favorites.size() + MENU_ACTIONS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = getString(i < favorites.size() ? ((OverlayToggle) favorites.get(i)).labelResId : MENU_LABELS[i - favorites.size()]);
        }
        menuPaused = true;
        updatePauseState();
        menuDialog = new DialogBuilder(this).setTitle(R.string.game_menu).setItems(items, (dialog, which) -> {
            menuDialog = null;
            menuPaused = false;
            updatePauseState();
            if (which < favorites.size()) {
                OverlayToggle toggle = (OverlayToggle) favorites.get(which);
                setToggle(toggle, toggle == OverlayToggle.PAUSE ? !overlayPaused : true);
            } else {
                new EmulatorActionRunnable(this, MENU_ACTIONS[which - favorites.size()]).run();
            }
        }).setOnCancelListener(dialog -> {
            menuDialog = null;
            resumeSession();
        }).setOnKeyListener(new DialogBackKeyListener()).create();
        menuDialog.show();
    }

    public void toggleHud() {
        if (performanceHud != null) performanceHud.setEnabled(!performanceHud.enabled);
    }

    public void showGameInfo() {
        startActivity(new Intent(this, GameInfoActivity.class).putExtras(getIntent()));
    }

    /** Closes the touch overlay and the native page overlay. */
    public void hideOverlays() {
        if (touchOverlay != null) touchOverlay.setOverlayVisible(false);
        if (hintOverlay != null) hintOverlay.hide();
        overlayVisible = false;
    }

    /** Opens a settings destination: artwork (20, as the settings screen does), else this game's settings. */
    public void openSettingsPage(int destination) {
        if (destination == 20) {
            startActivity(new Intent(this, ArtworkSettingsActivity.class));
        } else {
            startActivity(new Intent(this, GameSettingsActivity.class).putExtras(getIntent()).putExtra("title_id", getTitleId()));
        }
    }

    public void showPerformanceDialog() {
        overlayDialog = PerformanceHud.showSettingsDialog(titleId, this, () -> {
            if (performanceHud != null) performanceHud.refresh();
        });
        overlayDialog.setOnDismissListener(new EmulatorDismissListener(this, 5));
        dialogVisible = true;
        updateDialogState();
    }

    /** Graphics option choices 8 to 10 of the options menu, applied through quick settings. */
    public void selectOption(int option) {
        backgroundExecutor.execute(new QuickSettingsRunnable(1, option, 0, nativeHandle, this));
    }

    /** One of the in-game toggles that controller shortcuts and the quick menu reach. */
    public void setToggle(OverlayToggle toggle, boolean on) {
        switch (toggle) {
            case MENU:
                openQuickMenu();
                break;
            case PAUSE:
                overlayPaused = on;
                updatePauseState();
                break;
            case SCREEN_MODE:
                backgroundExecutor.execute(new QuickSettingsRunnable(1, 0, 1, nativeHandle, this));
                break;
            case INTERPOLATION:
                backgroundExecutor.execute(new QuickSettingsRunnable(1, 20, 0, nativeHandle, this));
                break;
            case VIBRATION:
                if (!on) rumbleManager.stopAll();
                break;
            case SCREENSHOT:
                backgroundExecutor.execute(new QuickSettingsRunnable(1, 21, 0, nativeHandle, this));
                break;
            case HUD:
                toggleHud();
                break;
            case TOUCH_CONTROLS:
                touchControlsEnabled = on;
                break;
        }
    }

    public void openDiagnostics() {
        startActivity(new Intent(this, HistoryActivity.class).putExtra("session_id", hudState != null ? hudState.sessionRecord.optString("id") : "").putExtra("live_log", true));
    }

    /** The help and compatibility pages, as the settings screen's FAQ item opens them. */
    public void openHelp() {
        startActivity(new Intent(this, CompatibilityActivity.class));
    }

    /** A multi-choice options list closed: the chosen flags go to the core as tool values. */
    public void onOptionSelected(int slot, int tool, boolean accepted, boolean[] flags, String[] names) {
        if (!accepted) return;
        for (int i = 0; i < flags.length && i < names.length; i++) {
            if (flags[i]) backgroundExecutor.execute(new QuickSettingsRunnable(slot, tool + i, 0, nativeHandle, this));
        }
    }

    // --- Input ---

    /** Shows the touch overlay after the firmware check asked for it. */
    public void showOverlay() {
        if (touchOverlay != null) touchOverlay.setOverlayVisible(true);
    }

    /** Follows the overlay settings: the container shows when this title's touch overlay is on. */
    public void updateOverlay() {
        if (overlayView != null) overlayView.setVisibility(overlayConfig.visible && touchControlsEnabled ? View.VISIBLE : View.GONE);
    }

    public void refreshOverlay() {
        if (touchOverlay != null) touchOverlay.reloadSettings();
        updateOverlay();
    }

    /** Sends the touch overlay's buttons and axes as slot 0. */
    public void applyTouchInput() {
        if (nativeHandle == 0L || !isGameInputActive()) return;
        RemoteInputBridge.forwardLocalState(nativeHandle, 0, true, touchButtons,
                (int) (touchAxes[0] * 32767f), (int) (touchAxes[1] * 32767f), (int) (touchAxes[2] * 32767f),
                (int) (touchAxes[3] * 32767f), (int) (touchAxes[4] * 255f), (int) (touchAxes[5] * 255f));
    }

    /** Whether input goes to the game: it runs, nothing covers it and the screen is in front. */
    public boolean isGameInputActive() {
        return running && !emulationPaused && !inputActive && !dialogVisible && !overlayShown && !isFinishing();
    }

    /** The slot of a device: the one whose saved descriptor it has, else the one it was claimed for. */
    public final int slotOf(InputDevice device) {
        String descriptor = device.getDescriptor();
        for (int slot = 0; slot < 4; slot++) {
            if (descriptor.equals(controllerPrefs.getString("slot" + slot, null))) return slot;
        }
        for (int slot = 0; slot < 4; slot++) {
            if (slotStates[slot].pointerId == device.getId()) return slot;
        }
        for (int slot = 0; slot < 4; slot++) {
            String saved = controllerPrefs.getString("slot" + slot, "");
            if (saved.isEmpty() && slotStates[slot].claimDevice(device.getId(), device.getSources())) return slot;
        }
        return -1;
    }

    public final void sendSlotState(int slot) {
        if (nativeHandle == 0L) return;
        MotionAxisState state = slotStates[slot];
        slotDeviceIds[slot] = state.pointerId;
        RemoteInputBridge.forwardLocalState(nativeHandle, slot, state.pointerId >= 0, state.buttons,
                (int) (state.axisOrButton(0) * 32767f), (int) (state.axisOrButton(1) * 32767f),
                (int) (state.axisOrButton(2) * 32767f), (int) (state.axisOrButton(3) * 32767f),
                (int) (state.axisOrButton(4) * 255f), (int) (state.axisOrButton(5) * 255f));
    }

    /** Notes a controller key for the shortcut bindings before anything handles it. */
    public void recordInputEvent(KeyEvent event) {
        InputDevice device = event.getDevice();
        if (device == null || event.getDeviceId() < 0) return;
        int slot = slotOf(device);
        if (slot < 0) return;
        int bit = MotionAxisState.keyCodeToButton(event.getKeyCode());
        if (bit == 0) return;
        MotionAxisState state = slotStates[slot];
        if (event.getAction() == KeyEvent.ACTION_DOWN) state.buttons |= bit; else state.buttons &= ~bit;
    }

    /** Runs the OverlayToggle bound to the held buttons; true when one matched. */
    public boolean handleShortcutKey(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) return false;
        for (MotionAxisState state : slotStates) {
            String action = bindingTable.match(state.buttons & boundButtonMask);
            if (action == null) continue;
            for (OverlayToggle toggle : OverlayToggle.values()) {
                if (toggle.key.equals(action)) {
                    setToggle(toggle, toggle == OverlayToggle.PAUSE ? !overlayPaused : true);
                    return true;
                }
            }
        }
        return false;
    }

    public void handleMotionEvent(MotionEvent event) {
        InputDevice device = event.getDevice();
        if (device == null) return;
        int slot = slotOf(device);
        if (slot >= 0 && slotStates[slot].handleMotion(event) && isGameInputActive()) sendSlotState(slot);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        recordInputEvent(event);
        if (handleShortcutKey(event)) return true;
        InputDevice device = event.getDevice();
        boolean gamepad = device != null && (device.getSources() & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) != 0;
        if (gamepad && isGameInputActive() && MotionAxisState.keyCodeToButton(event.getKeyCode()) != 0) {
            int slot = slotOf(device);
            if (slot >= 0) {
                sendSlotState(slot);
                return true;
            }
        }
        // Menu, or Start of a keyboard or remote, opens the in-game menu.
        if (!gamepad && (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_START) && !DialogStack.hasDialogs(this)) {
            if (event.getAction() == KeyEvent.ACTION_UP && running) openQuickMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
            handleMotionEvent(event);
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /** Called before a slot assignment changes: the slots stop sending. */
    public void prepareSlotChange() {
        resetControllerState();
    }

    /** Slot assignments changed: the touch overlay follows slot 0 and the remote bridge is told. */
    public void onSlotsChanged() {
        for (int slot = 0; slot < 4; slot++) slotDeviceIds[slot] = slotStates[slot].pointerId;
        onRemoteBridgeUpdate();
    }

    /**
     * Reloads each slot's axis mapping (mapping.<descriptor>.*, of its device or saved descriptor)
     * and resends every slot; the controller type (type<N>) is kept for its selector only.
     */
    public void applyControllerSettings() {
        rumbleManager.reset();
        for (int slot = 0; slot < 4; slot++) {
            InputDevice device = slotStates[slot].pointerId < 0 ? null : InputDevice.getDevice(slotStates[slot].pointerId);
            slotStates[slot].mapping = new GameLibrary(controllerPrefs, device != null ? device.getDescriptor() : controllerPrefs.getString("slot" + slot, ""));
            sendSlotState(slot);
        }
    }

    /** Releases every held button and axis of every slot. */
    public void resetControllerState() {
        for (int slot = 0; slot < 4; slot++) {
            MotionAxisState state = slotStates[slot];
            int device = state.pointerId;
            state.reset();
            state.pointerId = device;
            sendSlotState(slot);
        }
    }

    /** The remote controllers changed: slots they hold stop taking local input. */
    public void onRemoteBridgeUpdate() {
        int count = 0;
        for (int slot = 0; slot < 4; slot++) if (RemoteInputBridge.isRemoteSlot(slot)) count++;
        RemoteInputBridge.reserveSlots(count);
    }

    public void refreshInputState() {
        for (int slot = 0; slot < 4; slot++) if (!RemoteInputBridge.isRemoteSlot(slot)) sendSlotState(slot);
    }

    // --- Other ---

    /** Reports the anonymous statistics of this session once it has drawn frames. */
    public void sendStatistics() {
        if (compatRecorder != null && nativeHandle != 0L) compatRecorder.captureFrame(this, nativeHandle);
    }

    /** Tells NetplayService about this game (alive, ended) with a ping reply. */
    public void sendNetplayMessage(String action) {
        String nonce = netplaySession;
        if (nonce == null) return;
        try {
            startService(new Intent(this, NetplayService.class).setAction(action).putExtra("nonce", nonce)
                    .putExtra("reply", new PingReceiver(this, handler, nonce)));
        } catch (IllegalStateException e) {
            Log.w("X360Netplay", "Netplay service unavailable", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_DOCUMENT) {
            documentPickerOpen = false;
            String path = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    File file = EmulatorUtils.resolveContentFile(this, data.getData());
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    Log.w("xenia", "Picked file unavailable", e);
                }
            }
            if (nativeHandle != 0L) pickedNative(nativeHandle, path);
        } else if (requestCode == pipRequestCode) {
            pipRequestCode = 0;
            pipActive = false;
            updatePauseState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        paused = false;
        if (pipActive && !isInPictureInPictureMode()) {
            pipActive = false;
            pipInProgress = false;
        }
        backgroundRequested = false;
        updatePauseState();
    }

    @Override
    public void onPause() {
        resumed = false;
        paused = true;
        resetControllerState();
        updatePauseState();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        rumbleManager.stopAll();
        super.onStop();
    }

    /**
     * Takes the core's handle and leaves 0, under the lock that the loader holds while it stores
     * a new core, so a core created during teardown is destroyed by the loader instead.
     */
    private synchronized long takeNativeHandle() {
        long handle = nativeHandle;
        nativeHandle = 0L;
        return handle;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        closing = true;
        handler.removeCallbacksAndMessages(null);
        if (usbPortal != null) usbPortal.close();
        if (performanceHud != null) performanceHud.close();
        rumbleManager.close();
        stopAudio();
        final long handle = takeNativeHandle();
        RemoteInputBridge.detachActivity(this);
        finishSession(restarting ? "handoff" : "stopped", null);
        backgroundExecutor.shutdown();
        // The lock is read on the executor, after a session start queued before this has taken it.
        executor.execute(() -> {
            if (handle != 0L) destroyNative(handle);
            if (networkLock != null) networkLock.close();
        });
        super.onDestroy();
    }
}
