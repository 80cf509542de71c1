/*
 * Carries one unit of work whose branch in run is picked by mode, using seven untyped slots that
 * each constructor fills differently. Modes 0 and 1 do blocking work: mode 0 saves a compatibility
 * rating and mode 1 searches metadata. Each then hands a follow-up task with the outcome to
 * activity.runOnUiThread. Mode 2 turns a loaded achievement summary into list entries and status
 * text. Mode 3 runs an ActionCallback, captures any Exception, and posts a new mode 4 instance;
 * the default branch uses it to dismiss or update the dialog, sharing the same boolean[] flag.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

public final class BackgroundTaskRunnable implements Runnable {
    /**
     * Constructors fix modes 2, 3 and 4, while the seven-argument constructor accepts any value;
     * anything other than 0 to 3 runs the default branch.
     */
    public final int mode;
    /**
     * The slots below hold different types per mode, and run casts each one to what its branch
     * expects, so arguments built for the wrong mode fail with ClassCastException only when run
     * executes.
     */
    public final Object owner;
    public final int index;
    public final Object extra;
    public final Object state;
    public final Object view;
    public final Object payload;

    /**
     * Builds a mode 3 task with the dialog in extra and the callback in payload, the reverse of
     * the mode 4 constructor, which puts the dialog in payload and the error in extra.
     */
    public BackgroundTaskRunnable(int index, AlertDialog extra, TextView view, ActionCallback payload, UpdateNotifier owner, boolean[] state) {
        mode = 3;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.state = state;
        this.index = index;
        this.view = view;
    }

    /**
     * Used for modes 0 and 1, and the slot types must match the chosen branch; mode 0, for
     * example, needs a boolean[] state, a DialogInterface extra and a Runnable view.
     */
    public BackgroundTaskRunnable(Activity owner, String payload, int index, Object state, Object extra, Object view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.index = index;
        this.state = state;
        this.extra = extra;
        this.view = view;
    }

    /**
     * index identifies the load that produced state or extra, and run checks it against the
     * activity's current session before touching the UI.
     */
    public BackgroundTaskRunnable(OfflineAchievementsActivity owner, int index, Exception state, gpd.GpdFile extra, NamedFile view, String payload) {
        mode = 2;
        this.owner = owner;
        this.index = index;
        this.state = state;
        this.extra = extra;
        this.view = view;
        this.payload = payload;
    }

    /**
     * extra is the Exception from the mode 3 run, or null on success, and index is the string
     * resource id shown in the success Toast.
     */
    public BackgroundTaskRunnable(UpdateNotifier owner, AlertDialog payload, boolean[] state, Exception extra, int index, TextView view) {
        mode = 4;
        this.owner = owner;
        this.payload = payload;
        this.state = state;
        this.extra = extra;
        this.index = index;
        this.view = view;
    }

    @Override
    public final void run() {
        int index = this.index;
        Object view = this.view;
        Object extra = this.extra;
        Object state = this.state;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (mode) {
            default -> {
                // Shows the outcome of a recommendation operation on the UI thread.
                UpdateNotifier notifier = (UpdateNotifier) owner;
                // Nothing happens unless canShow is true and the dialog is still showing, so a
                // late result is dropped and the shared flag in state keeps its value.
                if (notifier.canShow() && ((AlertDialog) payload).isShowing()) {
                    ((boolean[]) state)[0] = false;
                    Exception error = (Exception) extra;
                    Context context = notifier.activity;
                    if (error == null) {
                        ((AlertDialog) payload).dismiss();
                        notifier.onDismiss.run();
                        // index is used as a string resource id, and duration 1 is
                        // Toast.LENGTH_LONG.
                        Toast.makeText(context, index, 1).show();
                    } else {
                        Log.w("RecommendedSettings", "Recommendation operation failed", error);
                        // A BackendException gets DialogUtils.describeError's text inserted into a
                        // formatted string; every other exception gets one fixed message.
                        String message = error instanceof RowValues ? context.getString(2131559361, DialogUtils.describeError(context, error)) : context.getString(2131559328);
                        ((TextView) view).setText(message);
                        // On failure the dialog stays open with the message in view, becomes
                        // cancelable again, and any dismiss listener registered for it receives
                        // false.
                        DialogUtils.setDialogCancelable((AlertDialog) payload, true);
                        if (notifier.dismissListeners.containsKey(payload)) {
                            ((Consumer) notifier.dismissListeners.get(payload)).accept(Boolean.FALSE);
                        }
                        // -1, -2 and -3 are AlertDialog's positive, negative and neutral button
                        // ids; each that getButton returns non-null is enabled again.
                        int[] buttonIds = {-1, -2, -3};
                        int buttonIndex = 0;
                        while (buttonIndex < 3) {
                            int buttonId = buttonIds[buttonIndex];
                            if (((AlertDialog) payload).getButton(buttonId) != null) {
                                ((AlertDialog) payload).getButton(buttonId).setEnabled(true);
                            }
                            buttonIndex++;
                        }
                    }
                }
            }
            case 0 -> {
                Activity activity = (Activity) owner;
                String titleId = (String) payload;
                boolean failed = true;
                // failed is cleared only after setRating and the database close both succeed; an
                // index outside ratingOptions throws inside the try and counts as a failure.
                try {
                    try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity)) {
                        database.setRating(titleId, DialogUtils.statusKeys[index]);
                    }
                    failed = false;
                } catch (Exception ignored) {}
                // Posted on success and failure alike, and UiUpdateTask receives failed to decide
                // what to show.
                activity.runOnUiThread(new UiUpdateTask(failed, (boolean[]) state, (DialogInterface) extra, activity, (Runnable) view));
            }
            case 1 -> {
                String query = (String) payload;
                int defaultFilter = MetadataActivity.DEFAULT_FILTER;
                MetadataActivity activity = (MetadataActivity) owner;
                List results = Collections.emptyList();
                boolean failed = true;
                MetadataController store;
                try {
                    store = activity.controller;
                    // On any exception results stays the empty list and failed stays true, but the
                    // source messages below are still gathered.
                    results = store.search(query);
                    failed = false;
                } catch (Exception ignored) {}
                ArrayList<String> messages = new ArrayList<>();
                // Error sources come first, then warning sources, each in LinkedHashSet insertion
                // order with one localized line per source. One error source and one warning
                // source give two lines; no sources give an empty details string.
                Iterator<String> sources = ((LinkedHashSet<String>) activity.controller.current).iterator();
                while (sources.hasNext()) {
                    messages.add(activity.getString(2131558867, MetadataActivity.sourceDisplayName(sources.next())));
                }
                sources = ((LinkedHashSet<String>) activity.controller.pending).iterator();
                while (sources.hasNext()) {
                    messages.add(activity.getString(2131558863, MetadataActivity.sourceDisplayName(sources.next())));
                }
                String details = String.join("\n", messages);
                Button button = (Button) state;
                LinearLayout layout = (LinearLayout) extra;
                TextView textView = (TextView) view;
                int resultIndex = index;
                activity.runOnUiThread(new SearchResultsTask(activity, resultIndex, button, results, layout, textView, failed, details));
            }
            case 2 -> {
                int rootMode = OfflineAchievementsActivity.ROOT_MODE;
                OfflineAchievementsActivity activity = (OfflineAchievementsActivity) owner;
                // A result whose index no longer passes isCurrentSession is discarded with no UI
                // change.
                if (activity.isCurrentSession(index)) {
                    Exception error = (Exception) state;
                    if (error != null) {
                        activity.showError(error);
                    } else {
                        ArrayList<AchievementItem> entries = new ArrayList<>();
                        gpd.GpdFile summary = (gpd.GpdFile) extra;
                        // A null summary without an error still calls showTitleList, with no
                        // entries, and shows the fallback status text.
                        if (summary != null) {
                            for (gpd.GpdFile.Achievement achievement : summary.achievements) {
                                StringBuilder subtitleBuilder = new StringBuilder();
                                subtitleBuilder.append(activity.getString(achievement.unlocked ? 2131559992 : 2131559980));
                                subtitleBuilder.append(" \u00b7 ");
                                subtitleBuilder.append(activity.getString(2131559985, achievement.points));
                                String subtitle = subtitleBuilder.toString();
                                String fileName = ((NamedFile) view).name;
                                String titleId = (String) payload;
                                long achievementId = achievement.id;
                                StringBuilder keyBuilder = new StringBuilder();
                                keyBuilder.append(fileName);
                                keyBuilder.append(":");
                                keyBuilder.append(titleId);
                                keyBuilder.append(":");
                                keyBuilder.append(achievementId);
                                // The key joins file name, title id and achievement id with
                                // colons; for example file f, title t and id 42 give f:t:42.
                                String key = keyBuilder.toString();
                                String title = achievement.name;
                                // An achievement with an empty name gets a label formatted from
                                // its id instead.
                                if (title.isEmpty()) {
                                    title = activity.getString(2131559993, achievementId);
                                }
                                // Selecting the entry later runs a DeferredAction in mode 9 for this
                                // achievement.
                                DeferredAction action = new DeferredAction(9, activity, achievement);
                                byte[] icon = achievement.icon;
                                entries.add(new AchievementItem(key, title, subtitle, icon, action));
                            }
                        }
                        activity.showTitleList(entries);
                        TextView statusView = activity.statusView;
                        String statusText;
                        // The detailed status is used only when the list is non-empty, and it
                        // formats a, the list size, b and c in that order.
                        if (summary != null && !summary.achievements.isEmpty()) {
                            statusText = activity.getString(2131559987, summary.titleName, summary.achievements.size(), summary.earnedPoints, summary.totalPoints);
                        } else {
                            statusText = activity.getString(2131559981);
                        }
                        statusView.setText(statusText);
                    }
                }
            }
            case 3 -> {
                // Runs the operation off the UI thread, then reports the result back on it.
                ActionCallback callback = (ActionCallback) payload;
                UpdateNotifier notifier = (UpdateNotifier) owner;
                Exception error = null;
                try {
                    // Only Exception is caught, so an Error thrown by the callback ends this
                    // runnable without posting any result.
                    callback.run();
                } catch (Exception caught) {
                    error = caught;
                }
                // The mode 4 constructor moves the dialog to payload and the error to extra, and
                // it passes the same boolean[] so the UI branch clears the flag this task started
                // with.
                BackgroundTaskRunnable resultTask = new BackgroundTaskRunnable(notifier, (AlertDialog) extra, (boolean[]) state, error, index, (TextView) view);
                notifier.activity.runOnUiThread(resultTask);
            }
        }
    }
}
