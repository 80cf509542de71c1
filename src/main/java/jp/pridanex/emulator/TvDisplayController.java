/*
 * Detects external presentation displays, offers to move the activity onto one, and relaunches it
 * there with extras that mark TV mode. The constructor registers the controller as a display
 * listener, and added or changed displays trigger offerDisplay. That method shows at most one
 * dialog, for the first eligible display not yet in seenDisplays. Moves and child launches carry
 * state in intent extras ("x360.tv.mode", "x360.tv.display", "x360.tv.seen", "x360.tv.tab"), so a
 * recreated activity restores it in the constructor. Every step is also appended to a small event
 * log.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;

public final class TvDisplayController implements DisplayManager.DisplayListener {

    public final TvAwareActivity activity;
    public final SettingsStorage flagStore;
    public final DisplayManager displayManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Display IDs already offered. An ID stays here until its display is removed, so each
     * connected display is offered once.
     */
    public final HashSet<Integer> seenDisplays = new HashSet<>();
    /**
     * Display the activity was created on, or 0 when getDisplay returns null; removing this
     * display turns TV mode off.
     */
    public int homeDisplayId;
    public boolean resumed;
    /**
     * While true, offerDisplay shows nothing.
     */
    public boolean busy;
    /**
     * ID of the display behind the open offer dialog, or INVALID_DISPLAY when none is open;
     * onDisplayRemoved compares against it.
     */
    public int offeredDisplayId = Display.INVALID_DISPLAY;
    public AlertDialog offerDialog;

    public TvDisplayController(TvAwareActivity activity) {
        this.activity = activity;
        flagStore = new SettingsStorage(activity.getNoBackupFilesDir());
        displayManager = activity.getSystemService(DisplayManager.class);
        // Restores IDs saved by saveSeenDisplays or prepareLaunchOptions, so a relaunched activity
        // does not offer the same display again.
        var seen = activity.getIntent().getIntArrayExtra("x360.tv.seen");
        if (seen != null) {
            for (int displayId : seen) seenDisplays.add(displayId);
        }
        var display = activity.getDisplay();
        homeDisplayId = display == null ? 0 : display.getDisplayId();
        // The intent asked for a non-zero display but the activity ended up on display 0, so TV
        // mode is switched off.
        if (homeDisplayId == 0 && activity.getIntent().getIntExtra("x360.tv.display", 0) != 0) {
            activity.getIntent().putExtra("x360.tv.mode", false);
        }
        // Callbacks arrive on the main thread, the same thread that drives the dialog and these
        // fields.
        displayManager.registerDisplayListener(this, mainHandler);
        logEvent("created display " + homeDisplayId + " task " + activity.getTaskId());
    }

    /**
     * An activity with no display is treated as being on the default display.
     */
    public static int getDisplayId(Activity activity) {
        var display = activity.getDisplay();
        return display == null ? Display.DEFAULT_DISPLAY : display.getDisplayId();
    }

    /**
     * False when no activity is found for the context or its intent lacks the TV-mode extra.
     */
    public static boolean isTvMode(Context context) {
        var activity = DialogStack.findActivity(context);
        return activity != null && activity.getIntent().getBooleanExtra("x360.tv.mode", false);
    }

    /**
     * Depth-first search that returns the first ControllerOverlayView, including the given view
     * itself, or null.
     */
    public static HintState findTvView(View view) {
        if (view instanceof HintState tv) return tv;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                var child = findTvView(group.getChildAt(i));
                if (child != null) return child;
            }
        }
        return null;
    }

    /**
     * Walks the view tree. A SidebarLayout recalculates its layout, and a GameLibraryView gets a
     * ViewTask posted and its children are not visited. Any other ViewGroup is searched further.
     */
    public static void applyTvLayout(View view) {
        if (view instanceof SidebarLayout metro) metro.updateLayout();
        if (view instanceof GameLibraryView tv) {
            tv.post(new ActionRunner(tv, 5));
            return;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTvLayout(group.getChildAt(i));
            }
        }
    }

    /**
     * Both the device feature and the ActivityManager check must pass; if either fails the result
     * is false.
     */
    public boolean canStartOnDisplay(Intent intent, int displayId) {
        return activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS) &&
                activity.getSystemService(ActivityManager.class)
                        .isActivityStartAllowedOnDisplay(activity, displayId, intent);
    }

    /**
     * Keeps only presentation displays that are valid, not the default display, not private and
     * not off. On SDK 36 and later, displays in the built-in category are also excluded, so the
     * list can be empty.
     */
    public ArrayList<Display> targetDisplays() {
        var displays = new ArrayList<Display>();
        var builtIn = new HashSet<Integer>();
        if (Build.VERSION.SDK_INT >= 36) {
            for (var display : displayManager.getDisplays("android.hardware.display.category.BUILT_IN_DISPLAYS")) {
                builtIn.add(display.getDisplayId());
            }
        }
        for (var display : displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
            if (display.isValid() && display.getDisplayId() != Display.DEFAULT_DISPLAY &&
                    display.getState() != Display.STATE_OFF &&
                    !builtIn.contains(display.getDisplayId()) &&
                    (display.getFlags() & Display.FLAG_PRIVATE) == 0) {
                displays.add(display);
            }
        }
        return displays;
    }

    /**
     * A flag file at flagStore.dir means automatic prompts are off, so any open offer is closed
     * instead of a new one being shown.
     */
    public void offerDisplay() {
        if (flagStore.dir.exists()) {
            dismissOffer();
            return;
        }
        // No offer is shown while an operation runs or the activity is paused, unfocused,
        // finishing, already in TV mode or showing another dialog. The view with that fixed ID
        // must also be present.
        if (busy || !resumed || !activity.hasWindowFocus() || offerDialog != null ||
                isTvMode(activity) || DialogStack.hasDialogs(activity) ||
                activity.isFinishing() || activity.findViewById(2131165262) == null) {
            return;
        }

        for (var display : targetDisplays()) {
            var displayId = display.getDisplayId();
            // Set.add returns false for an ID already offered, so that display is skipped.
            if (!seenDisplays.add(displayId)) continue;
            // The ID is saved before the dialog shows, so the display counts as offered even if
            // the activity is recreated.
            saveSeenDisplays();
            logEvent("offered display " + displayId + " " + display.getName());

            var dialog = new DialogBuilder(activity)
                    .setTitle(R.string.tv_title)
                    .setMessage(activity.getString(R.string.tv_offer, display.getName()))
                    .setPositiveButton(R.string.tv_launch, new IndexedClickListener(displayId, 1, this))
                    .setNeutralButton(R.string.tv_never, new DialogClickHandler2(this, 0))
                    .setNegativeButton(R.string.tv_stay, null)
                    .create();
            offerDialog = dialog;
            offeredDisplayId = displayId;
            dialog.setOnDismissListener(new DismissListener(4, this));
            dialog.show();
            // Only the first new display gets a dialog; any others wait for the next display
            // event.
            return;
        }
    }

    /**
     * The fields are reset before dismiss, so they are already clear when any dismiss callback
     * runs.
     */
    public void dismissOffer() {
        var dialog = offerDialog;
        offerDialog = null;
        offeredDisplayId = Display.INVALID_DISPLAY;
        if (dialog != null) dialog.dismiss();
    }

    /**
     * On the current display only the extras and the layout change. On another display the
     * activity is relaunched there with a copy of its intent plus TV extras.
     */
    public void moveToDisplay(int displayId, boolean tvMode) {
        if (DialogStack.hasDialogs(activity)) {
            logEvent("move blocked by busy page");
            return;
        }

        if (displayId == getDisplayId(activity)) {
            activity.getIntent().putExtra("x360.tv.mode", tvMode);
            activity.getIntent().putExtra("x360.tv.display", displayId);
            applyTvLayout(activity.getWindow().getDecorView());
            logEvent("layout " + tvMode + " on display " + displayId);
            return;
        }

        // SINGLE_TOP, NEW_TASK and REORDER_TO_FRONT bring an existing instance forward rather than
        // stacking another. "x360.tv.move" marks the intent as a move.
        var launchIntent = new Intent(activity.getIntent())
                .setComponent(activity.getComponentName())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("x360.tv.mode", tvMode)
                .putExtra("x360.tv.move", true)
                .putExtra("x360.tv.display", displayId);
        // A missing display or a refused start shows the failure dialog instead of launching.
        if (displayManager.getDisplay(displayId) == null ||
                !canStartOnDisplay(launchIntent, displayId)) {
            logEvent("move denied or display unavailable " + displayId);
            showMoveFailed();
            return;
        }
        logEvent("move requested " + getDisplayId(activity) + " -> " + displayId);
        try {
            activity.startActivity(launchIntent,
                    ActivityOptions.makeBasic()
                            .setLaunchDisplayId(displayId)
                            .toBundle());
            // IndexedTask runs with this display ID 1200 ms after the start request.
            mainHandler.postDelayed(new DispatchRunnable2(displayId, 8, this), 1200);
        } catch (IllegalArgumentException | SecurityException exception) {
            logEvent("move rejected: " + exception.getClass().getSimpleName());
            showMoveFailed();
        }
    }

    /**
     * Writes each event to Logcat and to display-events.log in the app's external files directory.
     */
    public void logEvent(String event) {
        var line = Instant.now() + " " + activity.getClass().getSimpleName() + " " + event;
        Log.i("X360Displays", line);
        try {
            // For example, a 70,000-byte file exceeds 65,536 bytes, so append is false and the
            // file is truncated to this one line.
            var file = new File(activity.getExternalFilesDir(null), "display-events.log");
            // Append while the log is small, otherwise start it over.
            try (var writer = new FileWriter(file, file.length() < 64 * 1024)) {
                writer.write(line + '\n');
            }
        } catch (IOException ignored) {
            // The log file is optional; the Logcat line is already written.
        }
    }

    /**
     * Stores the seen IDs in this activity's own intent, which the constructor reads back on
     * recreation.
     */
    public void saveSeenDisplays() {
        activity.getIntent().putExtra("x360.tv.seen",
                seenDisplays.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Applies only to launches within this app. It fills in TV extras the intent lacks and, from a
     * non-default display, returns options that keep the new activity on the same display.
     */
    public Bundle prepareLaunchOptions(Intent intent, Bundle options) {
        var component = intent.getComponent();
        if (component == null || !activity.getPackageName().equals(component.getPackageName())) {
            return options;
        }
        // Values already in the intent are kept; only missing extras are filled in.
        if (!intent.hasExtra("x360.tv.mode")) {
            intent.putExtra("x360.tv.mode", isTvMode(activity));
        }
        if (!intent.hasExtra("x360.tv.tab")) {
            // The tab falls back in this order: the new intent's "metro_page"; for ToolsActivity,
            // "profiles" or otherwise "content" (so page "settings" gives "content"); then this
            // activity's "x360.tv.tab" and "metro_page". It can still end up null.
            var tab = intent.getStringExtra("metro_page");
            if (tab == null && intent.getComponent().getClassName().equals(
                    ToolsActivity.class.getName())) {
                tab = "profiles".equals(intent.getStringExtra("page")) ? "profiles" : "content";
            }
            if (tab == null) tab = activity.getIntent().getStringExtra("x360.tv.tab");
            if (tab == null) tab = activity.getIntent().getStringExtra("metro_page");
            intent.putExtra("x360.tv.tab", tab);
        }
        saveSeenDisplays();
        // The new activity also receives the seen IDs, so it will not offer those displays again.
        intent.putExtra("x360.tv.seen",
                seenDisplays.stream().mapToInt(Integer::intValue).toArray());
        var targetDisplay = getDisplayId(activity);
        if (!intent.hasExtra("x360.tv.display")) {
            intent.putExtra("x360.tv.display", targetDisplay);
        }

        // Caller-supplied options are returned untouched. On the default display, or when the
        // start is not allowed, the caller's options are returned, possibly null.
        if (options != null || targetDisplay == Display.DEFAULT_DISPLAY ||
                !canStartOnDisplay(intent, targetDisplay)) {
            return options;
        }
        return ActivityOptions.makeBasic().setLaunchDisplayId(targetDisplay).toBundle();
    }

    /**
     * Prompts are on when the flag file is absent: enabling deletes the file and disabling creates
     * it.
     */
    public void setAutoPrompts(boolean enabled) {
        try {
            var flag = flagStore.dir;
            if (enabled) {
                // A directory at that path, or a failed delete, counts as failure.
                if (flag.exists() && (!flag.isFile() || !flag.delete())) {
                    throw new IOException("Unable to enable automatic TV prompts");
                }
            } else if (!flag.createNewFile() && !flag.isFile()) {
                throw new IOException("Unable to disable automatic TV prompts");
            }
            if (!enabled) dismissOffer();
            logEvent("automatic prompts " + enabled);
        } catch (IOException exception) {
            Log.w("X360Displays", "Unable to save automatic prompt preference", exception);
            Toast.makeText(activity, R.string.tv_preference_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    public void showMoveFailed() {
        new DialogBuilder(activity)
                .setTitle(R.string.tv_move_failed_title)
                .setMessage(R.string.tv_move_failed)
                .setPositiveButton(R.string.tv_fullscreen, new DialogClickHandler2(this, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onDisplayAdded(int displayId) {
        logEvent("added " + displayId);
        offerDisplay();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        seenDisplays.remove(displayId);
        saveSeenDisplays();
        if (offeredDisplayId == displayId) dismissOffer();
        logEvent("removed " + displayId);
        if (homeDisplayId == displayId) {
            activity.getIntent().putExtra("x360.tv.mode", false);
            applyTvLayout(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        offerDisplay();
    }
}
