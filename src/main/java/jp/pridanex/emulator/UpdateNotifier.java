/*
 * Builds and shows the dialog that offers recommended-settings updates for the games in the
 * library. onUpdatesFetched collects the distinct nonzero title ids and hands them to a
 * ShortcutTask on GameSettings.executor. Results wait in pendingUpdates until showPendingDialog
 * can show them. The static shownKeys set is shared by every instance and keeps a title/revision
 * pair from being offered twice in the process. Confirmation and action buttons share a
 * one-element settled array, so only the first choice runs its ActionCallback; dismissAndRun then
 * locks the dialog and runs the work off the UI thread.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class UpdateNotifier {
    /**
     * Holds the keyOf strings of every update already put in a dialog; it is static, so it
     * outlives any one notifier.
     */
    public static final HashSet<String> shownKeys = new HashSet<>();
    public static boolean suppressed;
    public static boolean hasNotified;

    public final Activity activity;
    public final BooleanSupplier visible;
    public final Runnable onDismiss;

    /**
     * Filled elsewhere and drained by showPendingDialog, which always clears it, even when every
     * entry was already shown.
     */
    public ArrayList<RecommendedSettings2> pendingUpdates = new ArrayList<>();
    /**
     * Keyed by dialog identity; dismissAndRun calls the matching consumer with true once the
     * dialog becomes settled.
     */
    public final IdentityHashMap<AlertDialog, Consumer<Boolean>> dismissListeners = new IdentityHashMap<>();

    public ArrayList<GameEntry> lastList = new ArrayList<>();
    public boolean checking, pendingRefresh, closed;
    public final RecommendedSettingsManager contextHolder;

    public UpdateNotifier(Activity activity, BooleanSupplier visible, Runnable onDismiss) {
        this.activity = activity;
        this.visible = visible;
        this.onDismiss = onDismiss;
        Context applicationContext = activity.getApplicationContext();
        // The manager gets the application context, not the activity, so it does not hold the
        // activity alive.
        RecommendedSettingsManager manager = new RecommendedSettingsManager(0);
        manager.target = applicationContext.getApplicationContext();
        contextHolder = manager;
    }

    /**
     * Title id in unsigned lowercase hex plus the profile revision, for example titleId 0x4D5307E6
     * with revision 2 gives "4d5307e6:2", and a negative id such as -1 gives "ffffffff:2".
     */
    public static String keyOf(RecommendedSettings2 p) {
        return Integer.toUnsignedString(p.titleId, 16) + ":" + p.profileRevision;
    }

    /**
     * Guards every dialog: nothing is shown after close or once the activity is finishing or
     * destroyed.
     */
    public boolean canShow() {
        return !closed && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Opens a second confirmation over an update dialog. Its positive button goes through
     * MultiChoiceClickListener2 with the same settled array, and negative only closes it.
     */
    public void showConfirm(AlertDialog dialog, TextView status, boolean[] settled,
        int messageRes, int buttonRes, ActionCallback action, int selectedIndex) {
        // Once a choice has run for this dialog, later confirmations are ignored.
        if (settled[0]) {
            return;
        }
        new DialogBuilder(activity)
            .setTitle(2131559357)
            .setMessage(messageRes)
            .setPositiveButton(buttonRes,
                new MultiChoiceClickListener2(selectedIndex, dialog, status, action, this, settled))
            .setNegativeButton(2131558914, null)
            .show();
    }

    public void dismissAndRun(AlertDialog dialog, TextView status, boolean[] settled,
        ActionCallback action, int selectedIndex) {
        if (settled[0]) {
            return;
        }
        // Set before any other step so a second tap, or a tap that arrives while the buttons are
        // still being disabled, returns at the check above.
        settled[0] = true;
        // The dialog cannot be cancelled while the background action is running.
        DialogUtils.setDialogCancelable(dialog, false);

        if (dismissListeners.containsKey(dialog)) {
            dismissListeners.get(dialog).accept(true);
        }

        // These are Android's positive, negative and neutral button ids. Some may not exist, so
        // each is checked for null.
        for (int button : new int[]{-1, -2, -3}) {
            if (dialog.getButton(button) != null) {
                dialog.getButton(button).setEnabled(false);
            }
        }

        // The action runs on the shared executor, not the UI thread. ActionRunnable3 receives the
        // dialog, status label and settled array so it can report back.
        GameSettings.executor.execute(
            new BackgroundTaskRunnable(selectedIndex, dialog, status, action, this, settled));
    }

    public void addMessage(LinearLayout content, int text, int color) {
        content.addView(SettingsTransfer.createLabel(activity,
                activity.getString(text), 14, color, false),
            SettingsTransfer.createLayoutParams(activity, -2, 10));
    }

    /**
     * Adds two rows per entry: the setting name, from its label resource when settingLabelRes
     * returns nonzero and from the raw key otherwise, then a line built from the current and the
     * proposed value.
     */
    public void addEntries(LinearLayout content, Map<String, String> entries, Map<String, String> currentValues) {
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            int resId = SettingsNavigator.settingLabelRes(entry.getKey());
            String key = resId != 0 ? activity.getString(resId) : entry.getKey();
            content.addView(
                SettingsTransfer.createLabel(activity, key, 14, -854541, true),
                SettingsTransfer.createLayoutParams(activity, -2, 6));
            // A setting missing from currentValues and a null proposed value both show the same
            // fallback string.
            String now = currentValues.getOrDefault(entry.getKey(), activity.getString(2131559314));
            String settingValue = entry.getValue() != null ? entry.getValue() : activity.getString(2131559314);
            content.addView(
                SettingsTransfer.createLabel(activity,
                    activity.getString(2131559358, now, settingValue),
                    13, -4669252, false));
        }
    }

    /**
     * Always records the newest list, even while a check is running, so a later refresh sees it.
     */
    public void onUpdatesFetched(ArrayList<GameEntry> list) {
        if (closed || suppressed) {
            return;
        }
        lastList = new ArrayList<>(list);
        // Only one check runs at a time. A list that arrives meanwhile just sets pendingRefresh.
        if (checking) {
            pendingRefresh = true;
            return;
        }

        // LinkedHashSet keeps the first-seen order and drops repeated ids. Id 0 is skipped, and an
        // all-zero list starts no check.
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (GameEntry game : list) {
            if (game.titleId != 0) {
                ids.add(game.titleId);
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        checking = true;
        // first is true for the first check in the whole process only, because hasNotified is
        // static.
        boolean first = !hasNotified;
        hasNotified = true;
        // The task gets a snapshot of shownKeys, so changes made by a dialog while it runs don't
        // affect it.
        HashSet<String> shown = new HashSet<>(shownKeys);
        GameSettings.executor.execute(
            new ShortcutTask(this, ids, first, shown, 2));
    }

    public void showPendingDialog() {
        // Shows nothing while suppressed, hidden, without window focus, or while another dialog
        // from DialogStack is open. pendingUpdates is kept, so a later call can still show it.
        if (!canShow() || suppressed || pendingUpdates.isEmpty() || !visible.getAsBoolean()
            || !activity.hasWindowFocus() || DialogStack.hasDialogs(activity)) {
            return;
        }

        ArrayList<RecommendedSettings2> updates = new ArrayList<>(pendingUpdates);
        // Works on a copy, then clears the queue, so entries seen before are dropped for good.
        updates.removeIf(p -> shownKeys.contains(keyOf(p)));
        pendingUpdates.clear();
        if (updates.isEmpty()) {
            return;
        }

        LinearLayout content = SettingsTransfer.createColumn(activity);
        int padding = SettingsTransfer.dpToPx(activity, 16.0F);
        content.setPadding(padding, 0, padding, padding);
        addMessage(content, 2131559327, -4669252);

        // Each update gets a name row and a summary filled with its pendingChanges and conflicts
        // counts.
        for (RecommendedSettings2 update : updates) {
            content.addView(
                SettingsTransfer.createLabel(activity, update.name, 18, -854541, true),
                SettingsTransfer.createLayoutParams(activity, -2, 12));
            content.addView(SettingsTransfer.createLabel(activity,
                activity.getString(2131559326,
                    update.pendingChanges.size(),
                    update.conflicts.size()),
                14, -4669252, false));
        }

        // Empty at first. The button handlers write progress or errors into it.
        TextView status = SettingsTransfer.createLabel(activity, "", 13, -19285, false);
        content.addView(status);

        AlertDialog.Builder builder = new DialogBuilder(activity).setTitle(2131559357);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // Positive and neutral are given null listeners here. DialogButtonBinder attaches their
        // real handlers once the dialog is shown, so tapping them does not close it automatically.
        AlertDialog dialog = builder
            .setView(scrollView)
            .setPositiveButton(2131559308, null)
            .setNeutralButton(2131559323, null)
            .setNegativeButton(2131559315, new DialogClickListener5(0))
            .create();

        boolean[] settled = {false};
        dialog.setOnShowListener(
            new DialogButtonBinder(this, dialog, status, settled, updates));
        // Keys are recorded before show(), so an update is counted as offered even if the dialog
        // is closed at once.
        for (RecommendedSettings2 update : updates) {
            shownKeys.add(keyOf(update));
        }
        dialog.show();
    }
}
