/*
 * Carries a kind selector, a target, a payload, an extra object and an int code, and when run
 * performs one of ten finishing steps on the target, chosen by kind. Most steps compare code with
 * a request token kept on the target. They drop the result when a newer request has started or the
 * screen is gone, so late work never touches the UI. Kinds 3, 5 and 8 do their loading on the
 * calling thread, then hand the outcome to the UI thread through another runnable that carries the
 * same code. The other kinds update views directly, so under Android's rules they must run on the
 * UI thread.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import gpd.GpdFile;

/** Runs one of several deferred UI and background steps, selected by {@code kind}. */
public final class DispatchRunnable5 implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 8 takes the settings-navigator branch.
     */
    public final int kind;

    /**
     * The object the chosen branch acts on; its runtime type depends on kind and is cast without a
     * check, so a mismatched kind throws ClassCastException.
     */
    public final Object target;

    /**
     * Branch-specific input, cast to a different type in each branch.
     */
    public final Object payload;

    /**
     * Branch-specific input; kind 1 accepts null here as "no error", kind 2 as "no cover" and the
     * default branch as "no error".
     */
    public final Object extra;

    /**
     * Kind 0 reads this as a result status where 0 means success, and kind 6 as the item position
     * to focus. The other kinds treat it as the token of the request that produced this result.
     */
    public final int code;

    /**
     * The three constructors differ only in parameter order and all store the same five fields.
     */
    public DispatchRunnable5(final Object target, final int code, final Object payload, final Object extra, final int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
        this.extra = extra;
    }

    public DispatchRunnable5(final Object target, final Object payload, final int code, final Object extra, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.code = code;
        this.extra = extra;
    }

    public DispatchRunnable5(final Object target, final Object payload, final Object extra, final int code, final int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.code = code;
    }

    @Override
    public void run() {
        switch (kind) {
            // Ends a profile operation: status 0 closes the dialog and runs the success callback.
            // Any other status shows a message in the status text and makes the dialog usable
            // again.
            case 0 -> {
                final AndroidProfiles profilesTask = (AndroidProfiles) target;
                final AlertDialog dialog = (AlertDialog) payload;
                if (code == 0) {
                    dialog.dismiss();
                    profilesTask.onSuccess.run();
                } else {
                    // -1073741811 is the native invalid-parameter status.
                    final int messageId = code == -1073741811 ? 2131559174 : 2131559170;
                    final String message = profilesTask.context.getString(messageId);
                    final TextView status = (TextView) extra;
                    status.setText(message);
                    status.setVisibility(View.VISIBLE);
                    // Both buttons and the dialog are made interactive again, so the user can act
                    // on the dialog after a failed attempt.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                    DialogUtils.setDialogCancelable(dialog, true);
                }
            }
            case 1 -> {
                final EmulatorActivity emulator = (EmulatorActivity) target;
                final SessionOptions options = (SessionOptions) payload;
                final IOException error = (IOException) extra;
                // Applies reloaded picture-in-picture options only if the activity is alive and
                // this is the latest reload, so an older reload that finishes late cannot
                // overwrite newer options.
                if (!emulator.destroyed && !emulator.finishing && code == emulator.pipReloadToken) {
                    emulator.pipReloadPending = false;
                    emulator.pipOptions = options;
                    emulator.applyPipOptions();
                    emulator.refreshAudio();
                    // The options and the audio refresh are applied even when error is non-null; a
                    // failure only adds a log line and a long toast.
                    if (error != null) {
                        Log.w("X360PiP", "PiP preferences reload failed; normal audio restored", error);
                        Toast.makeText(emulator, 2131559146, Toast.LENGTH_LONG).show();
                    }
                }
            }
            case 2 -> {
                final GameLaunchActivity launchTask = (GameLaunchActivity) target;
                // Shows loaded game details only for the current launch request; an outdated
                // result is dropped.
                if (launchTask.isCurrentLaunch(code)) {
                    final GameLoadingView header = launchTask.progressView;
                    final Context context = header.getContext();
                    final GameEntry game = (GameEntry) payload;
                    header.titleView.setText(context.getString(2131559610, game.name));
                    // The detail line is a label, two spaces, and the title id as eight
                    // zero-padded uppercase hex digits, so 0x1A2B gives "00001A2B"; a title id of
                    // 0 leaves the line empty.
                    header.detailView.setText(game.titleId != 0
                            ? header.getContext().getString(2131558731) + "  "
                                    + String.format(Locale.ROOT, "%08X", Integer.valueOf(game.titleId))
                            : "");
                    final Bitmap cover = (Bitmap) extra;
                    // A null cover keeps whatever image the cover view already shows.
                    if (cover != null) {
                        header.iconView.setImageBitmap(cover);
                    }
                    // The flag is set before updateLaunchState so the recomputed state sees the
                    // details as loaded.
                    launchTask.launchReady = true;
                    launchTask.startLaunchTask();
                }
            }
            case 3 -> {
                // Runs off the UI thread. It reads and parses the history, finds the entry with
                // the given id, and renders its detail JSON. It then posts the result, or an error
                // status, to the UI thread with the same code.
                final String entryId = (String) payload;
                final LinearLayout layout = (LinearLayout) extra;
                final HistoryActivity history = (HistoryActivity) target;
                try {
                    final ArrayList list = HudOverlayState.readHistory(HudOverlayState.getStore(history));
                    HudOverlayState.saveSessions(history, list);
                    final Iterator iterator = list.iterator();
                    JSONObject entry = null;
                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // entry wins.
                    while (iterator.hasNext()) {
                        final JSONObject candidate = (JSONObject) iterator.next();
                        if (candidate.optString("id").equals(entryId)) {
                            entry = candidate;
                        }
                    }
                    // A missing id becomes an IOException so it takes the same error path as a
                    // read failure.
                    if (entry == null) {
                        throw new IOException();
                    }
                    String details = "";
                    // A JSON formatting failure is not fatal: details stays empty and the entry is
                    // still posted.
                    try {
                        details = HudOverlayState.toDetailJson(entry).toString(2);
                    } catch (JSONException ignored) {
                    }
                    history.runOnUiThread(new UiUpdateTask(history, code, layout, entry, details, 2));
                } catch (Exception e) {
                    // Any failure, including a cast or parse error, is reported through
                    // StatusRunnable instead of ResultRunnable.
                    history.runOnUiThread(new HistoryTask(history, code, 0));
                }
            }
            case 4 -> {
                final HistoryActivity history = (HistoryActivity) target;
                final int token = history.generation;
                // Builds the history list only if this load still matches loadToken and the
                // activity is not destroyed.
                if (code == token && !history.isDestroyed()) {
                    final ArrayList entries = (ArrayList) payload;
                    final boolean empty = entries.isEmpty();
                    final ViewGroup layout = (LinearLayout) extra;
                    // An empty list gets a single placeholder text instead of items.
                    if (empty) {
                        layout.addView(SettingsTransfer.createLabel(history, history.getString(2131559055), 16, 0xFFF2F5F3, false));
                    }
                    for (final JSONObject entry : (ArrayList<JSONObject>) entries) {
                        // A short date-time format in the default locale is made per entry;
                        // started is read as epoch milliseconds, and org.json gives 0 when the key
                        // is missing.
                        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                        final String started = format.format(new Date(entry.optLong("started")));
                        // Each item shows the name, or "?" if there is none, then on a second line
                        // the start time, a middle dot and the described state.
                        final View view = SettingsTransfer.createListItem(history,
                                entry.optString("name", "?") + "\n" + started + " \u00b7 "
                                        + history.stateLabel(entry.optString("state")), false);
                        view.setTag(2131165269, entry.optString("id"));
                        view.setOnClickListener(new ClickDispatcher(6, history, entry));
                        layout.addView(view, SettingsTransfer.createLayoutParams(history, -2, 8));
                    }
                }
            }
            case 5 -> {
                // Runs the setup task on the calling thread and forwards either its result or its
                // error to the UI thread.
                final IoTask2 setupTask = (IoTask2) payload;
                final InitialSetupActivity initialSetup = (InitialSetupActivity) target;
                Object result;
                Exception error;
                try {
                    result = setupTask.call();
                    error = null;
                } catch (Exception e) {
                    error = e;
                    result = null;
                } catch (LinkageError e) {
                    Log.w("InitialSetup", "Native setup service unavailable", e);
                    error = new UiIoException(2131559562, new Object[0]);
                    result = null;
                }
                final SetupStepTask step = (SetupStepTask) extra;
                initialSetup.runOnUiThread(new UiUpdateTask(initialSetup, code, error, step, result, 3));
            }
            case 6 -> {
                // Selects the game, then moves focus into the carousel at position code. Focus in
                // touch mode is enabled first so that requestFocusFromTouch can take focus while
                // the device is in touch mode.
                final PendingBundle launchTasks = (PendingBundle) target;
                launchTasks.owner.select((GameEntry) payload);
                final CarouselRecyclerView carousel = (CarouselRecyclerView) extra;
                carousel.setFocusableInTouchMode(true);
                carousel.requestFocusFromTouch();
                carousel.d0(code);
            }
            case 7 -> {
                final MetadataActivity metadataTask = (MetadataActivity) target;
                // The pending flag is cleared for every response, even a stale one; the button and
                // the library are only touched for the current request.
                metadataTask.busy = false;
                if (metadataTask.isCurrentRequest(code)) {
                    ((Button) payload).setEnabled(true);
                    final JSONObject response = (JSONObject) extra;
                    // A null response only shows a long toast and changes nothing.
                    if (response == null) {
                        Toast.makeText(metadataTask, 2131558872, Toast.LENGTH_LONG).show();
                    } else {
                        final JSONObject originalNames = response.optJSONObject("original_names");
                        final GameMetadata details = GameMetadata.fromJson(response.optJSONObject("details"));
                        // Loads a fresh library and gives back the original name to each selected
                        // game that has an id in original_names and whose name still equals the
                        // fetched name; the library is saved only when both objects are present.
                        if (originalNames != null && details != null) {
                            final GameLibrary library = new GameLibrary(metadataTask, 3);
                            for (final GameEntry game : (ArrayList<GameEntry>) library.items) {
                                if (metadataTask.matchesSelectedGame(game) && game.name.equals(details.title)
                                        && originalNames.has(game.uuid)) {
                                    game.name = originalNames.optString(game.uuid, game.name);
                                }
                            }
                            library.saveGames(null, null);
                        }
                        // This short toast shows whenever a response arrived, even if no name
                        // changed.
                        Toast.makeText(metadataTask, 2131558869, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case 8 -> {
                // Reads the title's .gpd file from the profile on the calling thread and parses
                // it, then posts the error, the parsed file and the inputs to the UI thread.
                final NamedFile profile = (NamedFile) payload;
                final String titleId = (String) extra;
                final OfflineAchievementsActivity achievements = (OfflineAchievementsActivity) target;
                byte[] data = null;
                Exception error = null;
                // The storage session stays open while the file is checked and read, and
                // try-with-resources closes it even on failure.
                try (ResourceLock session = new ResourceLock(achievements.getFilesDir())) {
                    final File file = achievements.profileFile(profile, titleId.concat(".gpd"));
                    // A missing file is not an error: data stays null, so the result carries
                    // neither an error nor a parsed file.
                    if (file.isFile()) {
                        data = OfflineAchievementsActivity.readFile(file);
                    } else {
                        data = null;
                    }
                } catch (Exception e) {
                    error = e;
                }
                GpdFile gpdFile = null;
                // Parsing is skipped after a read error or when there was no file.
                if (error == null && data != null) {
                    try {
                        gpdFile = GpdFile.parse(data);
                    } catch (IOException e) {
                        error = e;
                    }
                }
                achievements.runOnUiThread(new BackgroundTaskRunnable(achievements, code, error, gpdFile, profile, titleId));
            }
            default -> {
                // The dialog is closed whenever the activity still exists, so even an outdated
                // request removes it.
                final SettingsNavigator settingsNavigator = (SettingsNavigator) target;
                final TvAwareActivity activity = settingsNavigator.activity;
                if (!activity.isDestroyed()) {
                    final Dialog dialog = (AlertDialog) payload;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Only the active navigator's current request changes state: busy is cleared and
                // the refresh button is enabled again once the settings are ready.
                if (settingsNavigator.isActive() && code == settingsNavigator.generation) {
                    settingsNavigator.busy = false;
                    settingsNavigator.refreshButton.setEnabled(settingsNavigator.ready);
                    final Exception error = (Exception) extra;
                    // An error shows a message that includes its description; success reloads and
                    // then offers a two-button dialog whose listeners get mode 1 or 2.
                    if (error != null) {
                        new DialogBuilder(activity).setTitle(2131559503)
                                .setMessage(activity.getString(2131559060, DialogUtils.describeError(activity, error)))
                                .setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        settingsNavigator.reload();
                        new DialogBuilder(activity).setTitle(2131559507).setMessage(2131559512)
                                .setPositiveButton(2131559511, new NavigatorDialogListener(settingsNavigator, 1))
                                .setNegativeButton(2131559510, new NavigatorDialogListener(settingsNavigator, 2)).show();
                    }
                }
            }
        }
    }
}
