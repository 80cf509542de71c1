/*
 * Reads, writes and checks the settings files and the JSON rollback snapshot used to reset
 * emulator settings. readFile and writeFile wrap AtomicFile with size caps, UTF-8 checking and
 * link checks, and every write is read back. A snapshot holds the config text before and after a
 * reset, plus old and new values for a fixed set of preference keys. toJson and fromJson convert a
 * snapshot, and validate enforces its rules in both directions. resetSettings first deals with any
 * journal through restore, then builds a snapshot from storage and native settings, checks it
 * against storage with verify and hands it to ArchiveUtils to write with rollback. Failures
 * surface as UiIoException with one of three user messages.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PreferenceStore {
    /**
     * Cap on the whole snapshot JSON. It is checked in toJson and fromJson, and when restore reads
     * the journal file.
     */
    private static final int MAX_IMPORT_JSON_BYTES = 32 * 1024 * 1024;
    /**
     * Cap on one encoded preference value in parseValue, counted in UTF-8 bytes rather than chars.
     */
    private static final int MAX_PREFERENCE_VALUE_BYTES = 64 * 1024;
    /**
     * Cap on each of a snapshot's before and after texts.
     */
    private static final int MAX_STORAGE_CONTENTS_BYTES = 2 * 1024 * 1024;
    /**
     * Cap on before and after together, set at twice the single-text cap so both texts may reach
     * that cap at once.
     */
    private static final int MAX_SNAPSHOT_BYTES = MAX_STORAGE_CONTENTS_BYTES * 2;

    private static final String FILE_X_BATTERY = "cache_root";
    private static final String FILE_X_LOG = "log_file";

    // Keys left out of the native settings reset.
    public static final java.util.HashSet<String> DENIED_PREFERENCES = new java.util.HashSet<>(
            Arrays.asList(
                    "content_root",
                    FILE_X_BATTERY,
                    FILE_X_LOG
            )
    );

    /**
     * The only keys a preference map may hold, enforced by validateEntries, and the keys
     * resetSettings reads from storage. Being a TreeSet, they are walked in sorted order.
     */
    public static final java.util.TreeSet<String> UNSUPPORTED_PREFERENCE_KEYS =
            new java.util.TreeSet<>(
                    Arrays.asList(
                            "resolution",
                            "fps_limit"
                    )
            );

    /**
     * Rejects the AtomicFile's base, .bak and .new paths if any of them is a symbolic link or
     * exists as something other than a regular file, such as a directory. Paths that don't exist
     * pass. readFile and writeFile both call this before touching the files.
     */
    public static void checkFiles(
            final AtomicFile file
    ) throws jp.pridanex.emulator.UiIoException {
        for (final String suffix : new String[]{"", ".bak", ".new"}) {
            final File currentFile = new File(file.getBaseFile().getPath() + suffix);

            // Files.isSymbolicLink looks at the link itself, so a link whose target is missing is
            // still caught here.
            if (java.nio.file.Files.isSymbolicLink(currentFile.toPath())) {
                throw createError(null);
            } else if (existsNoFollow(currentFile) && !currentFile.isFile()) {
                throw createError(null);
            }
        }
    }

    /**
     * Unlike File.exists, this reports true for a symbolic link whose target is missing, because
     * the link is not followed.
     */
    public static boolean existsNoFollow(
            final File file
    ) {
        return java.nio.file.Files.exists(
                file.toPath(),
                java.nio.file.LinkOption.NOFOLLOW_LINKS
        );
    }

    /**
     * Returns the file's text, or null when neither the .bak file nor the base file exists. A .bak
     * file, when present, is read instead of the base file. Throws tooLargeError if the file is
     * over maxBytes and createError if the bytes are not valid UTF-8.
     */
    public static String readFile(
            final AtomicFile file,
            final int maxBytes
    ) throws IOException {
        checkFiles(file);

        File backupFile = new File(file.getBaseFile().getPath() + ".bak");

        if (!backupFile.exists()) {
            backupFile = file.getBaseFile();
        }

        if (!backupFile.exists()) {
            return null;
        } else if (backupFile.length() > maxBytes) {
            throw tooLargeError();
        }

        final int BUFFER_SIZE = 16 * 1024;

        try (
                final InputStream inputStream = new java.io.FileInputStream(backupFile);
                final java.io.ByteArrayOutputStream buffer =
                        new java.io.ByteArrayOutputStream()
        ) {
            final byte[] bytes = new byte[BUFFER_SIZE];
            int bytesRead;

            while ((bytesRead = inputStream.read(bytes)) != -1) {
                // Written as a subtraction so the sum can't overflow. For example, with maxBytes
                // 100 and 90 bytes already buffered, a 16-byte read fails because 16 > 10.
                if (bytesRead > maxBytes - buffer.size()) {
                    throw tooLargeError();
                }

                buffer.write(bytes, 0, bytesRead);
            }

            try {
                // A decoder from newDecoder reports malformed input as CharacterCodingException
                // instead of replacing it, so corrupt bytes become an import error rather than
                // altered text.
                return StandardCharsets.UTF_8.newDecoder()
                        .decode(ByteBuffer.wrap(buffer.toByteArray())).toString();
            } catch (final CharacterCodingException e) {
                throw createError(e);
            }
        }
    }

    /**
     * Stores newValue through AtomicFile, or deletes all three files when newValue is null. After
     * a write the file is read back with the same limit and compared. Content that reads back
     * differently fails with the write-config error.
     */
    public static void writeFile(
            final AtomicFile file,
            final String newValue,
            final int maxBytes
    ) throws IOException {
        checkFiles(file);

        if (newValue == null) {
            file.delete();

            // AtomicFile.delete returns no result, so each of the three paths is checked
            // afterwards. Any survivor, including a leftover link, is reported as a write-config
            // error.
            if (existsNoFollow(file.getBaseFile()) ||
                    existsNoFollow(new File(file.getBaseFile().getPath() + ".bak")) ||
                    existsNoFollow(new File(file.getBaseFile().getPath() + ".new"))) {
                throw createIoError(null);
            }
        } else {
            final byte[] bytes = newValue.getBytes(StandardCharsets.UTF_8);

            if (bytes.length > maxBytes) {
                throw tooLargeError();
            }

            FileOutputStream outputStream = null;

            try {
                outputStream = file.startWrite();
                outputStream.write(bytes);
                // Forces the bytes to storage before finishWrite commits them in place of the old
                // file.
                outputStream.getFD().sync();
                file.finishWrite(outputStream);
            } catch (final IOException | RuntimeException e) {
                // The original exception is rethrown unchanged after failWrite.
                file.failWrite(outputStream);
                throw e;
            }

            final String result = readFile(file, maxBytes);

            if (!newValue.equals(result)) {
                throw createIoError(null);
            }
        }
    }

    /**
     * Every key must be one of UNSUPPORTED_PREFERENCE_KEYS, and every non-null value must pass
     * parseValue. Null values are allowed, and an empty map passes.
     */
    public static void validateEntries(
            final Map<String, String> current
    ) throws jp.pridanex.emulator.UiIoException {
        if (!UNSUPPORTED_PREFERENCE_KEYS.containsAll(current.keySet())) {
            throw createError(null);
        }

        for (final String value : current.values()) {
            if (value != null) {
                parseValue(value);
            }
        }
    }

    /**
     * Decodes one stored preference value, a JSON object with exactly the two members type and
     * value, into a boxed Integer, Long, Float, Boolean, String or TreeSet. A missing type or
     * value member raises JSONException, which becomes createError like any other mismatch. For
     * example, {"type":"long","value":5} returns 5L.
     */
    public static Serializable parseValue(
            final String value
    ) throws jp.pridanex.emulator.UiIoException {
        if (value.getBytes(StandardCharsets.UTF_8).length > MAX_PREFERENCE_VALUE_BYTES) {
            throw tooLargeError();
        }

        try {
            final JSONObject valueJson = new JSONObject(value);

            // Any extra member fails here, so an object with type, value and a third key is
            // rejected even though both required keys exist.
            if (valueJson.length() != 2) {
                throw createError(null);
            }

            final Object parsedValue = valueJson.get("value");

            switch (valueJson.getString("type")) {
                case "int":
                    if (parsedValue instanceof Integer) {
                        return (int) parsedValue;
                    } else {
                        throw createError(null);
                    }
                case "long":
                    // org.json hands back small whole numbers as Integer, so a long that fits in
                    // an int arrives as Integer and is widened.
                    if (parsedValue instanceof Integer || parsedValue instanceof Long) {
                        return ((Number) parsedValue).longValue();
                    } else {
                        throw createError(null);
                    }
                case "float":
                    // Floats are kept as strings in the JSON. parseFloat accepts "NaN" and
                    // "Infinity", so the isFinite check is what rejects them.
                    if (parsedValue instanceof String) {
                        try {
                            final float floatValue = Float.parseFloat((String) parsedValue);

                            if (!Float.isFinite(floatValue)) {
                                throw createError(null);
                            }

                            return floatValue;
                        } catch (final NumberFormatException e) {
                            throw createError(e);
                        }
                    } else {
                        throw createError(null);
                    }
                case "bool":
                    if (parsedValue instanceof Boolean) {
                        return (boolean) parsedValue;
                    } else {
                        throw createError(null);
                    }
                case "string":
                    if (parsedValue instanceof String) {
                        return (String) parsedValue;
                    } else {
                        throw createError(null);
                    }
                case "set":
                    // A set may have at most 128 members, each a string and each unique. For
                    // example, ["a","a"] fails because the second add returns false.
                    if (parsedValue instanceof JSONArray &&
                            ((JSONArray) parsedValue).length() <= 128) {
                        final java.util.TreeSet<String> set = new java.util.TreeSet<>();
                        final JSONArray valueArray = (JSONArray) parsedValue;

                        for (int i = 0; i < valueArray.length(); ++i) {
                            final Object entry = valueArray.get(i);

                            if (!(entry instanceof String) || !set.add((String) entry)) {
                                throw createError(null);
                            }
                        }

                        return set;
                    } else {
                        throw createError(null);
                    }
                default:
                    throw createError(null);
            }
        } catch (final JSONException e) {
            throw createError(e);
        }
    }

    /**
     * Takes the rows of the native settings list and returns their first column, the key, sorted
     * and without duplicates, with DENIED_PREFERENCES dropped. Each row must have at least 8
     * columns and a key shaped like an identifier: a letter or underscore, then letters, digits or
     * underscores. Otherwise the whole call fails, and a result with no keys also fails.
     */
    public static String[] filterKeys(
            final String[][] configSettings
    ) throws jp.pridanex.emulator.UiIoException {
        final TreeSet<String> newKeys = new TreeSet<>();

        for (final String[] setting : configSettings) {
            if (setting == null ||
                    setting.length < 8 ||
                    setting[0] == null ||
                    !setting[0].matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw createError(null);
            }

            if (!DENIED_PREFERENCES.contains(setting[0])) {
                newKeys.add(setting[0]);
            }
        }

        if (newKeys.isEmpty()) {
            throw createError(null);
        }

        return newKeys.toArray(new String[]{});
    }

    /**
     * Serializes a snapshot after validating it, as version 1 with exactly the five members
     * fromJson expects.
     */
    public static String toJson(
            final SettingsSnapshot snapshot
    ) throws jp.pridanex.emulator.UiIoException {
        validate(snapshot);

        try {
            final String json = new JSONObject()
                    .put("version", 1)
                    .put("before", snapshot.before == null ? JSONObject.NULL : snapshot.before)
                    .put("after", snapshot.after == null ? JSONObject.NULL : snapshot.after)
                    .put("oldPreferences", mapToJson(snapshot.oldPreferences))
                    .put("newPreferences", mapToJson(snapshot.newPreferences))
                    .toString();

            // The size is checked after building because the length is only known once the JSON is
            // serialized.
            if (json.getBytes(StandardCharsets.UTF_8).length > MAX_IMPORT_JSON_BYTES) {
                throw tooLargeError();
            }

            return json;
        } catch (final JSONException e) {
            throw createError(e);
        }
    }

    /**
     * Parses and validates a snapshot written in toJson's format. The byte-size check runs before
     * parsing, so oversized input is never parsed. A JSONException from malformed or mistyped
     * members is left to the caller.
     */
    public static SettingsSnapshot fromJson(
            final String importJson
    ) throws jp.pridanex.emulator.UiIoException, JSONException {
        if (importJson.getBytes(StandardCharsets.UTF_8).length > MAX_IMPORT_JSON_BYTES) {
            throw tooLargeError();
        }

        final JSONObject rootObject = new JSONObject(importJson);

        // Requires exactly five members and a version stored as an Integer equal to 1. This
        // rejects 1.0 or "1", which getInt alone would coerce.
        if (rootObject.length() != 5 ||
                !(rootObject.get("version") instanceof Integer) ||
                rootObject.getInt("version") != 1) {
            throw createError(null);
        }

        final String before = readString("before", rootObject);
        final String after = readString("after", rootObject);
        final Map<String, String> oldPreferences = new TreeMap<>();
        final JSONObject oldObject = rootObject.getJSONObject("oldPreferences");

        for (final Iterator<String> keys = oldObject.keys(); keys.hasNext(); ) {
            final String key = keys.next();

            // Each key lands once, and values must be strings or JSON null, as enforced by
            // readString.
            oldPreferences.put(key, readString(key, oldObject));
        }

        final Map<String, String> newPreferences = new TreeMap<>();
        final JSONObject newObject = rootObject.getJSONObject("newPreferences");

        for (final Iterator<String> keys = newObject.keys(); keys.hasNext(); ) {
            final String key = keys.next();

            newPreferences.put(key, readString(key, newObject));
        }

        final SettingsSnapshot snapshot = new SettingsSnapshot(
                before,
                after,
                oldPreferences,
                newPreferences
        );

        validate(snapshot);
        return snapshot;
    }

    /**
     * Returns the member as a String, returns null for JSON null, and fails for numbers, booleans
     * or nested values. A missing key throws JSONException from get.
     */
    public static String readString(
            final String key,
            final JSONObject object
    ) throws jp.pridanex.emulator.UiIoException, JSONException {
        final Object value = object.get(key);

        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof String) {
            return (String) value;
        } else {
            throw createError(null);
        }
    }

    /**
     * Rules every snapshot must meet, checked both when building and when loading: the
     * unsupportedOld and unsupportedNew collections must be empty, and the old and new maps must
     * be valid and share one key set. Every new value must be null, the two texts must fit the
     * size caps, and before and after must be either both present or both null.
     */
    public static void validate(
            final SettingsSnapshot snapshot
    ) throws jp.pridanex.emulator.UiIoException {
        if (!snapshot.unsupportedOld.isEmpty() || !snapshot.unsupportedNew.isEmpty()) {
            throw createError(null);
        }

        validateEntries(snapshot.oldPreferences);
        validateEntries(snapshot.newPreferences);

        if (!snapshot.oldPreferences.keySet().equals(snapshot.newPreferences.keySet())) {
            throw createError(null);
        }

        // A snapshot only records clearing these preferences, so any non-null new value is
        // rejected.
        for (final String value : snapshot.newPreferences.values()) {
            if (value != null) {
                throw createError(null);
            }
        }

        long totalBytes = 0;

        // totalBytes is a long, and each text is also held to the per-text cap. For example, a 3
        // MiB before fails on its own byte count.
        for (final String text : new ArrayList<>(Arrays.asList(snapshot.before, snapshot.after))) {
            if (text != null) {
                final int byteCount = text.getBytes(StandardCharsets.UTF_8).length;
                totalBytes += byteCount;

                if (byteCount > MAX_STORAGE_CONTENTS_BYTES ||
                        totalBytes > MAX_SNAPSHOT_BYTES) {
                    throw tooLargeError();
                }
            }
        }

        // resetSettings produces after only from a non-null before, so exactly one null means an
        // inconsistent snapshot.
        if ((snapshot.before == null) != (snapshot.after == null)) {
            throw createError(null);
        }
    }

    /**
     * Confirms that storage still matches the snapshot's starting state. The header must equal
     * before, and each old preference must equal its stored entry, compared with Objects.equals so
     * two nulls match. Any difference means the snapshot is stale and throws the stale-rollback
     * error.
     */
    public static void verify(
            final AppStorage storage,
            final SettingsSnapshot snapshot
    ) throws IOException {
        if (!Objects.equals(storage.readHeader(), snapshot.before)) {
            throw new jp.pridanex.emulator.UiIoException(R.string.error_stale_rollback_snapshot);
        }

        for (final String key : snapshot.oldPreferences.keySet()) {
            if (!Objects.equals(
                    storage.readEntry(key), snapshot.oldPreferences.get(key))) {
                throw new jp.pridanex.emulator.UiIoException(
                        R.string.error_stale_rollback_snapshot
                );
            }
        }
    }

    /**
     * Deals with a journal left in storage. With no journal it does nothing, and when the journal
     * file is missing it calls flush. Otherwise it parses and validates the saved snapshot, checks
     * the directories and hands the snapshot to ArchiveUtils.verifyConfigUnchanged.
     */
    public static void restore(
            final android.content.Context context
    ) throws IOException {
        final AppStorage storage = new AppStorage(context, 3);

        if (!storage.hasJournal()) {
            return;
        }

        final String text = readFile((AtomicFile) storage.tertiary, MAX_IMPORT_JSON_BYTES);

        if (text == null) {
            storage.flush();
            return;
        }

        try {
            final SettingsSnapshot snapshot = fromJson(text);

            validate(snapshot);
            storage.checkDirectories();
            ArchiveUtils.verifyConfigUnchanged(storage, snapshot);
        } catch (final JSONException | IllegalArgumentException e) {
            throw createError(e);
        } catch (final IOException e) {
            if (e instanceof RowValues) {
                throw e;
            }

            throw createIoError(e);
        }
    }

    /**
     * Resets native settings under a rollback snapshot, with a ResourceLock held open for the whole
     * run. The order matters: restore deals with any journal first, and a still-pending
     * transaction aborts the run. Then the snapshot is built, validated, serialized, verified
     * against storage and finally written by ArchiveUtils.writeWithRollback.
     */
    public static void resetSettings(
            final android.content.Context context
    ) throws IOException {
        try (ResourceLock cacheRoot = new ResourceLock(context.getFilesDir())) {
            restore(context);

            if (ArchiveUtils.hasPendingTransaction(context)) {
                throw new jp.pridanex.emulator.UiIoException(
                        R.string.error_stale_rollback_snapshot
                );
            }

            final AppStorage storage = new AppStorage(
                    context,
                    3
            );
            // The key list given to resetNative comes from the native settings list minus
            // DENIED_PREFERENCES. filterKeys fails the reset if no key remains.
            final String[] newKeys = filterKeys(
                    GameSettings.listNative("", "", -1, -1)
            );
            final Map<String, String> oldPreferences = new TreeMap<>();

            // Only the keys in UNSUPPORTED_PREFERENCE_KEYS are captured, each mapped to whatever
            // readEntry returns, so both snapshot maps hold exactly these keys.
            for (final String key : UNSUPPORTED_PREFERENCE_KEYS) {
                oldPreferences.put(key, storage.readEntry(key));
            }

            final String before = storage.readHeader();

            // The stored values are checked before anything changes, so a bad entry stops the
            // reset instead of being saved into the snapshot.
            validateEntries(oldPreferences);

            // With no header there is nothing to reset, and after stays null to satisfy validate's
            // both-or-neither rule.
            final String after = before == null ?
                    null :
                    GameSettings.resetNative(before, newKeys);
            final Map<String, String> newPreferences = new TreeMap<>();

            // Each captured key maps to null, the cleared state that validate requires for new
            // values.
            for (final String key : oldPreferences.keySet()) {
                newPreferences.put(key, null);
            }

            final SettingsSnapshot changes = new SettingsSnapshot(
                    before,
                    after,
                    oldPreferences,
                    newPreferences
            );

            validate(changes);
            toJson(changes);
            // Runs right before the write, so any change made to storage since the reads above is
            // caught as stale.
            verify(storage, changes);

            ArchiveUtils.writeWithRollback(storage, changes);
        } catch (final IllegalArgumentException e) {
            throw createError(e);
        } catch (final IOException e) {
            if (e instanceof RowValues) {
                throw e;
            }

            throw createIoError(e);
        }
    }

    /**
     * Error used for any input over a byte cap.
     */
    public static jp.pridanex.emulator.UiIoException tooLargeError() {
        return new jp.pridanex.emulator.UiIoException(
                R.string.error_import_settings_too_large
        );
    }

    /**
     * Error with the import-settings message for malformed or rule-breaking data. The cause, when
     * given, is attached as the exception's cause.
     */
    public static jp.pridanex.emulator.UiIoException createError(final Exception cause) {
        final jp.pridanex.emulator.UiIoException e = new jp.pridanex.emulator.UiIoException(
                R.string.error_import_settings
        );

        if (cause != null) {
            e.initCause(cause);
        }

        return e;
    }

    /**
     * Error with the write-config message, used when storage work fails or a written file doesn't
     * read back as expected.
     */
    public static jp.pridanex.emulator.UiIoException createIoError(final IOException cause) {
        final jp.pridanex.emulator.UiIoException e = new jp.pridanex.emulator.UiIoException(
                R.string.error_write_config_file
        );

        if (cause != null) {
            e.initCause(cause);
        }

        return e;
    }

    /**
     * Copies a string map into a JSON object, writing null values as JSONObject.NULL so their keys
     * are kept.
     */
    public static JSONObject mapToJson(
            final Map<String, String> map
    ) throws JSONException {
        final JSONObject object = new JSONObject();

        for (final Map.Entry<String, String> entry : map.entrySet()) {
            object.put(
                    entry.getKey(),
                    entry.getValue() == null ? JSONObject.NULL : entry.getValue()
            );
        }

        return object;
    }
}
