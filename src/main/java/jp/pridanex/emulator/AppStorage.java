/*
 * Keeps several kinds of app storage behind one class, and the constructor's kind decides what the
 * four untyped fields hold. Kind 2 holds two transfer roots plus a list of paths the game root
 * must not overlap. Kind 3 holds the config TOML and the reset journal, default holds the metadata
 * choice and cache directories, and the no-argument constructor holds shortcut button and
 * pending-selection sets. Each method casts the fields to the type its mode stores, so calling it
 * on an instance built for another mode fails with ClassCastException. computeShaderManifest
 * hashes directory identities and file fingerprints, and commitTransfer recomputes that hash and
 * checks every file again before deleting anything.
 */
package jp.pridanex.emulator;

import static java.nio.file.LinkOption.NOFOLLOW_LINKS;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AtomicFile;

import common.FlagOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared static helpers use the static LOCK, so every instance and mode is serialized against the
 * same monitor when touching metadata files.
 */
public final class AppStorage implements JournalStore {
    public static final FlagOptions STRICT_OPTIONS =
            new FlagOptions(null, true);
    public static final FlagOptions DEFAULT_OPTIONS =
            new FlagOptions(null, false);

    /**
     * readJsonFile reads at most this many bytes, and a larger file is treated as absent and
     * returned as an empty object.
     */
    private static final int MAX_JSON = 1024 * 1024;
    /**
     * trimDirectory starts deleting only once the cache passes 16 MiB and stops at 12 MiB, so a
     * single write does not trigger a trim every time.
     */
    private static final int CACHE_MAX = 16 * 1024 * 1024;
    private static final int EVICT = 12 * 1024 * 1024;
    /**
     * Byte cap passed to PreferenceStore for both reading and writing the config TOML.
     */
    private static final int CONFIG_LIMIT = 2 * 1024 * 1024;
    private static final int JOURNAL_LIMIT = 32 * 1024 * 1024;
    /**
     * Static, so readers and writers in separate AppStorage instances still exclude each other.
     */
    public static final Object LOCK = new Object();
    /**
     * Not final because loadSelections replaces it with the checked shortcut list in the
     * no-argument mode.
     */
    public Object state;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Kind 2 builds transfer roots, kind 3 builds config and journal files, and any other value
     * builds metadata directories.
     */
    public AppStorage(Context context, int kind) {
        try {
            switch (kind) {
                case 2: {
                    Context appContext = context.getApplicationContext();
                    state = new TitleContext(appContext, 0);
                    primary = new TitleContext(appContext, 1);
                    secondary = new ArrayList<Path>();
                    tertiary = new NoticeCatalogLoader(2);
                    try {
                        // The transfer staging directories under the canonical cache dir go into
                        // the exclusion list, so validateRoots rejects a game root that contains
                        // them or lies inside them.
                        Path cache = appContext.getCacheDir().getCanonicalFile().toPath();
                        ((ArrayList<Path>) secondary).add(cache.resolve("transfers"));
                        ((ArrayList<Path>) secondary).add(cache.resolve("settings-transfers"));
                        SharedPreferences preferences =
                                appContext.getSharedPreferences("android_library", 0);
                        // The library is a JSON array string, and the "[]" default means a missing
                        // preference gives an empty list rather than an error.
                        String raw = preferences.getString("games", "[]");
                        if (raw == null || raw.length() > 8 * 1024 * 1024) {
                            throw createError();
                        }
                        JSONTokener tokener = new JSONTokener(raw);
                        Object value = tokener.nextValue();
                        // nextClean() returning 0 means input ended, so trailing text such as
                        // "[]x" is rejected instead of being silently ignored.
                        if (!(value instanceof JSONArray) || tokener.nextClean() != 0) {
                            throw createError();
                        }
                        JSONArray games = (JSONArray) value;
                        if (games.length() > 8192) {
                            throw createError();
                        }
                        for (int i = 0; i < games.length(); i++) {
                            // getJSONObject throws if an element is not an object, and that lands
                            // in the catch below like any other malformed entry.
                            Object path = games.getJSONObject(i).get("path");
                            if (!(path instanceof String) || ((String) path).isEmpty()) {
                                throw createError();
                            }
                            File file = ((String) path).startsWith("content://")
                                    ? EmulatorUtils.resolveContentFile(appContext, Uri.parse((String) path))
                                    : new File((String) path);
                            ((ArrayList<Path>) secondary).add(
                                    file.getCanonicalFile().toPath());
                        }
                    } catch (Exception e) {
                        // Every parse or IO failure becomes the same package error, so a kind-2
                        // instance either has the full exclusion list or is never built.
                        throw createError();
                    }
                    break;
                }
                case 3: {
                    state = context;
                    // The files dir is canonicalized here, and checkDirectories runs at the end,
                    // so a kind-3 instance is only returned when the directory and both
                    // AtomicFiles pass their checks.
                    primary = context.getFilesDir().getCanonicalFile();
                    secondary = new AtomicFile(new File((File) primary, "xenia-edge.config.toml"));
                    tertiary = new AtomicFile(new File(context.getNoBackupFilesDir().getCanonicalFile(),
                            "cvar-defaults-reset-journal.json"));
                    checkDirectories();
                    break;
                }
                default: {
                    Context appContext = context.getApplicationContext();
                    state = appContext;
                    // No canonicalization or checks here; writeFileAtomic creates these
                    // directories when it first writes into them.
                    primary = new File(appContext.getFilesDir(), "game-metadata-choices");
                    secondary = new File(appContext.getCacheDir(), "game-metadata");
                    tertiary = new File(appContext.getCacheDir(), "game-metadata-images");
                }
            }
        } catch (Throwable t) {
            // Lets checked IOException from getCanonicalFile escape a constructor that declares
            // none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Starts empty, and loadSelections with an empty list sets state and clears the button set.
     */
    public AppStorage() {
        List list = Collections.EMPTY_LIST;
        primary = new HashSet<>();
        secondary = new HashMap<>();
        tertiary = new HashMap<>();
        loadSelections(list);
    }

    /**
     * Pending buckets are merged before state is replaced, then the button set is rebuilt as the
     * union of all shortcuts' buttons, so a button shared by two shortcuts appears once.
     */
    public void loadSelections(Collection<BindingEntry> shortcuts) {
        List<BindingEntry> list = BindingEntry.checkShortcuts(shortcuts);
        migratePending();
        state = list;
        ((HashSet) primary).clear();
        for (BindingEntry shortcut : (List<BindingEntry>) state) {
            ((HashSet) primary).addAll(shortcut.buttons);
        }
    }

    /**
     * Deletes both the key-named file and the uuid-hashed file, so readSelection's fallback cannot
     * bring an old choice back. It returns whatever readSelection found before, which is an empty
     * object when nothing was stored. For an entry with titleId 0 both names match, so the second
     * delete finds nothing.
     */
    public JSONObject resetSelection(GameEntry entry) throws IOException {
        synchronized (LOCK) {
            JSONObject previous = readSelection(entry);
            AtomicFile selection = new AtomicFile(
                    new File((File) primary, entryKeyName(entry) + ".json"));
            selection.delete();
            // AtomicFile.delete gives no result, so the base file is checked to confirm the reset
            // took effect before the revision is bumped.
            if (selection.getBaseFile().exists()) {
                throw new IOException("Cannot reset metadata selection");
            }
            (new AtomicFile(new File((File) primary,
                    "entry-" + sha256Hex(entry.uuid) + ".json"))).delete();
            bumpRevision();
            return previous;
        }
    }

    /**
     * Each bucket's values are added to the pending set under the same key, with the set created
     * through ValueExtractor(13) when absent. The buckets are then cleared so a second call does
     * not merge them again.
     */
    public void migratePending() {
        for (var entry : ((HashMap<Integer, SelectionBucket>) secondary).entrySet()) {
            ((HashMap<Integer, HashSet<Integer>>) tertiary).computeIfAbsent(
                    entry.getKey(), new ValueExtractor(13)).addAll(entry.getValue().values);
        }
        ((HashMap<Integer, SelectionBucket>) secondary).clear();
    }

    /**
     * The files dir must exist as a directory; checked errors from PreferenceStore are rethrown
     * unchanged through sneakyThrow.
     */
    public void checkDirectories() {
        try {
            if (!((File) primary).isDirectory()) {
                throw PreferenceStore.createError(null);
            }
            PreferenceStore.checkFiles((AtomicFile) secondary);
            PreferenceStore.checkFiles((AtomicFile) tertiary);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void flush() throws IOException {
        PreferenceStore.writeFile((AtomicFile) tertiary, null, JOURNAL_LIMIT);
    }

    @Override
    public void writeEntries(Map map) throws UiIoException {
        PreferenceStore.validateEntries(map);
        if (map.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor =
                ((Context) state).getSharedPreferences("android_settings", 0).edit();
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String key = (String) entry.getKey();
            Serializable value = null;
            if (entry.getValue() != null) {
                value = PreferenceStore.parseValue((String) entry.getValue());
            }
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.putStringSet(key, (Set) value);
            }
        }
        // commit writes synchronously and returns false on failure, which becomes a write error
        // here.
        if (!editor.commit()) {
            throw PreferenceStore.createIoError(null);
        }
    }

    @Override
    public String readHeader() throws IOException {
        checkDirectories();
        return PreferenceStore.readFile((AtomicFile) secondary, CONFIG_LIMIT);
    }

    @Override
    public String readEntry(String key) throws UiIoException {
        if (!PreferenceStore.UNSUPPORTED_PREFERENCE_KEYS.contains(key)) {
            throw PreferenceStore.createError(null);
        }
        Object value = ((Context) state).getSharedPreferences("android_settings", 0)
                .getAll().get(key);
        if (value == null) {
            return null;
        }
        String type;
        if (value instanceof Integer) {
            type = "int";
        } else if (value instanceof Long) {
            type = "long";
        } else if (value instanceof Float && Float.isFinite((Float) value)) {
            value = Float.toString((Float) value);
            type = "float";
        } else if (value instanceof Boolean) {
            type = "bool";
        } else if (value instanceof String) {
            type = "string";
        } else {
            if (!(value instanceof Set)) {
                throw PreferenceStore.createError(null);
            }
            Set set = (Set) value;
            // Sets over 128 elements, or with any element matching SetEntryPredicate(2), are
            // rejected; a TreeSet then gives a stable sorted order in the JSON array.
            if (set.size() > 128 || set.stream().anyMatch(new SetEntryPredicate(2))) {
                throw PreferenceStore.createError(null);
            }
            value = new JSONArray(new TreeSet(set));
            type = "set";
        }
        try {
            String json = new JSONObject().put("type", type).put("value", value).toString();
            // The limit is on UTF-8 bytes, not characters, so non-ASCII text reaches it sooner.
            if (json.getBytes(StandardCharsets.UTF_8).length > 65536) {
                throw PreferenceStore.tooLargeError();
            }
            return json;
        } catch (JSONException e) {
            throw PreferenceStore.createError(e);
        }
    }

    @Override
    public void deleteEntry(String config) throws IOException {
        checkDirectories();
        PreferenceStore.writeFile((AtomicFile) secondary, config, CONFIG_LIMIT);
    }

    @Override
    public void writeRecord(SettingsSnapshot journal) throws IOException {
        // The journal is validated before any disk check or write, so an invalid journal leaves
        // the existing file as it was.
        PreferenceStore.validate(journal);
        checkDirectories();
        PreferenceStore.writeFile((AtomicFile) tertiary,
                PreferenceStore.toJson(journal), JOURNAL_LIMIT);
    }

    /**
     * Rejects roots where either contains the other, and any exclusion path that overlaps the game
     * root in either direction. Path.startsWith compares whole name elements, so /a/content2 does
     * not count as inside /a/content. Exclusions are normalized here; both roots come normalized
     * from resolveRoot.
     */
    public Path validateRoots() throws UiIoException {
        Path game = resolveRoot((TitleContext) state);
        Path save = resolveRoot((TitleContext) primary);
        if (game.startsWith(save) || save.startsWith(game)) {
            throw createError();
        }
        for (Path path : (ArrayList<Path>) secondary) {
            path = path.toAbsolutePath().normalize();
            if (game.startsWith(path) || path.startsWith(game)) {
                throw createError();
            }
        }
        return game;
    }

    /**
     * Naming by the SHA-256 of the URL gives every URL a fixed 64-character file name; the cache
     * is trimmed after each write.
     */
    public void writeMetadata(String url, JSONObject json) throws IOException {
        File dir = (File) secondary;
        writeFileAtomic(
                new File(dir, sha256Hex(url) + ".json"),
                json.toString().getBytes(StandardCharsets.UTF_8));
        trimDirectory(dir, CACHE_MAX, EVICT);
    }

    public JSONObject readMetadata(String url) {
        return readJsonFile(new File((File) secondary, sha256Hex(url) + ".json"));
    }

    /**
     * A fresh kind-2 storage recomputes the manifest, and any label difference from the snapshot
     * stops the import before anything is deleted. Each file is then fingerprinted again and
     * deleted only if its fingerprint still matches.
     */
    public static void commitTransfer(Context context, ListHolder snapshot) throws UiIoException {
        AppStorage storage = new AppStorage(context, 2);
        ListHolder current = storage.computeShaderManifest(snapshot.code);
        if (!snapshot.label.equals(current.label)) {
            throw new UiIoException(R.string.setting_transfer_import_failed);
        }
        int deleted = 0;
        try {
            for (FileEntry entry : (List<FileEntry>) current.items) {
                FileEntry fp = fingerprintFile(entry.file);
                if (!entry.name.equals(fp.name)) {
                    throw new UiIoException(R.string.setting_transfer_import_failed);
                }
                Files.delete(entry.file);
                deleted++;
            }
        } catch (IOException | RuntimeException e) {
            // Once a file is gone the transfer cannot be undone, so any later failure is reported
            // as partial rather than as the original error.
            if (deleted > 0) {
                throw new UiIoException(R.string.setting_transfer_partial_server);
            }
            if (e instanceof UiIoException) {
                throw (UiIoException) e;
            }
            // Non-UI errors before the first deletion collapse into the generic package error.
            throw createError();
        }
    }

    /**
     * Returns 0 until bumpRevision has stored a value.
     */
    public static long getMetadataRevision(Context context) {
        return context.getSharedPreferences("metadata_revision", 0).getLong("revision", 0);
    }

    /**
     * The digest starts with the identity of the package root, the shaders dir and each bucket, so
     * replacing or removing a directory changes the label even if its files look the same. Files
     * in "local" use the .vk.bin pattern, and files in "shareable" use .xsh or .xpso.
     */
    public ListHolder computeShaderManifest(int shaderMajorVersion) {
        try {
            try {
                Path packageRoot = validateRoots();
                Path shaderRoot = packageRoot.resolve("shaders");
                MessageDigest digest;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    throw new AssertionError(e);
                }
                ArrayList<FileEntry> items = new ArrayList<>();
                long total = 0;
                int scanned = 0;
                updateDigestWithString(digest, describePath(packageRoot));
                updateDigestWithString(digest, describePath(shaderRoot));
                for (String bucketName : new String[]{"shareable", "local"}) {
                    Path bucket = shaderRoot.resolve(bucketName);
                    updateDigestWithString(digest, describePath(bucket));
                    if (!Files.exists(bucket, NOFOLLOW_LINKS)) {
                        continue;
                    }
                    boolean decoded = bucketName.equals("local");
                    ArrayList<Path> candidates = new ArrayList<>();
                    try (DirectoryStream<Path> children = Files.newDirectoryStream(bucket)) {
                        for (Path path : children) {
                            scanned++;
                            // Every directory entry counts toward the 100000 cap, matching or not,
                            // across both buckets combined.
                            if (scanned > 100000) {
                                throw createError();
                            }
                            String name = path.getFileName().toString();
                            if (isValidShaderName(decoded, name, shaderMajorVersion)) {
                                candidates.add(path);
                            }
                        }
                    }
                    // Candidates are ordered by a ValueExtractor(7) comparator before hashing, so
                    // the digest follows that order rather than the directory stream's.
                    candidates.sort(Comparator.comparing(new ValueExtractor(7)));
                    for (Path path : candidates) {
                        FileEntry entry = fingerprintFile(path);
                        items.add(entry);
                        // addExact throws ArithmeticException on overflow, which the
                        // RuntimeException catch turns into the package error.
                        total = Math.addExact(total, entry.length);
                        updateDigestWithString(digest, entry.name);
                    }
                }
                return new ListHolder(shaderMajorVersion, total, items, toHex(digest.digest()));
            } catch (UiIoException e) {
                throw e;
            } catch (IOException | RuntimeException e) {
                throw createError();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static UiIoException createError() {
        return new UiIoException(R.string.setting_transfer_package_failed);
    }

    /**
     * A titleId of 0 selects root kind 1 with fallback name "cache_host", and any other value
     * selects kind 0 with "content". A root that does not exist yet is accepted. A symlink
     * anywhere on its path is rejected, and so is an existing non-directory.
     */
    public static Path resolveRoot(TitleContext context) {
        try {
            try {
                File configured = resolveStorageDir(
                        (context.titleId == 0) ? 1 : 0, context.context,
                        (context.titleId == 0) ? "cache_host" : "content");
                Path root = configured.toPath().toAbsolutePath().normalize();
                assertNoSymlinks(root);
                if (Files.exists(root, NOFOLLOW_LINKS)
                        && !Files.isDirectory(root, NOFOLLOW_LINKS)) {
                    throw createError();
                }
                return root;
            } catch (IOException e) {
                // IOException passes through unchanged; other exceptions become the package error.
                throw e;
            } catch (Exception e) {
                throw createError();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * An empty configured root falls back to files/legacyName, and a relative one is resolved
     * against the files dir. A result that lies lexically under the files dir is rebased onto its
     * canonical form. For example, with base /x/files canonical at /y/files, "content" becomes
     * /y/files/content.
     */
    public static File resolveStorageDir(int kind, Context context, String legacyName)
            throws IOException {
        File base = context.getFilesDir().getAbsoluteFile();
        String configured = EmulatorUtils.getCachedRoots(context)[kind];
        File configuredDir = configured.isEmpty() ? new File(base, legacyName)
                : new File(configured);
        if (!configuredDir.isAbsolute()) {
            configuredDir = new File(base, configured);
        }
        Path normalizedConfigured = configuredDir.toPath().toAbsolutePath().normalize();
        Path normalizedBase = base.toPath().normalize();
        if (normalizedConfigured.startsWith(normalizedBase)) {
            Path canonicalBase = base.getCanonicalFile().toPath();
            normalizedConfigured = canonicalBase.resolve(normalizedBase.relativize(normalizedConfigured));
        }
        return normalizedConfigured.toFile();
    }

    /**
     * Returns the path and its file key, or "absent", so the manifest notices a directory replaced
     * by a new one with a different key. A regular file, or a filesystem without file keys, causes
     * an error.
     */
    public static String describePath(Path path) throws IOException {
        assertNoSymlinks(path);
        if (!Files.exists(path, NOFOLLOW_LINKS)) {
            return path + "\nabsent";
        }
        BasicFileAttributes attributes = Files.readAttributes(path,
                BasicFileAttributes.class, NOFOLLOW_LINKS);
        if (!attributes.isDirectory() || attributes.fileKey() == null) {
            throw createError();
        }
        return path + "\n" + attributes.fileKey();
    }

    /**
     * Walks from the normalized absolute path up to the root, testing every ancestor. Components
     * that do not exist are not links, so missing paths pass.
     */
    public static void assertNoSymlinks(Path path) throws UiIoException {
        Path current = path.toAbsolutePath().normalize();
        while (current != null) {
            if (Files.isSymbolicLink(current)) {
                throw createError();
            }
            current = current.getParent();
        }
    }

    /**
     * String.matches needs the whole name to match, and (?i) makes the hex and extensions
     * case-insensitive. A nonzero major fixes the first eight hex digits, e.g. 0x1A2B gives
     * "00001A2B", so "00001a2b.vk.bin" passes in the decoded bucket. A major of 0 accepts any
     * eight hex digits.
     */
    public static boolean isValidShaderName(boolean decoded, String name, int major) {
        if (name == null || name.length() > 255) {
            return false;
        }
        String crc = (major != 0)
                ? String.format(Locale.ROOT, "%08X", major)
                : "[0-9A-Fa-f]{8}";
        String suffix = decoded
                ? "(?:\\.[0-9A-Fa-f]{16})?\\.vk\\.bin"
                : "(?:\\.xsh|\\.[A-Za-z0-9_.-]+\\.xpso)";
        return name.matches("(?i)" + crc + suffix);
    }

    /**
     * With duplicate=true, only the "cover" key is written and a non-empty coverUrl is required.
     * Otherwise "details" is written, and "original_names" is set only on the first such write, so
     * later choices keep the first titles. The read, modify and write happen under LOCK so
     * concurrent writers do not drop each other's keys.
     */
    public void writeSelection(GameEntry entry, GameMetadata metadata,
            boolean duplicate, HashMap<String, String> titles) throws IOException {
        if (metadata == null || !metadata.isValid()
                || duplicate && metadata.coverUrl.isEmpty()) {
            throw new IOException("Invalid metadata selection");
        }
        synchronized (LOCK) {
            JSONObject root = readSelection(entry);
            try {
                root.put(duplicate ? "cover" : "details", metadata.toJson());
                if (!duplicate && !root.has("original_names")) {
                    root.put("original_names", new JSONObject(titles));
                }
                // Always written under entryKeyName, so a choice that was read from the
                // uuid-hashed fallback moves to the title-keyed file.
                writeFileAtomic(new File((File) primary,
                        entryKeyName(entry) + ".json"),
                        root.toString().getBytes(StandardCharsets.UTF_8));
                bumpRevision();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * The key-named file is read first, and if it is empty and the entry has a titleId, the
     * uuid-hashed file is read instead. A missing, unreadable or empty-object file all count as
     * empty.
     */
    public JSONObject readSelection(GameEntry entry) {
        JSONObject result = readJsonFile(new File((File) primary,
                entryKeyName(entry) + ".json"));
        if (result.length() != 0 || entry.titleId == 0) {
            return result;
        } else {
            return readJsonFile(new File((File) primary,
                    "entry-" + sha256Hex(entry.uuid) + ".json"));
        }
    }

    /**
     * A titleId of 0x1234ABCD gives "1234ABCD"; a titleId of 0 gives "entry-" plus the uuid's
     * SHA-256 hex.
     */
    public static String entryKeyName(GameEntry entry) {
        return entry.titleId != 0
                ? String.format(Locale.ROOT, "%08X", entry.titleId)
                : "entry-" + sha256Hex(entry.uuid);
    }

    public void bumpRevision() throws IOException {
        // Taking the max with the old value + 1 keeps the revision strictly increasing when the
        // clock goes back or two bumps fall in one millisecond, e.g. stored 1000 and clock 990
        // gives 1001.
        long now = Math.max(System.currentTimeMillis(), getMetadataRevision((Context) state) + 1);
        if (!((Context) state).getSharedPreferences("metadata_revision", 0)
                .edit().putLong("revision", now).commit()) {
            throw new IOException("Cannot persist artwork revision");
        }
    }

    /**
     * AtomicFile means readers see either the old or the new content. failWrite drops the partial
     * file on error, and the original IOException is rethrown.
     */
    public static void writeFileAtomic(File file, byte[] content) throws IOException {
        synchronized (LOCK) {
            if (!file.getParentFile().isDirectory()
                    && !file.getParentFile().mkdirs()) {
                throw new IOException("Cannot create metadata directory");
            }
            AtomicFile atomic = new AtomicFile(file);
            FileOutputStream output = null;
            try {
                output = atomic.startWrite();
                output.write(content);
                atomic.finishWrite(output);
            } catch (IOException e) {
                atomic.failWrite(output);
                throw e;
            }
        }
    }

    /**
     * The fingerprint mixes path, file key, size, modification time and full content, so moving,
     * replacing, touching or editing the file changes it. Attributes are read again after hashing,
     * and any change during the read fails the import. The interrupt flag is checked after each 64
     * KiB chunk.
     */
    public static FileEntry fingerprintFile(Path path) throws IOException {
        assertNoSymlinks(path);
        BasicFileAttributes before = Files.readAttributes(path,
                BasicFileAttributes.class, NOFOLLOW_LINKS);
        if (!before.isRegularFile() || before.fileKey() == null) {
            throw createError();
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        updateDigestWithString(digest, path.toString());
        updateDigestWithString(digest, before.fileKey().toString());
        updateDigestWithString(digest, Long.toString(before.size()));
        updateDigestWithString(digest, before.lastModifiedTime().toString());
        try (InputStream input = Files.newInputStream(path, NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                digest.update(buffer, 0, read);
            }
        }
        BasicFileAttributes after = Files.readAttributes(path,
                BasicFileAttributes.class, NOFOLLOW_LINKS);
        if (!after.isRegularFile()
                || !Objects.equals(before.fileKey(), after.fileKey())
                || before.size() != after.size()
                || !before.lastModifiedTime().equals(after.lastModifiedTime())) {
            throw new UiIoException(R.string.setting_transfer_import_failed);
        }
        return new FileEntry(path, before.size(), toHex(digest.digest()));
    }

    /**
     * Each string is prefixed with its 4-byte big-endian length, so "ab"+"c" and "a"+"bc" hash
     * differently; "ab" adds 00 00 00 02 61 62.
     */
    public static void updateDigestWithString(MessageDigest digest, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        digest.update(ByteBuffer.allocate(Integer.BYTES).putInt(bytes.length).array());
        digest.update(bytes);
    }

    /**
     * Gives 64 lowercase hex characters, and any digest failure becomes IllegalStateException.
     */
    public static String sha256Hex(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : hash) {
                result.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] hash) {
        StringBuilder result = new StringBuilder();
        // Masking with 0xff keeps a byte like -1 as "ff" instead of a sign-extended "ffffffff".
        for (byte b : hash) {
            result.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return result.toString();
    }

    /**
     * Any failure, whether a missing file, a file over 1 MiB or malformed JSON, returns an empty
     * object, which callers treat as no stored data.
     */
    public static JSONObject readJsonFile(File file) {
        synchronized (LOCK) {
            try {
                return new JSONObject(new String(
                        readStreamLimited((new AtomicFile(file)).openRead(),
                                MAX_JSON),
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /**
     * The input is closed by the try-with-resources. The limit is checked before each write, so
     * exactly limit bytes are allowed and one more byte fails.
     */
    public static byte[] readStreamLimited(InputStream input, int limit)
            throws IOException {
        try (input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                if (output.size() + read > limit) {
                    throw new IOException("Response too large");
                }
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    /**
     * Only files accepted by PatchFileFilter(1) count, and a directory that cannot be listed is
     * skipped. Above maximum, files are deleted in ascending LongKeyExtractor(1) order until the
     * total is at most target. A file that fails to delete does not reduce the count. For example,
     * 17 MiB with a 16/12 MiB setting deletes until 12 MiB or less remains.
     */
    public static void trimDirectory(File dir, long maximum, long target) {
        synchronized (LOCK) {
            File[] files = dir.listFiles(new PatchFileFilter(1));
            if (files == null) {
                return;
            }
            long size = 0;
            for (File file : files) {
                size += file.length();
            }
            if (size <= maximum) {
                return;
            }
            Arrays.sort(files, Comparator.comparingLong(new LongKeyExtractor(1)));
            for (File file : files) {
                long fileLength = file.length();
                if (file.delete()) {
                    size -= fileLength;
                }
                if (size <= target) {
                    break;
                }
            }
        }
    }

    /**
     * Returns whether selected is pending for appBackend. defaultOnly only peeks, otherwise the
     * value is consumed and an emptied set is removed, so the map never holds empty sets.
     */
    public boolean takePending(int appBackend, int selected, boolean defaultOnly) {
        HashMap<Integer, HashSet<Integer>> pending = (HashMap<Integer, HashSet<Integer>>) tertiary;
        Set<Integer> values = pending.get(appBackend);
        if (values == null || !values.contains(selected)) {
            return false;
        }
        if (!defaultOnly) {
            values.remove(selected);
            if (values.isEmpty()) {
                pending.remove(appBackend);
            }
        }
        return true;
    }

    /**
     * Also true when only the .bak or .new file exists, so leftovers from an interrupted
     * AtomicFile write count as a journal; links are not followed.
     */
    public boolean hasJournal() throws UiIoException {
        AtomicFile state = (AtomicFile) tertiary;
        PreferenceStore.checkFiles(state);
        return PreferenceStore.existsNoFollow(state.getBaseFile())
                || PreferenceStore.existsNoFollow(
                new File(state.getBaseFile().getPath() + ".bak"))
                || PreferenceStore.existsNoFollow(
                new File(state.getBaseFile().getPath() + ".new"));
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
