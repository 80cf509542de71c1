/*
 * Base of the screens that run a native "windowed app" of the xenia-app library on a
 * WindowSurfaceView: the emulator and the trace viewer. onCreate starts the session log on the
 * worker (TaskRunnable2), which puts the log cvars on the intent (EXTRA_CVARS) and then runs the
 * subclass's startup. prepareWindow builds the surface and the native page overlay (the hint
 * overlay, which shows the native app's own pages as four overlay buttons). The static natives
 * read the current native page, press one of its buttons, and tell the native side which part of
 * the surface the overlay covers.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class WindowedAppActivity extends TvAwareActivity {
    // Read by callers so that this class, and through it the native library, is initialized.
    public static final int DEFAULT_STATE;
    public static final int STATE_NONE;

    static {
        DEFAULT_STATE = AppNativeLoader.DEFAULT_FLAGS;
        STATE_NONE = 0;
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Set while a window-state refresh is posted, so repeated requests post it once. */
    public final AtomicBoolean pendingRedraw = new AtomicBoolean();
    public FrameLayout frame;
    public WindowSurfaceView surfaceView;
    public StatusCheck hintOverlay;
    public boolean overlayShown;

    /** {label0..label3, enabled-button mask, page id} of the current native page, or null. */
    public static native String[] nativePageState();

    /** Presses button 0..3 on native page page; true when the native app handled it. */
    public static native boolean nativePageAction(long page, int button);

    /** The part of the surface covered by the overlay, as surface fractions; all zero clears it. */
    public static native void nativePageBounds(float left, float top, float right, float bottom);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        frame = new FrameLayout(this);
        frame.setBackgroundColor(0xFF000000);
        setContentView(frame);
        applyWindowState(true);
        // The session log is started off the UI thread; its cvars then reach the native app
        // through the intent before the subclass's startup runs.
        executor.execute(new TaskRunnable2(this, getIntent().getStringExtra("game_name"), new Bundle(),
                startupAction(savedInstanceState), -1));
    }

    /** What runs on the UI thread once the log cvars are on the intent; by default the window. */
    public Runnable startupAction(Bundle savedInstanceState) {
        return new WindowedAppTask(this, 0);
    }

    /** Builds the surface and the native page overlay, then lets the subclass attach to them. */
    public static void prepareWindow(WindowedAppActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed() || activity.surfaceView != null) {
            return;
        }
        WindowSurfaceView surfaceView = new WindowSurfaceView(activity);
        activity.surfaceView = surfaceView;
        activity.frame.addView(surfaceView, 0, new FrameLayout.LayoutParams(-1, -1));
        activity.onWindowPrepared(activity.frame, surfaceView);
        activity.hintOverlay = new StatusCheck(activity, activity.frame, surfaceView,
                new RecommendedSettingsManager(activity));
        surfaceView.requestFocus();
    }

    /** Called by prepareWindow with the new surface, before the overlay is added over it. */
    public void onWindowPrepared(FrameLayout frame, WindowSurfaceView surfaceView) {
    }

    /**
     * A native page button was pressed. Back that the native app did not take leaves the pages.
     */
    public void onPageAction(int button, boolean handled) {
        if (!handled && button == 1 && hintOverlay != null) {
            hintOverlay.hide();
        }
        requestRedraw();
    }

    /** The native page overlay was shown or hidden. */
    public void setOverlayVisible(boolean visible) {
        overlayShown = visible;
        if (surfaceView != null) {
            surfaceView.setFocusable(!visible);
        }
        requestRedraw();
    }

    /** Posts one window-state refresh; WindowedAppTask runs it while the surface is valid. */
    public final void requestRedraw() {
        if (pendingRedraw.compareAndSet(false, true)) {
            handler.post(new WindowedAppTask(this, 1));
        }
    }

    /** Hides the system bars for the full-screen surface; force also re-lays out the surface. */
    public void applyWindowState(boolean force) {
        WindowInsetsController controller = getWindow().getInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        if (force && surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        StatusCheck overlay = this.hintOverlay;
        if (overlay != null && !DialogStack.hasDialogs(this) && overlay.dispatchKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            applyWindowState(false);
        }
    }

    @Override
    public void onDestroy() {
        if (hintOverlay != null) {
            hintOverlay.hide();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
