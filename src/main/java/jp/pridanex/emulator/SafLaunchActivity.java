/*
 * Drives the launch of a game from a storage-access content URI. onCreate checks the incoming
 * intent and queues the first step on a single background worker. startLoadIfReady queues the load
 * once the activity is resumed, focused and free of dialogs. launchGame then checks the file's
 * native metadata against the stored library entry and adds the results to the emulator intent.
 * Cancellation is shared through the cancelled flag, which worker code polls between steps.
 * handedOff and pendingHandoff survive recreation through the saved bundle, so once hand-off has
 * happened, coming back here only closes the session and finishes.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SafLaunchActivity extends TvAwareActivity {
    public static final int DEFAULT_STATE;

    /**
     * Single thread, so queued tasks run in submission order; onDestroy relies on this so its
     * cleanup runs after every earlier task.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set by cancelLaunch and onDestroy; isUsable and SafFileScanner.checkNotCancelled read it.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final UpnpGateway cancelState = new UpnpGateway(this.cancelled);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted only when a valid netplay nonce arrives, and removed again in onDestroy.
     */
    public final PeriodicTask timeoutRunnable = new PeriodicTask(4, this);
    /**
     * Registered in onCreate for the package-specific SAF_SOURCE_CLAIMED action;
     * receiverRegistered keeps unregisterReceiver to a single call.
     */
    public final BroadcastHandler claimReceiver = new BroadcastHandler(6, this);

    public SidebarLayout progressDialog;
    /**
     * Copy of the starting intent retargeted at EmulatorActivity; launchGame adds title_id and
     * driver_id to it.
     */
    public Intent launchIntent;
    public boolean destroyed;
    public boolean handedOff;
    public boolean loadStarted;
    /**
     * Assigned only after the extra parses as a UUID; sendNetplayAction does nothing while it is
     * null.
     */
    public String netplayNonce;
    public FileLockHandle session;
    public TextView statusView;
    public long startTime;
    /**
     * Set when the activity pauses or is recreated after hand-off, so the next onResume finishes
     * instead of loading again.
     */
    public boolean pendingHandoff;
    public boolean receiverRegistered;
    public boolean resumed;
    /**
     * startLoadIfReady queues nothing while this is null.
     */
    public String contentPath;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Raises the shared flag and cancels the CancellationSignal so pending provider calls can
     * stop. Any open input stream is passed to an asynchronous task, so the main thread never
     * waits on it. The method does nothing once handedOff is set.
     */
    public final void cancelLaunch() {
        if (!handedOff) {
            UpnpGateway handler = this.cancelState;
            AtomicBoolean gateway = (AtomicBoolean) handler.service;
            gateway.set(true);
            CancellationSignal signal = (CancellationSignal) handler.controller;
            signal.cancel();
            FileInputStream descriptor = (FileInputStream) handler.lastAction;
            if (descriptor != null) {
                CompletableFuture.runAsync(new UiTask2(8, descriptor));
            }
            finish();
        }
    }

    /**
     * All four conditions must hold at once. onResume and focus gain both call this, and
     * loadStarted stops the task from being queued twice when both fire.
     */
    public final void startLoadIfReady() {
        if (isUsable() && resumed && hasWindowFocus() && !DialogStack.hasDialogs(this)) {
            String path = contentPath;
            if (path != null && !loadStarted) {
                loadStarted = true;
                this.worker.execute(new SafLaunchTask2(this, path, 1));
            }
        }
    }

    /**
     * Runs on the worker. It reads native metadata for the file and finds the library entry named
     * by game_id, rejecting mismatches with a UiIoException. On success it stores the metadata in
     * the library and in launchIntent. The cancellation checks at start and end stop a cancelled
     * launch both before and after the slow work.
     */
    public final void launchGame(String gamePath) throws IOException {
        AtomicBoolean atomicBoolean = this.cancelled;
        SafFileScanner.checkNotCancelled(atomicBoolean);
        int[] metadataNative;
        try {
            int i2 = AppNativeLoader.DEFAULT_FLAGS;
            metadataNative = GameIcons.metadataNative(this, gamePath);
        } catch (RuntimeException | LinkageError unused) {
            throw new UiIoException( 2131559607);
        }
        GameLibrary gameLibrary = new GameLibrary(this, 3);
        String stringExtra = this.launchIntent.getStringExtra("game_id");
        GameEntry gameEntry = null;
        // The loop has no break, so if several entries share the id the last one wins.
        for (GameEntry gameEntry2 : (ArrayList<GameEntry>) gameLibrary.items) {
            if (gameEntry2.uuid.equals(stringExtra)) {
                gameEntry = gameEntry2;
            }
        }
        int allowed = 0;
        // True only when the entry's stored path equals the relocate_from extra. The path check
        // below is then skipped, and the entry is rewritten with game_path.
        boolean relocating = gameEntry != null && gameEntry.path.equals(this.launchIntent.getStringExtra("relocate_from"));
        // A content URI is identified through SafFileScanner using its display name; any other
        // string is treated as a file path and read with GameLibrary.detectFormat.
        String format = gamePath.startsWith("content://") ? SafFileScanner.detectFormat(this, Uri.parse(gamePath), SafFileScanner.getDisplayName(this, Uri.parse(gamePath))) : GameLibrary.detectFormat(new File(gamePath));
        if (gameEntry != null && !relocating && !gameEntry.path.equals(this.launchIntent.getStringExtra("game_path"))) {
            throw new UiIoException( 2131559605);
        }
        if (this.launchIntent.getBooleanExtra("launch_module_exact", false)) {
            ArchiveUtils.requireLayerOption(this, gamePath, format, this.launchIntent.getStringExtra("launch_module"));
        }
        // Fewer than six values counts as no metadata; a five-element array takes this branch even
        // though index 4 exists. Without metadata, the launch goes on only when there is no entry,
        // or the entry's titleId, mediaId and discNumber are all zero.
        if (metadataNative == null || metadataNative.length < 6) {
            if (gameEntry == null || (gameEntry.titleId == 0 && gameEntry.mediaId == 0 && gameEntry.discNumber == 0)) {
                allowed = 1;
            }
            if (allowed == 0) {
                throw new UiIoException( 2131559607);
            }
            if (relocating) {
                // Relocation without metadata still needs a valid image header before the entry is
                // rewritten with the new path.
                if (!hasValidHeader(gamePath, format)) {
                    throw new UiIoException( 2131558626);
                }
                gameLibrary.updateGame(gameEntry, this.launchIntent.getStringExtra("game_path"), format, null, 0L);
            } else if (this.launchIntent.getBooleanExtra("jp.pridanex.emulator.return_to_frontend", false)) {
                if (!hasValidHeader(gamePath, format)) {
                    throw new UiIoException( 2131558626);
                }
            }
        } else {
            // Indices 0, 1 and 4 are compared with the entry's titleId, mediaId and discNumber.
            // Index 2 is compared with version below, where a stored version of 0 accepts any
            // value.
            if (gameEntry != null && !MetadataChecker.metadataMatches(gameEntry.titleId, gameEntry.mediaId, gameEntry.discNumber, metadataNative[0], metadataNative[1], metadataNative[4])) {
                throw new UiIoException( 2131559605);
            }
            if (relocating && gameEntry.version != 0 && gameEntry.version != metadataNative[2]) {
                throw new UiIoException( 2131559605);
            }
            // Stored as unsigned, so an int of -1 becomes 4294967295 rather than a negative title
            // id.
            this.launchIntent.putExtra("title_id", Integer.toUnsignedLong(metadataNative[0]));
            this.launchIntent.putExtra("driver_id", new DriverStore(this).resolveGameDriver(metadataNative[0]));
            if (gameEntry != null) {
                if (relocating) {
                    gameLibrary.updateGame(gameEntry, this.launchIntent.getStringExtra("game_path"), format, metadataNative, 0L);
                } else {
                    // Entries not being relocated only get their metadata refreshed, after which
                    // the library is saved.
                    gameEntry.applyTitleInfo(metadataNative, 0L);
                    gameLibrary.saveGames(null, null);
                }
            }
        }
        SafFileScanner.checkNotCancelled(atomicBoolean);
    }

    /**
     * Checks the image header of a file path, or of a pinned content URI through the provider's
     * descriptor, which is read through its /proc/self/fd entry.
     */
    private boolean hasValidHeader(String gamePath, String format) throws IOException {
        if (!gamePath.startsWith("content://")) {
            return EmulatorUtils.isValidImageHeader(new File(gamePath), format);
        }
        try (android.os.ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(Uri.parse(gamePath), "r")) {
            return descriptor != null && EmulatorUtils.isValidImageHeader(new File("/proc/self/fd/" + descriptor.getFd()), format);
        }
    }

    public final boolean isUsable() {
        // False after destruction, finishing, cancellation or hand-off; this gates loading and
        // error dialogs so nothing starts or shows on a dead activity.
        return !this.destroyed && !isFinishing() && !isDestroyed() && !this.cancelled.get() && !this.handedOff;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // With no dialog open, both key codes are consumed for every action, so the base class
        // never sees them. Cancellation fires only for action 1 when the event was not canceled,
        // so one press cancels once.
        if (!DialogStack.hasDialogs(this) && (keyEvent.getKeyCode() == 97 || keyEvent.getKeyCode() == 4)) {
            if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
                cancelLaunch();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public final void showError(Throwable error) {
        // Worker failures that arrive after cancel or hand-off leave no dialog behind.
        if (!isUsable()) {
            return;
        }
        new DialogBuilder(this).setTitle( 2131558435).setMessage(DialogUtils.describeError(this, error)).setPositiveButton( 2131558424, new SafLaunchClickListener(this, 1)).setOnCancelListener(new SafCancelListener(this, 0)).show();
    }

    public final void sendNetplayAction(String action) {
        // Without a nonce there is no netplay session and nothing is sent. startService may throw
        // IllegalStateException when the app is not allowed to start services; the action is then
        // dropped.
        if (this.netplayNonce != null) {
            try {
                startService(new Intent(this, NetplayService.class).setAction(action).putExtra("nonce", this.netplayNonce));
            } catch (IllegalStateException unused) {
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onBackPressed() {
        cancelLaunch();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter filter = new IntentFilter(getPackageName() + ".SAF_SOURCE_CLAIMED");
        A1.f_2.y(this, this.claimReceiver, filter);
        this.receiverRegistered = true;
        this.progressDialog = new SidebarLayout(this, getString( 2131559243), new SafLaunchRunnable(this, 1), true);
        this.progressDialog.backEnabled = new FeatureFlagSupplier(5);
        this.progressDialog.setItems(new int[]{ 2131099670}, new String[]{getString(android.R.string.cancel)}, new Runnable[]{new SafLaunchRunnable(this, 1)}, new boolean[]{true});
        TextView statusLabel = SettingsTransfer.createLabel(this, getString( 2131559258), 16, -854541, false);
        this.statusView = statusLabel;
        this.progressDialog.bodyLayout.addView(statusLabel, SettingsTransfer.createLayoutParams(this, -2, 12));
        this.progressDialog.bodyLayout.addView(new ProgressBar(this));
        // Copying leaves the original intent unchanged while extras are added for the emulator.
        Intent emulatorIntent = new Intent(getIntent());
        this.launchIntent = emulatorIntent;
        emulatorIntent.setClass(this, EmulatorActivity.class);
        // Recreated after the game was already handed off to the emulator.
        if (bundle != null && bundle.getBoolean("handed_off")) {
            // Both flags are set so onResume finishes right away instead of starting a second
            // load.
            this.handedOff = true;
            this.pendingHandoff = true;
            return;
        }
        // A netplay launch that was still pending is not restarted after recreation; cancelLaunch
        // finishes the activity.
        if (bundle != null && bundle.getBoolean("netplay_pending")) {
            cancelLaunch();
            return;
        }
        String nonce = this.launchIntent.getStringExtra("netplay_nonce");
        // A malformed nonce shows an error and stops here. Nothing is queued, and netplayNonce
        // stays null, so no netplay action is ever sent.
        if (nonce != null) {
            try {
                UUID.fromString(nonce);
            } catch (IllegalArgumentException unused) {
                showError(new UiIoException( 2131558986));
                return;
            }
            this.netplayNonce = nonce;
            this.mainHandler.post(this.timeoutRunnable);
        }
        String gamePath = this.launchIntent.getStringExtra("game_path");
        // Only content URIs are launched here; a missing extra or a plain path shows the error
        // dialog.
        if (gamePath == null || !gamePath.startsWith("content://")) {
            showError(new UiIoException( 2131558626));
        } else {
            // This first worker step starts at once, before the activity is resumed, unlike the
            // load queued by startLoadIfReady.
            this.worker.execute(new SafLaunchTask2(this, gamePath, 0));
        }
    }

    @Override
    public final void onDestroy() {
        // Repeats cancelLaunch's cancellation steps without its hand-off check or its finish call,
        // so worker code is stopped even after hand-off.
        this.destroyed = true;
        UpnpGateway handler = this.cancelState;
        AtomicBoolean gateway = (AtomicBoolean) handler.service;
        gateway.set(true);
        CancellationSignal signal = (CancellationSignal) handler.controller;
        signal.cancel();
        FileInputStream descriptor = (FileInputStream) handler.lastAction;
        if (descriptor != null) {
            CompletableFuture.runAsync(new UiTask2(8, descriptor));
        }
        this.mainHandler.removeCallbacks(this.timeoutRunnable);
        if (!this.handedOff) {
            // The netplay service is told the game ended only when hand-off never happened.
            sendNetplayAction("netplay-game-ended");
        }
        if (this.receiverRegistered) {
            unregisterReceiver(this.claimReceiver);
            this.receiverRegistered = false;
        }
        FileLockHandle session = this.session;
        ExecutorService executorService = this.worker;
        // The field is cleared first so no later path closes the session again. Without hand-off
        // it is closed on the worker after the queued tasks; with hand-off it is closed right
        // here.
        if (session != null) {
            this.session = null;
            if (!this.handedOff) {
                executorService.execute(new SessionCloser(this, session, 0));
            } else {
                session.close();
            }
        }
        // Queued last. shutdown then lets every queued task finish but rejects new ones.
        executorService.execute(new SafLaunchRunnable(this, 0));
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        this.resumed = false;
        if (this.handedOff) {
            this.pendingHandoff = true;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        // Coming back after hand-off: release the session on the worker and finish rather than
        // loading again.
        if (this.handedOff && this.pendingHandoff) {
            FileLockHandle session = this.session;
            this.session = null;
            if (session != null) {
                this.worker.execute(new SessionCloser(this, session, 3));
            }
            finish();
            return;
        }
        startLoadIfReady();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("handed_off", this.handedOff);
        // True only while a netplay launch is still in progress here; onCreate cancels when it
        // sees this.
        bundle.putBoolean("netplay_pending", this.netplayNonce != null && !this.handedOff);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus needs no action; regaining it may satisfy the last condition for the load.
        if (hasFocus) {
            startLoadIfReady();
        }
    }
}
