/*
 * Passes the activity's run state to the platform's performance hooks. The constructor records
 * whether the app is in the game category and logs game mode, thermal status and refresh rate for
 * diagnosis. applyHints is then called on each run or suspend change. Each call tells native code
 * about foreground state and hands any changed native preset to a background handler thread that
 * is started lazily. On API 33+ for game-category apps, it also reports game state to GameManager,
 * but only when the derived mode differs from lastMode.
 */
package jp.pridanex.emulator;

import android.app.GameManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import compat.GameStateFactory;

final class AndroidPerformance {
    private static native int samsungPresetNative();

    private static native void setForegroundNative(boolean foreground);

    public final EmulatorActivity activity;
    public PerformanceBoostController hintBinding;
    public final boolean categoryGame;
    public boolean disabled;
    public boolean active;
    /**
     * -1 matches no mode that applyHints derives, so the first call always reports state.
     */
    public int lastMode = -1;
    /**
     * Holds the last preset handed to the worker; getAndSet means a repeated value posts nothing.
     */
    public final AtomicInteger presetState = new AtomicInteger();
    public Handler handler;
    public HandlerThread handlerThread;

    public AndroidPerformance(EmulatorActivity emulatorActivity) {
        this.activity = emulatorActivity;
        // 0 is ApplicationInfo.CATEGORY_GAME.
        this.categoryGame = emulatorActivity.getApplicationInfo().category == 0;
        int gameMode = 0;
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                GameManager gameManager = emulatorActivity.getSystemService(GameManager.class);
                if (gameManager != null) {
                    gameMode = gameManager.getGameMode();
                }
            }
            catch (RuntimeException e) {
                Log.w("AndroidPerformance", "Game mode unavailable", e);
            }
        }
        PowerManager powerManager = emulatorActivity.getSystemService(PowerManager.class);
        // -1 is logged when no PowerManager is available.
        int thermal = powerManager != null ? powerManager.getCurrentThermalStatus() : -1;
        float refreshHz = emulatorActivity.getDisplay() == null ? 0.0f : emulatorActivity.getDisplay().getRefreshRate();
        Log.i("AndroidPerformance", "categoryGame=" + this.categoryGame + " gameMode=" + gameMode + " thermal=" + thermal + " refreshHz=" + refreshHz);
    }

    public final void applyHints(boolean running, boolean suspended) {
        if (this.disabled) {
            return;
        }
        try {
            AndroidPerformance.setForegroundNative(!suspended);
        }
        catch (LinkageError linkageError) {
            Log.w("AndroidPerformance", "Hints unavailable", linkageError);
        }
        int preset;
        // The native preset is only queried when the activity is neither running nor suspended;
        // otherwise 0 is requested.
        if (!running && !suspended) {
            try {
                preset = AndroidPerformance.samsungPresetNative();
            }
            catch (LinkageError linkageError) {
                Log.w("SamsungPerformance", "Preset option unavailable", linkageError);
                preset = 0;
            }
        } else {
            preset = 0;
        }
        if (!this.disabled && preset != this.presetState.getAndSet(preset)) {
            // The worker thread is only started once a non-zero preset has to be applied.
            if (this.handler == null && preset != 0) {
                this.handlerThread = new HandlerThread("SamsungPerformance");
                this.handlerThread.start();
                this.handler = new Handler(this.handlerThread.getLooper());
            }
            // Once the thread exists, a change back to 0 is posted too; before that, a 0 is only
            // recorded in presetState.
            if (this.handler != null) {
                this.handler.post(new SamsungPresetTask(preset, 0, this));
            }
        }
        // Example: suspended gives 0 whatever running is, running alone gives 1, and neither gives
        // 2.
        int mode = suspended ? 0 : (running ? 1 : 2);
        if (mode == this.lastMode) return;
        this.lastMode = mode;
        if (this.categoryGame && Build.VERSION.SDK_INT >= 33) {
            Context context = this.activity;
            boolean loading = running && !suspended;
            try {
                GameManager gameManager = context.getSystemService(GameManager.class);
                if (gameManager != null) {
                    GameStateFactory.prepare();
                    // State 3 is sent when not suspended, else 2; the flag is true only when
                    // running and not suspended.
                    gameManager.setGameState(GameStateFactory.create(!suspended ? 3 : 2, loading));
                }
            }
            catch (RuntimeException runtimeException) {
                Log.w("AndroidPerformance", "Game state unavailable", runtimeException);
            }
        }
    }
}
