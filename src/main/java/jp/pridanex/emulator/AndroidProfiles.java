/*
 * The profile check that runs once the game screen has its surface, before the core starts: it
 * lists the console profiles of the content folder, lets the player pick one (or create the first
 * one) and records the choice in the "profiles" preferences (key "xuid"), then runs onSuccess;
 * leaving the check runs onCancelled, which closes the game. Listing, creating and choosing run on
 * one background thread; dialogs are shown only while activeCheck says the screen is alive. After
 * a recreation (a saved state with a recorded choice) the check passes at once.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public final class AndroidProfiles {
    /** X_STATUS of a refused core call: a bad name or a profile in use. */
    public static final int STATUS_UNSUCCESSFUL = 0xC0000001;

    public final EmulatorActivity activity;
    public final Context context;
    public final SharedPreferences store;
    public final Bundle savedState;
    public final Runnable onSuccess;
    public final Runnable onCancelled;
    public final BooleanSupplier activeCheck;
    /** Runs onSuccess after a profile was chosen, unless the screen went away meanwhile. */
    public final Runnable pendingAction;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Flat pairs of the last list: XUID (16 hex digits), then gamertag; null when it could not be read. */
    public String[] profiles;
    public volatile boolean busy;
    public boolean finished;

    static {
        System.loadLibrary("xenia-app");
    }

    public AndroidProfiles(EmulatorActivity activity, SharedPreferences store, Bundle savedState,
                           Runnable onSuccess, Runnable onCancelled, BooleanSupplier activeCheck) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.store = store;
        this.savedState = savedState;
        this.onSuccess = onSuccess;
        this.onCancelled = onCancelled;
        this.activeCheck = activeCheck;
        this.pendingAction = new ProfileTask(this, onSuccess, 0);
    }

    /** Creates a profile with this gamertag in the content folder; 0 or an X_STATUS error. */
    public static native int createNative(String profilesDir, String gamertag);

    /** Reads the profiles in the background, then posts done. */
    public void load(Runnable done) {
        if (savedState != null && store.contains("xuid")) {
            post(pendingAction);
            return;
        }
        enqueue(() -> {
            profiles = listProfiles();
            post(done);
        });
    }

    /** The profiles of the content folder as flat XUID/gamertag pairs, or null if unreadable. */
    public String[] listProfiles() {
        try {
            ArrayList<String> pairs = new ArrayList<>();
            long session = AndroidTools.beginInstallNative();
            try {
                for (String[] row : AndroidTools.listNative(session, "profiles", ToolsActivity.MAX_ROWS, 0)) {
                    pairs.add(row[0]);
                    pairs.add(row[1]);
                }
            } finally {
                AndroidTools.endInstallNative(session);
            }
            return pairs.toArray(new String[0]);
        } catch (RuntimeException e) {
            android.util.Log.w("Profiles", "Profiles unavailable", e);
            return null;
        }
    }

    /** Shows the loaded list: the chooser, the first-profile dialog, or the end of the check. */
    public static void showLoaded(AndroidProfiles profiles) {
        if (profiles.finished || !profiles.isActive()) {
            return;
        }
        new RatingClickListener(profiles, profiles.profiles, true, 0).run();
    }

    /**
     * The new-profile dialog: a gamertag field and a hidden status line. first says there is no
     * list to return to, so cancelling it leaves the check.
     */
    public void createProfile(boolean first) {
        if (finished || !isActive()) {
            return;
        }
        LinearLayout column = SettingsTransfer.createColumn(activity);
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        SettingsTransfer.styleEditText(input);
        TextView status = SettingsTransfer.createLabel(activity, "", 14, 0xFFFF8A80, false);
        status.setVisibility(View.GONE);
        column.addView(input);
        column.addView(status);
        AlertDialog dialog = new DialogBuilder(activity).setTitle(2131559169).setView(column)
                .setPositiveButton(2131559169, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel()).create();
        dialog.setOnCancelListener(first ? new ProfilesCancelListener(this, 0) : d -> refresh());
        dialog.setOnShowListener(new DialogShowListener(this, dialog, input, status, 0));
        dialog.show();
    }

    /**
     * Background step of the new-profile dialog: creates the profile, records it as the choice and
     * posts the outcome (DispatchRunnable5 0) to the dialog.
     */
    public static void showProfileResult(AndroidProfiles profiles, String name, AlertDialog dialog, TextView status) {
        int code;
        try {
            String gamertag = name.trim();
            code = createNative(EmulatorUtils.getProfilesDir(profiles.context).getPath(), gamertag);
            if (code == 0) {
                code = STATUS_UNSUCCESSFUL;
                String[] pairs = profiles.listProfiles();
                for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
                    if (pairs[i + 1].equals(gamertag) && profiles.store.edit().putString("xuid", pairs[i]).commit()) {
                        code = 0;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            android.util.Log.w("Profiles", "Profile not created", e);
            code = STATUS_UNSUCCESSFUL;
        }
        if (code == 0) {
            profiles.finished = true;
        }
        profiles.post(new DispatchRunnable5(profiles, dialog, code, status, 0));
    }

    /** Background step of the chooser: records pairs' profile at index and goes on (DeferredUiAction 1). */
    public static void applyProfiles(AndroidProfiles profiles, String[] pairs, int index) {
        boolean chosen = index >= 0 && 2 * index < pairs.length
                && profiles.store.edit().putString("xuid", pairs[2 * index]).commit();
        if (chosen) {
            profiles.finished = true;
        }
        profiles.post(new DeferredUiAction(profiles, chosen, 1));
    }

    /** Reads the list again and shows it. */
    public void refresh() {
        load(new DispatchRunnable3(1, this));
    }

    /** The chooser or the first-profile dialog was left: the game cannot start. */
    public void onDialogCancelled() {
        if (finished) {
            return;
        }
        finished = true;
        executor.shutdown();
        onCancelled.run();
    }

    public boolean isActive() {
        return activeCheck.getAsBoolean();
    }

    /** Whether a dialog of the check may still act on the screen. */
    public boolean hasAccess() {
        return isActive() && !activity.isFinishing();
    }

    /** Whether the step after the check may still run. */
    public boolean isReady() {
        return isActive() && !activity.exiting;
    }

    /** Whether a new background step may start now. */
    public boolean canStart() {
        return !busy && hasAccess();
    }

    /** Runs a step on the background thread; busy while it runs. */
    public void enqueue(Runnable step) {
        if (executor.isShutdown()) {
            return;
        }
        busy = true;
        executor.execute(() -> {
            try {
                step.run();
            } finally {
                busy = false;
            }
        });
    }

    public void post(Runnable action) {
        handler.post(action);
    }
}
