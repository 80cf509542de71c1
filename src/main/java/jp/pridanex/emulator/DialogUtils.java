/*
 * Helpers around dialogs and the compatibility reports: user-facing error texts, cancelability
 * and the controller hint buttons of a dialog, the recommended-settings journal, the community
 * compatibility statuses and the broadcast that says a compatibility report finished; the legacy
 * migration screen's summary and legacy touch-layout snapshot.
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

    /** The text to show for a failure: the own message of one that carries it (RowValues), else the exception's message or name. */
    public static String describeError(Context context, Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof RowValues) {
                RowValues e = (RowValues) t;
                try {
                    return context.getString(e.count(), e.values());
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

    /**
     * The splash's composed body: a black full-screen BoxWithConstraints showing the boot video
     * (skipped when skipVideo, or when the window cannot show it) and, once the video completed or failed, the fading-in about panel
     * (BoxConstraintsContent). While the splash is started, the panel fades in, stays for a moment
     * and then onFinished runs (lifecycleGatedLauncher).
     */
    public static void FinishedEffect(boolean skipVideo, V1.a_2 onFinished, D.q_2 composer, int changed) {
        composer.T(-1360489271);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.h(skipVideo) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.i(onFinished) ? 32 : 16;
        }
        if ((dirty & 19) == 18 && composer.x()) {
            composer.N();
        } else {
            View host = (View) composer.k(o0.P_2.f);
            androidx.lifecycle.u_2 lifecycle = (androidx.lifecycle.u_2) androidx.lifecycle.U_2.b(host).getLifecycle();
            // The video plays on a TextureView, which shows only in a hardware-accelerated window;
            // without one it is skipped as if it had failed.
            boolean noVideo = skipVideo || !host.isHardwareAccelerated();
            D.Z_2 empty = D.k_2.a;
            // Visible from the start when the video is skipped; FlagAction sets it when the video
            // ends or fails.
            composer.S(1849434622);
            Object visible = composer.H();
            if (visible == empty) {
                visible = D.b_2.m(noVideo);
                composer.c0(visible);
            }
            D.l0_2 visibleState = (D.l0_2) visible;
            composer.p(false);
            // The panel's opacity; the video stays composed while it is below 1.
            composer.S(1849434623);
            Object alpha = composer.H();
            if (alpha == empty) {
                alpha = new l.b_2(0.0f);
                composer.c0(alpha);
            }
            l.b_2 alphaState = (l.b_2) alpha;
            composer.p(false);
            D.d0_2 finished = D.b_2.p(onFinished, composer);
            D.b_2.f(visibleState.getValue(), lifecycle, (scope, continuation) ->
                    LifecycleGatedLauncherKt.lifecycleGatedLauncher(lifecycle, visibleState, alphaState, finished,
                            (kotlin.coroutines.Continuation) continuation), composer);
            P.m_2 background = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.c, W.n_2.b, W.A_2.a);
            Y1.a_2.c(background, null, L.k_2.d(-1185316340,
                    new BoxConstraintsContent(noVideo, alphaState, lifecycle, visibleState), composer), composer, 3072);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new FlagAction2(skipVideo, onFinished, changed);
        }
    }

    /**
     * The legacy touch settings an earlier version kept in the default shared preferences, as
     * strings: the options touch_layout_id ("primary"/"secondary"), touch_opacity, touch_scale and
     * touch_native_mode; a layout per slot as TOML under touch_layout_<slot id>; and a title's
     * layout under touch_layout_game_<8 hex title id> (a slot id). Layouts that do not decode and
     * bindings to unknown slots are skipped. available says legacy data was found, canImport that
     * some of it can be imported; fingerprint covers everything read, so an import can check that
     * nothing changed since the preview.
     */
    public static PreviewData readTouchLayoutSnapshot(Context context) {
        java.util.ArrayList<LayoutKey> layouts = new java.util.ArrayList<>();
        java.util.TreeMap<Long, Integer> gameSlots = new java.util.TreeMap<>();
        java.util.TreeMap<String, String> settings = new java.util.TreeMap<>();
        int skipped = 0;
        StringBuilder state = new StringBuilder();
        java.util.Map<String, ?> stored = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getAll();
        for (java.util.Map.Entry<String, ?> entry : new java.util.TreeMap<String, Object>(stored).entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            if (java.util.Arrays.asList("touch_layout_id", "touch_opacity", "touch_scale", "touch_native_mode").contains(key)) {
                settings.put(key, value);
            } else if (key.startsWith("touch_layout_game_")) {
                String title = key.substring("touch_layout_game_".length());
                int slot = TouchLayouts.slotIds.indexOf(value);
                if (title.matches("[0-9A-Fa-f]{8}") && slot >= 0) {
                    gameSlots.put(Long.parseLong(title, 16), slot);
                } else {
                    skipped++;
                }
            } else if (key.startsWith("touch_layout_")) {
                int slot = TouchLayouts.slotIds.indexOf(key.substring("touch_layout_".length()));
                try {
                    TouchLayout layout = LayoutCodec.instance.decodeLayout(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    if (slot < 0) {
                        throw new IllegalArgumentException("Unknown layout slot");
                    }
                    layouts.add(new LayoutKey(layout.displayName, value, slot, layout.controls.size()));
                } catch (IllegalArgumentException e) {
                    skipped++;
                }
            } else {
                continue;
            }
            state.append(key).append('=').append(value).append('\n');
        }
        return new PreviewData(layouts, gameSlots.size(), skipped, state.length() > 0,
                !layouts.isEmpty() || !gameSlots.isEmpty() || !settings.isEmpty(),
                AppStorage.sha256Hex(state.toString()), gameSlots, settings);
    }

    /**
     * The legacy migration screen's summary. The import copies the entries of an earlier profiles
     * directory (another content_root) that files/content does not hold yet into it, and counts
     * the entries that files/content holds; Apply (TaskRunner 4) then points content_root at it.
     * It fails when the profiles directory exists but cannot be listed or an entry not be copied.
     * The legacy touch layouts come along as the summary (null when there are none).
     */
    public static MigrationResult buildBackupSummary(LegacyMigrationActivity activity) throws java.io.IOException {
        java.io.File profilesDir = EmulatorUtils.getProfilesDir(activity);
        java.io.File internal = EmulatorUtils.resolveFilesDirFile(activity, "content");
        boolean legacy = !profilesDir.getCanonicalFile().equals(internal.getCanonicalFile());
        String[] names = profilesDir.list();
        int migrated = 0;
        for (String name : names == null ? new String[0] : names) {
            java.nio.file.Path from = new java.io.File(profilesDir, name).toPath(), to = new java.io.File(internal, name).toPath();
            if (legacy && !java.nio.file.Files.exists(to)) {
                java.nio.file.Files.createDirectories(internal.toPath());
                // the walk lists a folder before what it holds
                try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(from)) {
                    for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) walk::iterator)
                        java.nio.file.Files.copy(path, to.resolve(from.relativize(path).toString()));
                } catch (java.io.IOException | RuntimeException e) {
                    // an entry copied only in part is removed, so that a later import copies it again
                    try {
                        ArchiveUtils.deleteSafely(to);
                    } catch (java.io.IOException cleanup) {
                        e.addSuppressed(cleanup);
                    }
                    throw e;
                }
            }
            // present in files/content counts as imported
            if (java.nio.file.Files.exists(to)) {
                migrated++;
            }
        }
        PreviewData snapshot = readTouchLayoutSnapshot(activity);
        return new MigrationResult(profilesDir, names != null || !profilesDir.exists(), false,
                names == null ? 0 : names.length, migrated, internal, snapshot.available ? snapshot : null);
    }

    /**
     * Offers the report of the last finished session for rating: when the database's "prompt"
     * points at a report still in draft, a dialog names the game and asks for its rating
     * (DialogConfirmListener 0, which saves it and makes the report ready to send) or opens the
     * reports page. The prompt is cleared once offered.
     */
    public static void restoreDraftReport(LauncherActivity activity) {
        activity.executor.execute(() -> {
            String name = null, id = null;
            try (CompatibilityReportDatabase database = new CompatibilityReportDatabase(activity);
                 android.database.Cursor cursor = database.getReadableDatabase().rawQuery(
                         "SELECT payload FROM reports WHERE id=? AND state='draft'",
                         new String[]{database.getPref("prompt", "")})) {
                if (database.isEnabled() && cursor.moveToFirst()) {
                    name = new JSONObject(cursor.getString(0)).getJSONObject("game").optString("title");
                    id = database.getPref("prompt", "");
                    database.setPref("prompt", "");
                }
            } catch (RuntimeException | JSONException e) {
                android.util.Log.w("CompatibilityReports", "Draft report unavailable", e);
            }
            if (name == null) {
                return;
            }
            String gameName = name, reportId = id;
            String[] ratings = new String[statusLabels.length];
            for (int i = 0; i < ratings.length; i++) ratings[i] = activity.getString(statusLabels[i]);
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                new DialogBuilder(activity).setTitle(gameName)
                        .setSingleChoiceItems(ratings, -1, new DialogConfirmListener(new boolean[1], activity, reportId, (Runnable) activity::refreshLibrary, 0))
                        .setPositiveButton(R.string.picker_hint_open, (dialog, which) ->
                                activity.startActivity(new Intent(activity, CompatibilityActivity.class)))
                        .setNegativeButton(android.R.string.cancel, null).show();
            });
        });
    }
}
