/*
 * Runs a countdown screen before starting a game chosen from a library shortcut, then resolves and
 * verifies the game on a background thread. launch resets the state, builds the progress view and
 * queues a first lookup. scheduleDeadline and startLaunchTask work together so the launch task
 * runs only after the deadline passes while the activity is resumed, focused, ready and free of
 * dialogs. The ShortcutTimer count and launchToken are the shared state: count 1 means the
 * countdown is live, and each new launch or destroy bumps the token so an older attempt's token no
 * longer passes isCurrentLaunch. Pausing aborts the countdown, while configuration changes carry
 * the deadline through saved state.
 */
package jp.pridanex.emulator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameLaunchActivity extends TvAwareActivity {
    public static final int NONE = 0;

    /**
     * Countdown length in milliseconds. It is also the cap on a restored deadline and the scale
     * for the progress bar's starting value.
     */
    private static final long TIMEOUT_MS = 8000;

    /**
     * A single worker thread, so background lookups run in the order they are submitted;
     * shutdownNow in onDestroy interrupts it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler for the time left on the countdown, and removed whenever the countdown
     * is restarted, cancelled or fails.
     */
    public final GameLaunchRunnable deadlineRunnable = new GameLaunchRunnable(this, 0);

    public Context appContext;
    /**
     * The live countdown. Count 1 lets the launch proceed, cancel paths set it to 4, and failures
     * set it to 3 unless it is already 4.
     */
    public ShortcutTimer deadline;
    public GameLoadingView progressView;

    public boolean launchStarted;
    public boolean launchReady;
    public boolean resumed;
    /**
     * Once true, onCreate finishes immediately after recreation and onNewIntent no longer restarts
     * the flow.
     */
    public boolean launched;
    /**
     * Bumped by every launch and by onDestroy; each background task is given the value for its own
     * attempt.
     */
    public int launchToken;

    /**
     * Prefers a stored cover named by the eight-digit uppercase hex title id, e.g. titleId
     * 0x4D5307E6 reads game-covers/4D5307E6.jpg from the files dir. A titleId of 0, a missing
     * file, a file over 8 MiB, a read error or a null decode all fall back to
     * ArchiveUtils.loadGameIcon.
     */
    public static Bitmap loadCoverBitmap(Context context, GameEntry game) {
        Bitmap bitmap = null;
        if (game.titleId != 0) {
            File coverFile = new File(context.getFilesDir(),
                String.format(Locale.ROOT, "game-covers/%08X.jpg",
                    Integer.valueOf(game.titleId)));
            try {
                // The size limit is checked before the whole file is read into memory.
                if (coverFile.isFile() && coverFile.length() <= 8 * 1024 * 1024) {
                    byte[] coverData = Files.readAllBytes(coverFile.toPath());
                    bitmap = CoverArtCache.decodeSampledBitmap(coverData);
                }
            } catch (IOException ignored) {
            }
        }
        return bitmap != null ? bitmap : ArchiveUtils.loadGameIcon(context, game);
    }

    /**
     * Gate for acting on a result: the activity must be alive, the token must match the current
     * attempt, nothing may have launched yet, and the countdown must still be live. It
     * dereferences deadline, so launch must already have set it.
     */
    public final boolean isCurrentLaunch(int token) {
        return !isFinishing() && !isDestroyed() &&
            launchToken == token && !launched &&
            deadline.count == 1;
    }

    /**
     * Ends the attempt by removing the countdown callback and marking the timer failed (3) unless
     * it was cancelled (4), so later isCurrentLaunch checks fail. It then replaces the progress
     * view with the message and leaves only the Quit action.
     */
    public final void showLaunchError(Throwable th) {
        mainHandler.removeCallbacks(deadlineRunnable);
        ShortcutTimer timer = deadline;
        if (timer != null && timer.count != 4) {
            timer.count = 3;
        }
        GameLoadingView progress = progressView;
        if (progress != null) {
            progress.cancelAnimation();
        }
        Log.w("GameShortcuts", "Cannot launch registered library game", th);
        // RowValues errors get their own description; any other failure shows the generic shortcut
        // error.
        String errorMsg = th instanceof RowValues
            ? DialogUtils.describeError(this, th)
            : getString(R.string.game_shortcut_launch_error);
        navigationView.titleBar.setVisibility(View.GONE);
        navigationView.bodyLayout.removeAllViews();
        navigationView.bodyLayout.addView(SettingsTransfer.createLabel(this, errorMsg, 20,
            0xFFF2F5F3, false));
        showRetryDialog();
    }

    /**
     * Keeps only the action and data, dropping extras, flags and component; a null source yields
     * an Intent with both set to null.
     */
    public Intent copyLaunchIntent(Intent source) {
        return new Intent(source == null ? null : source.getAction(),
            source != null ? source.getData() : null);
    }

    /**
     * Re-arms the single countdown callback for the time left, and does nothing unless the
     * countdown is live. If the deadline has already passed, it tries startLaunchTask at once.
     * That method calls back here only when time remains, so the two do not loop.
     */
    public final void scheduleDeadline() {
        mainHandler.removeCallbacks(deadlineRunnable);
        if (deadline == null || deadline.count != 1)
            return;
        long remaining = deadline.remainingTime(SystemClock.elapsedRealtime());
        if (remaining > 0) {
            mainHandler.postDelayed(deadlineRunnable, remaining);
        } else {
            startLaunchTask();
        }
    }

    /**
     * Submits the launch task (mode 0) at most once per attempt, and only when every condition
     * holds. onResume, onWindowFocusChanged and the deadline callback come back through
     * scheduleDeadline, so a check that fails here is tried again when its condition changes.
     */
    public final void startLaunchTask() {
        int token = launchToken;
        if (!isCurrentLaunch(token) || launchStarted || !launchReady ||
            !resumed || !hasWindowFocus() || DialogStack.hasDialogs(this))
            return;
        // The game is only started once the countdown has run out.
        if (deadline.remainingTime(SystemClock.elapsedRealtime()) > 0) {
            scheduleDeadline();
            return;
        }
        // Set before submitting, so a focus or resume event that arrives while the task runs
        // cannot submit it again.
        launchStarted = true;
        GameLoadingView progress = progressView;
        progress.cancelAnimation();
        // The bar switches from the countdown fill to indeterminate while the task runs.
        progress.progressBar.setIndeterminate(true);
        Uri gameUri = getIntent().getData();
        executor.execute(new LaunchRunnable(this, gameUri, token, 0));
    }

    /**
     * Replaces the bottom actions with a single Quit button, handled by GameLaunchRunnable with 1.
     */
    public final void showRetryDialog() {
        navigationView.setItems(new int[] { 2131099670 },
            new String[] { getString(R.string.quit) },
            new Runnable[] { new GameLaunchRunnable(this, 1) },
            new boolean[] { true });
    }

    public Intent createLaunchIntent(Context context, GameEntry game) {
        return EmulatorUtils2.buildGameLaunchIntent(context, game);
    }

    public int getDefaultMessageId() {
        return 2131559606;
    }

    /**
     * Hook checked first in launch. Returning true skips the countdown, opens SplashActivity and
     * finishes; here it always returns false.
     */
    public boolean isHandledElsewhere(Intent launcherIntent) {
        return false;
    }

    /**
     * Only URIs accepted here get a background lookup; any other URI goes straight to
     * showLaunchError with getDefaultMessageId.
     */
    public boolean isSupportedUri(Uri gameUri) {
        return GameShortcuts.isGameUri(gameUri);
    }

    /**
     * Starts a fresh attempt and is also used by onNewIntent. A live old timer is cancelled (count
     * 4) and the token is bumped before anything else, so the older attempt's work is disowned. A
     * null deadline starts a new countdown from now, while a restored one keeps its time.
     */
    public final void launch(Intent intent, ShortcutTimer deadline,
                             boolean restoredTvMode) {
        ShortcutTimer timer = this.deadline;
        if (timer != null && timer.count == 1) {
            timer.count = 4;
        }
        GameLoadingView progressView = this.progressView;
        if (progressView != null) {
            progressView.cancelAnimation();
        }
        mainHandler.removeCallbacks(deadlineRunnable);
        int token = ++launchToken;
        if (isHandledElsewhere(intent)) {
            launched = true;
            launchSplashActivity();
            finish();
            return;
        }
        if (deadline == null) {
            long now = SystemClock.elapsedRealtime();
            if (now < 0) {
                throw new IllegalArgumentException("Negative shortcut clock");
            }
            // Prevents now + TIMEOUT_MS from overflowing a long.
            if (now > Long.MAX_VALUE - TIMEOUT_MS) {
                throw new IllegalArgumentException(
                    "Shortcut clock exceeds supported range");
            }
            deadline = new ShortcutTimer(now + TIMEOUT_MS);
        }
        this.deadline = deadline;
        launchStarted = false;
        launchReady = false;
        Uri gameUri = null;
        // Only ACTION_VIEW carries a game URI. Any other action leaves gameUri null, and
        // isSupportedUri then judges that null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            gameUri = intent.getData();
        }
        // The stored intent becomes VIEW plus the data, so startLaunchTask later reads the same
        // URI; the TV flag is the only extra put back.
        setIntent(new Intent(Intent.ACTION_VIEW, gameUri));
        if (restoredTvMode) {
            getIntent().putExtra("x360.tv.mode", true);
        }
        setContentView(SidebarLayout.createPlaceholder(this,
            getString(R.string.loading)));
        navigationView.backEnabled = new FeatureFlagSupplier(1);
        navigationView.titleBar.setVisibility(View.GONE);
        navigationView.bodyLayout.removeAllViews();
        progressView = this.progressView = new GameLoadingView(this);
        // -1 is MATCH_PARENT for both width and height.
        navigationView.bodyLayout.addView(progressView,
            new LinearLayout.LayoutParams(-1, -1));
        // The bar fills up over whatever is left of the countdown.
        int[] range = new int[2];
        long remaining = deadline.remainingTime(SystemClock.elapsedRealtime());
        progressView.cancelAnimation();
        progressView.progressBar.setIndeterminate(false);
        // The start value is the elapsed share of the countdown in thousandths. For example, 6000
        // ms left of 8000 gives round((1 - 0.75) * 1000) = 250, which animates to 1000 over 6000
        // ms. A deadline that has already passed starts at 1000 with zero duration.
        range[0] = Math.round((1.0F - Math.min(TIMEOUT_MS, Math.max(0L, remaining))
            / (float) TIMEOUT_MS) * 1000.0F);
        range[1] = 1000;
        progressView.animator = ValueAnimator.ofInt(range);
        progressView.animator.setDuration(Math.max(0L, remaining));
        progressView.animator.setInterpolator(new LinearInterpolator());
        progressView.animator.addUpdateListener(new ProgressUpdateListener(progressView));
        progressView.animator.start();
        showRetryDialog();
        if (!isSupportedUri(gameUri)) {
            showLaunchError(new UiIoException(getDefaultMessageId()));
        } else {
            // Queues a mode 1 task for this token; the launch task itself waits for
            // startLaunchTask.
            executor.execute(new LaunchRunnable(this, gameUri, token, 1));
        }
    }

    public void launchSplashActivity() {
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * A plain lookup of the shortcut entry, without any of the checks in resolveGame.
     */
    public GameEntry readGameInfo(Context context, Uri gameUri) throws IOException {
        GameLibrary library = new GameLibrary(context, 3);
        return GameShortcuts.findShortcut(context, library, gameUri);
    }

    public GameEntry resolveGame(Context context, Uri gameUri) throws IOException {
        ArchiveUtils.recoverTransaction(context);
        GameLibrary library = new GameLibrary(context, 3);
        GameEntry game = GameShortcuts.findShortcut(context, library, gameUri);
        if (game.path.startsWith("content://")) {
            Uri folderUri = Uri.parse(game.path);
            ArchiveUtils.checkContentAccess(context, folderUri, new AtomicBoolean());
            return game;
        }
        // Environment.isExternalStorageManager reports whether the app holds all-files access.
        if (!Environment.isExternalStorageManager()) {
            throw new UiIoException(R.string.games_storage_permission_required);
        }
        File file = game.path.startsWith("content://") ? EmulatorUtils.resolveContentFile(context, Uri.parse(game.path))
            : new File(game.path);
        if (!file.isFile() || !file.canRead()) {
            throw new UiIoException(R.string.game_missing);
        }
        // Detects the file being replaced while its metadata is read.
        long stamp = file.length() ^ file.lastModified();
        int[] metadata = null;
        try {
            String filePath = file.getAbsolutePath();
            // Reading the field makes AppPaths initialize before the native call.
            int nativeState = AppNativeLoader.DEFAULT_FLAGS;
            metadata = GameIcons.metadataNative(null, filePath);
        } catch (RuntimeException | LinkageError failure) {
            Log.w("GameShortcuts", "Shortcut metadata verification failed", failure);
            throw new UiIoException(R.string.game_shortcut_launch_error);
        }
        // The native array needs at least six entries. Indices 0, 1 and 4 are compared with
        // titleId, mediaId and discNumber.
        boolean hasMetadata = metadata != null && metadata.length >= 6;
        if (hasMetadata) {
            if (!MetadataChecker.metadataMatches(game.titleId, game.mediaId, game.discNumber,
                metadata[0], metadata[1], metadata[4])) {
                throw new UiIoException(R.string.game_shortcut_metadata_mismatch);
            }
            // The stamp passed here is computed again, not reused, so a change between the two
            // reads is caught by the next check.
            game.applyTitleInfo(metadata, file.length() ^ file.lastModified());
        } else if (game.titleId != 0 || game.mediaId != 0 || game.discNumber != 0) {
            throw new UiIoException(R.string.game_shortcut_launch_error);
        }
        // The stamp XORs length and modification time. A file replaced while its metadata was read
        // usually yields a different value and fails here.
        if (!file.isFile() || stamp != (file.length() ^ file.lastModified())) {
            throw new UiIoException(R.string.game_shortcut_launch_error);
        }
        ArchiveUtils.requireLayerOption(context, game.path,
            game.format, game.launchModule);
        GameShortcuts.findShortcut(context, library, gameUri);
        GameEntry latest = GameShortcuts.findShortcut(context,
            new GameLibrary(context, 3), gameUri);
        // Reads the entry again through a new GameLibrary, so a shortcut edited during
        // verification is caught. Path, launch module and ids must all still agree.
        boolean consistent = game.path.equals(latest.path) &&
            game.launchModule.equals(latest.launchModule) &&
            MetadataChecker.metadataMatches(game.titleId, game.mediaId,
                game.discNumber, latest.titleId, latest.mediaId,
                latest.discNumber);
        if (!consistent)
            throw new UiIoException(R.string.game_shortcut_metadata_mismatch);
        return game;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (DialogStack.hasDialogs(this)) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B &&
            keyCode != KeyEvent.KEYCODE_ESCAPE) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            finish();
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The incoming intent is stripped before super.onCreate sees it.
        setIntent(copyLaunchIntent(getIntent()));
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        Intent intent = getIntent();
        launched = savedInstanceState != null &&
            savedInstanceState.getBoolean("launched");
        if (launched) {
            finish();
            return;
        }
        ShortcutTimer timerRestore = null;
        if (savedInstanceState != null &&
            savedInstanceState.containsKey("deadline")) {
            long now = SystemClock.elapsedRealtime();
            long saved = savedInstanceState.getLong("deadline");
            if (now < 0)
                throw new IllegalArgumentException("Negative shortcut clock");
            if (saved < 0) {
                throw new IllegalArgumentException("Invalid shortcut launch state");
            }
            long clamped = saved > now && saved - now > TIMEOUT_MS
                ? now + TIMEOUT_MS
                : saved;
            timerRestore = new ShortcutTimer(clamped);
        }
        boolean restoredTv = savedInstanceState != null && savedInstanceState.getBoolean("tv_mode");
        launch(intent, timerRestore, restoredTv);
    }

    @Override
    public final void onDestroy() {
        // Bumping the token disowns any running task. All posted callbacks are then dropped, a
        // live countdown is cancelled and the worker is interrupted.
        launchToken++;
        mainHandler.removeCallbacksAndMessages(null);
        ShortcutTimer timer = deadline;
        if (timer != null && timer.count == 1) {
            timer.count = 4;
        }
        if (progressView != null) {
            progressView.cancelAnimation();
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // TV mode is read from the current display state and passed on to launch. The new intent
        // is stripped as in onCreate and ignored once a game has launched.
        boolean tv = TvDisplayController.isTvMode(this);
        Intent launchIntent = copyLaunchIntent(intent);
        super.onNewIntent(launchIntent);
        if (!launched)
            launch(launchIntent, null, tv);
    }

    @Override
    public final void onPause() {
        resumed = false;
        // Leaving the screen for any reason other than a configuration change cancels a live
        // countdown and finishes. A configuration change keeps it, so onSaveInstanceState can
        // carry the deadline across.
        if (!isChangingConfigurations()) {
            ShortcutTimer timer = deadline;
            if (timer != null && timer.count == 1) {
                if (timer.count == 1) {
                    timer.count = 4;
                }
                mainHandler.removeCallbacks(deadlineRunnable);
                if (progressView != null) {
                    progressView.cancelAnimation();
                }
                finish();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed must be true before scheduleDeadline runs, because startLaunchTask requires it.
        resumed = true;
        scheduleDeadline();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The deadline is saved only while the countdown is live, so after recreation a cancelled
        // or failed attempt starts a fresh countdown. onCreate passes the saved totalTicks back to
        // the ShortcutTimer constructor.
        outState.putBoolean("launched", launched);
        outState.putBoolean("tv_mode", TvDisplayController.isTvMode(this));
        ShortcutTimer timer = deadline;
        if (timer != null && timer.count == 1) {
            outState.putLong("deadline", timer.totalTicks);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, e.g. when a dialog closes, tries the launch again, since
        // startLaunchTask requires window focus.
        if (hasFocus && deadline != null)
            scheduleDeadline();
    }
}
