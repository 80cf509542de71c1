/*
 * The small JSON documents kept in the app's files directory, each read and written under its own
 * lock: role 0 the controller shortcut scopes (controller-shortcuts.json, {"scopes": {"global" or
 * title hex: [{action, keys}]}}), role 1 the picture-in-picture app settings (pip.json: enabled,
 * autoLaunch, packageName, mediaUrl), role 2 the quick favorites (quick-favorites.json:
 * {"global": [...], "games": {title hex: [...]}}) and role 3 the chosen temperature source of each
 * component (temperature-cpu|gpu|ram.txt). The File constructor only names the flag file that
 * turns automatic TV prompts off. The lock methods hand the AtomicFile, or the held lock, to the
 * given reader or task and return its result.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SettingsStorage {
    public static final String[] TEMPERATURE_FILES = {"temperature-cpu.txt", "temperature-gpu.txt", "temperature-ram.txt"};
    /** One lock object per document path, shared by every instance in the process. */
    public static final HashMap locks = new HashMap();

    public final Context context;
    public final int role;
    /** The files directory the documents live in, or, for the File constructor, the flag file. */
    public final File dir;

    public SettingsStorage(Context context, int role) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.role = role;
        this.dir = context.getFilesDir();
    }

    /** The flag file ".tv-prompts-off" in directory; its presence turns automatic TV prompts off. */
    public SettingsStorage(File directory) {
        this.context = null;
        this.role = -1;
        this.dir = new File(directory, ".tv-prompts-off");
    }

    public static Object lockFor(File file) {
        synchronized (locks) {
            String key = file.getAbsolutePath();
            Object lock = locks.get(key);
            if (lock == null) {
                lock = new Object();
                locks.put(key, lock);
            }
            return lock;
        }
    }

    // Shortcuts (role 0).

    public final File resolveShortcutsFile() {
        return new File(dir, "controller-shortcuts.json");
    }

    /** The document's text, or "" when there is none yet. */
    public final String readShortcutsText() throws IOException {
        try {
            return new String(readLimited(new AtomicFile(resolveShortcutsFile()), 262144), StandardCharsets.UTF_8);
        } catch (FileNotFoundException missing) {
            return "";
        }
    }

    /** Runs task while holding the shortcuts lock, so its read-check-write cannot interleave. */
    public final Object withShortcutsLock(IoTask task) {
        synchronized (lockFor(resolveShortcutsFile())) {
            try {
                return task.run();
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    /** Blank text is an empty document; anything else must be one object whose "scopes" is an object. */
    public static JSONObject parseScopesDocument(String text) throws JSONException {
        if (text.trim().isEmpty()) {
            return new JSONObject().put("version", 1).put("scopes", new JSONObject());
        }
        JSONObject document = parseObject(text);
        document.getJSONObject("scopes");
        return document;
    }

    /** Each element is {"action": name, "keys": [key codes]}; the list is checked as a whole. */
    public static List parseShortcuts(JSONArray array) throws JSONException {
        ArrayList shortcuts = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray keys = item.getJSONArray("keys");
            ArrayList buttons = new ArrayList();
            for (int k = 0; k < keys.length(); k++) {
                buttons.add(Integer.valueOf(keys.getInt(k)));
            }
            shortcuts.add(new BindingEntry(item.getString("action"), buttons));
        }
        return BindingEntry.checkShortcuts(shortcuts);
    }

    /** Lower-case hex SHA-256 of the UTF-8 text; "" hashes like an empty file. */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(64);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Picture-in-picture app (role 1).

    public final Object withPipLock(JsonFileReader reader) throws IOException {
        AtomicFile file = new AtomicFile(new File(dir, "pip.json"));
        synchronized (lockFor(file.getBaseFile())) {
            try {
                return reader.read(file);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /** The stored document, or an empty one when the file does not exist. */
    public static JSONObject readPipDocument(AtomicFile file) throws IOException, JSONException {
        try {
            return parseObject(new String(readLimited(file, 16384), StandardCharsets.UTF_8));
        } catch (FileNotFoundException missing) {
            return new JSONObject();
        }
    }

    /**
     * The settings a document holds; detail is the SHA-256 of the document's text, so a writer can
     * tell whether the file changed since the state it started from was read.
     */
    public static SessionOptions buildPipState(JSONObject json) throws JSONException {
        String packageName = json.optString("packageName", "");
        String mediaUrl = json.optString("mediaUrl", "");
        if (!isValidPackageName(packageName) || !isValidMediaUrl(mediaUrl)) {
            throw new JSONException("Invalid picture-in-picture settings");
        }
        return new SessionOptions(json.optBoolean("enabled", false), json.optBoolean("autoLaunch", false),
                packageName, mediaUrl, sha256Hex(json.toString()));
    }

    /** "" (none chosen) or a Java-style package name of at most 255 characters. */
    public static boolean isValidPackageName(String name) {
        return name != null && name.length() <= 255
                && (name.isEmpty() || name.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+"));
    }

    /** "" (none) or an http, https or content address of at most 2048 characters with no spaces. */
    public static boolean isValidMediaUrl(String url) {
        if (url == null || url.length() > 2048) {
            return false;
        }
        if (url.isEmpty()) {
            return true;
        }
        if (!url.matches("(?i)(https?://[^\\s/?#]+|content://[^\\s/?#]+)[^\\s]*")) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) < 0x20 || url.charAt(i) == 0x7f) {
                return false;
            }
        }
        return true;
    }

    // Quick favorites (role 2).

    /** Runs parser on the favorites file under its lock; the parser reads and, to change it, writes. */
    public final Object update(AtomicFileParser parser) throws IOException {
        AtomicFile file = new AtomicFile(new File(dir, "quick-favorites.json"));
        synchronized (lockFor(file.getBaseFile())) {
            try {
                return parser.parse(file);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /** The stored document with "global" (array) and "games" (object) present, or an empty one. */
    public static JSONObject readMenuDocument(AtomicFile file) throws IOException, JSONException {
        JSONObject document;
        try {
            document = parseObject(new String(readLimited(file, 1048576), StandardCharsets.UTF_8));
        } catch (FileNotFoundException missing) {
            document = new JSONObject();
        }
        if (!document.has("global")) {
            document.put("global", new JSONArray());
        }
        if (!document.has("games")) {
            document.put("games", new JSONObject());
        }
        document.getJSONArray("global");
        document.getJSONObject("games");
        return document;
    }

    /** Replaces the file's contents with the document at once; at most 1 MiB is written. */
    public static void writeJson(AtomicFile file, JSONObject document) throws IOException {
        byte[] bytes = document.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 1048576) {
            throw new IOException("Settings document too large");
        }
        FileOutputStream stream = file.startWrite();
        try {
            stream.write(bytes);
            file.finishWrite(stream);
        } catch (IOException | RuntimeException e) {
            file.failWrite(stream);
            throw e;
        }
    }

    // Temperature source (role 3): component 0 cpu, 1 gpu, 2 ram.

    public final Object withTemperatureLock(int component, AtomicFileReader reader) throws IOException {
        AtomicFile file = new AtomicFile(new File(dir, TEMPERATURE_FILES[component]));
        synchronized (lockFor(file.getBaseFile())) {
            return reader.read(file);
        }
    }

    /** "" (automatic), "maximum", "android" or a sensor label: at most 128 printable characters. */
    public static boolean isValidTemperatureSource(String source) {
        if (source == null || source.length() > 128) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return true;
    }

    public static byte[] readLimited(AtomicFile file, int limit) throws IOException {
        try (FileInputStream stream = file.openRead()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) >= 0) {
                if (read > limit - buffer.size()) {
                    throw new IOException("Settings file too large");
                }
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    public static JSONObject parseObject(String text) throws JSONException {
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        if (!(value instanceof JSONObject) || tokener.nextClean() != '\0') {
            throw new JSONException("Expected one JSON object");
        }
        return (JSONObject) value;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
