/*
 * Helpers around dialogs and the compatibility reports: user-facing error texts, cancelability
 * and the controller hint buttons of a dialog, the recommended-settings journal, the community
 * compatibility statuses and the broadcast that says a compatibility report finished.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.TreeSet;

public final class DialogUtils {
    /** The community compatibility statuses, in the order of the catalog's vote counts. */
    public static final String[] statusKeys = {"not_starting", "menus_only", "gameplay_unplayable", "playable"};
    public static final int[] statusLabels = {R.string.compat_not_starting, R.string.compat_menus_only,
            R.string.compat_gameplay_unplayable, R.string.compat_playable};

    private DialogUtils() {
    }

    /** The text to show for a failure: a UiIoException's own message, else the exception's message or name. */
    public static String describeError(Context context, Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof UiIoException) {
                UiIoException e = (UiIoException) t;
                try {
                    return context.getString(e.code, e.values());
                } catch (RuntimeException ignored) {
                    break;
                }
            }
        }
        if (error == null) {
            return "";
        }
        String message = error.getLocalizedMessage();
        return message == null || message.isEmpty() ? error.getClass().getSimpleName() : message;
    }

    /** Sets whether back and the hint row's cancel button may close the dialog. */
    public static void setDialogCancelable(AlertDialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        View decor = dialog.getWindow().getDecorView();
        decor.setTag(R.id.dialog_auto_cancelable, cancelable);
        ButtonPanelController panel = ButtonPanelController.from(dialog);
        if (panel != null) {
            panel.cancelable = cancelable;
            panel.updateButtonStates();
        }
    }

    /** Replaces the dialog's hint buttons by the given icons, actions, labels and enabled flags. */
    public static void bindDialogChoices(AlertDialog dialog, int[] icons, Runnable[] actions, String[] labels, boolean[] enabled) {
        HintTable table = new HintTable(icons, labels, actions, enabled);
        dialog.getWindow().getDecorView().setTag(R.id.dialog_hint_table, table);
        ButtonPanelController panel = ButtonPanelController.from(dialog);
        if (panel != null) {
            table.applyTo(panel);
        }
    }

    public static TreeSet<String> sortedKeys(JSONObject object) {
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }

    /** The recommended-settings journal kept in a settings text; an absent one reads as an empty journal. */
    public static JSONObject parseRecommendedSettingsJournal(String state) throws JSONException {
        JSONObject journal = state == null || state.trim().isEmpty() ? new JSONObject() : new JSONObject(state);
        if (!(journal.opt("managed") instanceof JSONObject)) {
            journal.put("managed", new JSONObject());
        }
        return journal;
    }

    public static String getCompatibilityFinishedAction(Context context) {
        return context.getPackageName() + ".COMPATIBILITY_FINISHED";
    }

    /** The label with the number of compatibility reports waiting to be sent, when there are any. */
    public static String decorateLabel(Context context, String label) {
        int pending;
        try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(context)) {
            pending = database.countNonActiveReports();
        } catch (RuntimeException e) {
            return label;
        }
        return pending > 0 ? label + " (" + pending + ")" : label;
    }

    /** Lets the launched activity read a content:// game the intent names. */
    public static void attachGameClipData(Intent intent) {
        String path = intent.getStringExtra("game_path");
        if (path != null && path.startsWith("content://")) {
            intent.setClipData(ClipData.newRawUri("game", Uri.parse(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
