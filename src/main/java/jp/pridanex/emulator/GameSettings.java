/*
 * The settings store of one title (titleId 0 = the global console settings) over the native
 * config parser of xenia-app. The texts are TOML files: filesDir/xenia-edge.config.toml for the
 * global settings and filesDir/config/%08X.config.toml for a title. Listing returns one row per
 * setting: key, category, description, type, value, default, "true" when this file sets it,
 * a spare column, then the enum choices from index 8. Every change reads the text, edits it through
 * the native calls and writes it back atomically, under the files-dir lock.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameSettings {
    static {
        System.loadLibrary("xenia-app");
    }

    /** Serial executor for settings work started from the UI. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "Game settings"));
    /** A second one for longer jobs, so they do not hold up the settings queue. */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "Game settings background"));

    public final Context context;
    public final int titleId;
    public final String configPath;
    public boolean includeAll;

    public GameSettings(Context context, long titleId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.titleId = (int) titleId;
        this.configPath = this.titleId == 0 ? configPath(this.context)
                : new File(new File(this.context.getFilesDir(), "config"),
                        String.format(Locale.ROOT, "%08X.config.toml", this.titleId)).getPath();
    }

    public static native String[][] listNative(String baseText, String text, int offset, int limit);

    public static native String editNative(String text, String key, String value);

    public static native String resetNative(String text, String[] keys);

    public static native String recommendedStateNative(String text);

    public static native String editRecommendedStateNative(String text, String stateJson);

    public static native String translateNative(String category);

    public static native String[] buildNative();

    public static native String[] rootsNative(String configPath);

    public static native String mergePatchNative(String current, String incoming, String titleId);

    public static native long[] historyNative(String contentDir, String configText);

    public static String configPath(Context context) {
        return new File(context.getFilesDir(), "xenia-edge.config.toml").getPath();
    }

    /** The text of a config file, or "" when there is none. */
    public static String readConfig(String path) throws IOException {
        AtomicFile file = new AtomicFile(new File(path));
        if (!file.getBaseFile().exists() && !new File(path + ".bak").exists()) {
            return "";
        }
        return new String(file.readFully(), StandardCharsets.UTF_8);
    }

    /** Whether the native settings list knows the key. */
    public static boolean isSupported(String key) {
        for (String[] row : listNative("", "", -1, -1)) {
            if (row.length > 0 && row[0].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The atomic-write leftovers of a config file, which copies and backups leave out. */
    public static boolean isExcluded(String fileName) {
        return fileName.endsWith(".bak") || fileName.endsWith(".new");
    }

    /**
     * Rows of every setting as seen by this title. No lock is taken: callers that need a stable
     * view (the export, the import preview, the setup) already hold the files-dir lock, which is
     * not re-entrant.
     */
    public String[][] readEntries() throws IOException {
        return listNative(titleId == 0 ? "" : readConfig(configPath(context)), readConfig(configPath), -1, -1);
    }

    /** Rows of every setting as a given text sets them. */
    public String[][] listSettings(String text) {
        return listNative("", text, -1, -1);
    }

    /** The row of one setting; unknown keys throw IllegalArgumentException. */
    public String[] getSetting(String key) throws IOException {
        for (String[] row : readEntries()) {
            if (row.length > 0 && row[0].equals(key)) {
                return row;
            }
        }
        throw new IllegalArgumentException("Unknown setting: " + key);
    }

    /** Sets one setting, or resets it to its default when value is null. */
    public void setValue(String key, String value) throws IOException {
        if (value == null) {
            edit(text -> resetNative(text, new String[]{key}));
        } else {
            setAll(new String[]{key}, new String[]{value});
        }
    }

    public void setAll(String[] keys, String[] values) throws IOException {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("keys and values differ in length");
        }
        edit(text -> {
            for (int i = 0; i < keys.length; i++) {
                text = editNative(text, keys[i], values[i]);
            }
            return text;
        });
    }

    /** Rewrites the text through a transform that gets the text. */
    public void withSession(JsonValueReader transform) throws IOException {
        edit(text -> {
            try {
                return transform.transform(text);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    /** Rewrites the text through a renderer that gets the text and its setting rows. */
    public void update(TemplateRenderer renderer) throws IOException {
        edit(text -> {
            try {
                return renderer.render(text, listSettings(text));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    interface TextEdit {
        String apply(String text) throws IOException;
    }

    private void edit(TextEdit change) throws IOException {
        // Locks the folder of the config file (a title's writer such as MultiModeTask already
        // holds the files-dir lock around its edit).
        try (ResourceLock lock = new ResourceLock(new File(configPath).getParentFile())) {
            String before = readConfig(configPath);
            String after = change.apply(before);
            if (after == null) {
                throw new IOException("settings edit failed: " + configPath);
            }
            if (after.equals(before)) {
                return;
            }
            File base = new File(configPath);
            File dir = base.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            AtomicFile file = new AtomicFile(base);
            FileOutputStream out = file.startWrite();
            try {
                out.write(after.getBytes(StandardCharsets.UTF_8));
                file.finishWrite(out);
            } catch (IOException | RuntimeException e) {
                file.failWrite(out);
                throw e;
            }
        }
    }
}
