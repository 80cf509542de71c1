/*
 * Runs one of several small deferred jobs through a single Runnable class. kind selects the job,
 * target is cast to the type that job needs, and arg is the job's only int input. A target of the
 * wrong type for its kind fails with ClassCastException when the job runs. Any kind outside 0 to 7
 * runs the TV display check.
 */
package jp.pridanex.emulator;

import android.view.Display;

import java.io.IOException;
import java.util.ArrayList;

/**
 * kind ごとに対象オブジェクトへの処理を実行する Runnable です。
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * @param arg    処理に渡す値です。
     * @param kind   実行する処理の種類です。
     * @param target 処理の対象です。
     */
    public DispatchRunnable2(final int arg, final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                final AndroidPerformance performance = (AndroidPerformance) target;
                final int mask = arg;
                // A nonzero mask proceeds only while it still equals presetState, so a request
                // overtaken by a newer preset is dropped. A mask of 0 always proceeds and turns
                // the boost off.
                if (mask == 0 || performance.presetState.get() == mask) {
                    // The controller and its helpers are built on first use and reused on later
                    // calls.
                    if (performance.hintBinding == null) {
                        final PerformanceFrameSupplier frames = new PerformanceFrameSupplier(performance);
                        final EmulatorActivity emulatorActivity = performance.activity;
                        final D.W_2 choreographer = new D.W_2(emulatorActivity, frames);
                        final DriverStore driver = new DriverStore(performance, choreographer);
                        final RecommendedSettingsManager settings = new RecommendedSettingsManager(performance);
                        performance.hintBinding = new PerformanceBoostController(driver, settings);
                    }
                    final PerformanceBoostController controller = performance.hintBinding;
                    final boolean enabled = mask != 0;
                    // Only modes 1..7 are applied; anything else turns the boost off.
                    int mode = 0;
                    if (enabled && mask >= 1 && mask <= 7) {
                        mode = mask;
                    }
                    // The controller is restarted only when it is open and either the mode changes
                    // or a nonzero mode has no session yet. For example, going from 3 to 3 with a
                    // live session does nothing and going from 3 to 0 stops it. A paused
                    // controller receives the new mode but is not started.
                    if (!controller.cancelled && (controller.presetMask != mode || !controller.active && mode != 0)) {
                        controller.release();
                        controller.presetMask = mode;
                        if (mode != 0 && !controller.expired) {
                            controller.applyPreset(controller.generation);
                        }
                    }
                }
                break;
            case 1:
                final OfflineAchievementsActivity activity = (OfflineAchievementsActivity) target;
                Exception error;
                ArrayList profiles = null;
                // try-with-resources closes the ResourceLock whether the listing succeeds or throws.
                try (ResourceLock root = new ResourceLock(activity.getFilesDir())) {
                    if (ArchiveUtils.hasPendingTransaction(activity)) {
                        throw new UiIoException(2131558599, new Object[0]);
                    }

                    profiles = BackupProfiles.listProfiles(EmulatorUtils.getProfilesDir(activity));
                    // More than 128 profiles is reported as an IOException.
                    if (profiles.size() > 128) {
                        throw new IOException("Too many local profiles");
                    }
                    error = null;
                } catch (Exception | LinkageError failure) {
                    // LinkageError is caught as well, so a class-loading or native-linking failure
                    // is reported like an I/O error instead of crashing. Errors are wrapped in
                    // IOException.
                    error = failure instanceof Exception ? (Exception) failure : new IOException(failure);
                }
                // The outcome, either profiles or an error, is delivered on the UI thread in every
                // case, with arg passed through.
                activity.runOnUiThread(new AchievementsUpdater(activity, arg, error, profiles, 1));
                break;
            case 2:
                final GameKeyboardView keyboard = (GameKeyboardView) target;
                // The index is set first so that updateKeyStyles restyles the keys against the new
                // selection.
                keyboard.selectedIndex = arg;
                keyboard.updateKeyStyles();
                break;
            case 3:
                ((GameLibraryView) target).setSection(arg);
                break;
            case 4:
                ((SidebarLayout) target).actions[arg].run();
                break;
            case 5:
                final AchievementsAdapter achievements = (AchievementsAdapter) target;
                achievements.activity.trophyList.setSelection(arg);
                break;
            case 6:
                final String guestId = (String) target;
                final int generation = arg;
                // The dispatcher runs only if the slot's generation still equals the captured one.
                // The check and the call both happen under the lock, so the generation cannot
                // change between them, and a stale generation or a null dispatcher does nothing.
                synchronized (RemoteInputBridge.sLock) {
                    if (RemoteInputBridge.sSlots.slotOf(guestId) == generation) {
                        final app.remote.tls.RemoteDispatcher dispatcher = RemoteInputBridge.sDispatcher;
                        if (dispatcher != null) {
                            dispatcher.invoke(guestId, generation);

                        }
                    }
                }
                break;
            case 7:
                final ToolsActivity tools = (ToolsActivity) target;
                tools.selectedSection = arg;
                // Switching section resets the selected item to 0 before the refresh.
                tools.selectedItem = 0;
                tools.refresh();
                break;
            default:
                // If the activity did not end up on the requested display, leave TV mode.
                final TvDisplayController display = (TvDisplayController) target;
                final TvAwareActivity activityRef = display.activity;
                // Once the activity is destroyed, nothing happens.
                if (!activityRef.isDestroyed()) {
                    final Display currentDisplay = activityRef.getDisplay();
                    // A null display counts as DEFAULT_DISPLAY.
                    final int current = currentDisplay == null ? Display.DEFAULT_DISPLAY : currentDisplay.getDisplayId();
                    final int requested = arg;
                    if (current != requested) {
                        // On a mismatch, the intent extra is set to false so later reads see TV
                        // mode off. The decor view layout is then reapplied, and the failure is
                        // logged and shown.
                        activityRef.getIntent().putExtra("x360.tv.mode", false);
                        TvDisplayController.applyTvLayout(activityRef.getWindow().getDecorView());
                        display.logEvent("move not honored by Android");
                        display.showMoveFailed();
                    } else {
                        display.logEvent("move confirmed display " + requested);
                    }
                }
        }
    }
}
