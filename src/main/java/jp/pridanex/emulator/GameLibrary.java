/*
 * Keeps an emulator's game library, input mappings, loading-indicator drawing and Vulkan driver
 * storage in one class whose three Object fields change meaning with the constructor used.
 * Instance methods cast those fields, so each works only on an instance built by the matching
 * constructor: the game-list methods need the kind 3 constructor, the driver methods need kind 2,
 * and drawLoadingIndicator needs the default branch. The game list is loaded from the "games"
 * preference, changed in memory by addGames, removeGames and updateGame, and rewritten in full by
 * saveGames. Driver removal is journaled: writeRemovalFile records the plan, and commitRemoval
 * validates it, renames the driver trees to a tombstone, clears preferences, deletes the tombstone
 * and then deletes the journal.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.AtomicFile;
import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import numeric.FloatClamp;
import storage.DirectoryDigest;

/**
 * The static helpers do not depend on the fields, while each instance method reads store, root and
 * items as the types its constructor assigned.
 */
public final class GameLibrary {
    public static final int[] BUTTON_CODES = {96, 97, 99, 100, 19, 20, 21, 22, 108, 109, 106, 107, 102, 103, 104, 105};
    /**
     * Default axis code for each of the six axis slots of the mapping constructor, used when no
     * "axis.<i>" preference exists.
     */
    public static final int[] AXIS_CODES = {0, 1, 11, 14, 17, 18};
    /**
     * Start angles in degrees of the four indicator arcs; sorted they are 9, 99, 189 and 279, so
     * arcs 90 degrees apart that each sweep 72 degrees leave 18-degree gaps.
     */
    public static final float[] ARC_START_ANGLES = {189.0f, 279.0f, 99.0f, 9.0f};
    /**
     * Runtime type per constructor: Context (kind 2), SharedPreferences (kind 3), Paint (default),
     * SparseIntArray (mapping), java.util.function.Consumer (netplay), JSONArray (kind 6) or TreeMap (other
     * int kinds).
     */
    public final Object store;
    /**
     * Canonical files-dir Path (kind 2), CredentialStore (kind 3), mutated Drawable (default),
     * int[] axis codes (mapping), NetplayTask, HashMap or TreeSet.
     */
    public final Object root;
    /**
     * Canonical cache-dir Path (kind 2), ArrayList<GameEntry> (kind 3), reusable RectF (default),
     * boolean[] invert flags (mapping), NetplayClient, HashMap, or an empty string.
     */
    public Object items;

    public GameLibrary(Context context, int kind) {
        switch (kind) {
            case 2:
                this.store = context;
                try {
                    // The directories are made canonical so that the startsWith check in
                    // resolveSafePath compares against a base without links or relative segments.
                    root = context.getFilesDir().getCanonicalFile().toPath();
                    items = context.getCacheDir().getCanonicalFile().toPath();
                } catch (IOException e) {
                    // An IOException from canonicalisation escapes unchecked through sneakyThrow,
                    // so construction fails instead of leaving root unset.
                    throw sneakyThrow(e);
                }
                return;
            case 3: {
                items = new ArrayList<GameEntry>();
                SharedPreferences p = context.getSharedPreferences("android_library", 0);
                this.store = p;
                root = new CredentialStore(context, 0);
                try {
                    // Reads the array written by saveGames; a missing key gives "[]" and an empty
                    // library. A record without id, name, path or format is skipped, and the loop
                    // goes on with the next record.
                    JSONArray arr = new JSONArray(p.getString("games", "[]"));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o;
                        GameEntry e;
                        try {
                            o = arr.getJSONObject(i);
                            e = new GameEntry(o.getString("name"), o.getString("path"), o.getString("format"));
                            e.uuid = o.getString("id");
                        } catch (JSONException bad) {
                            continue;
                        }
                        // The stored "played" value and the separate "played_<uuid>" preference
                        // may differ, so the larger one is kept.
                        e.lastPlayed = Math.max(o.optLong("played"), ((SharedPreferences) this.store).getLong("played_" + e.uuid, 0L));
                        e.titleId = o.optInt("title_id");
                        e.version = o.optInt("version");
                        e.discNumber = o.optInt("disc");
                        e.mediaId = o.optInt("media_id");
                        e.baseVersion = o.optInt("base_version");
                        e.discTotal = o.optInt("disc_count");
                        // Optional fields use optInt, optLong, optBoolean and optString, so
                        // records without them load as 0, false or "".
                        e.loaded = o.optBoolean("metadata_cached");
                        e.compatibility = o.optInt("compatibility");
                        e.timestamp = o.optLong("metadata_stamp");
                        e.hidden = o.optBoolean("preferred");
                        e.launchModule = o.optString("launch_module", "");
                        ((ArrayList<GameEntry>) items).add(e);
                    }
                } catch (JSONException ignored) {
                    // an unreadable stored list keeps the entries parsed so far
                }
                return;
            }
            default: {
                // Flag 1 is Paint.ANTI_ALIAS_FLAG; the round-capped stroke paint is reused for
                // every arc drawn by drawLoadingIndicator.
                Paint paint = new Paint(1);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                this.store = paint;
                // A missing drawable fails here rather than at draw time. mutate() keeps the alpha
                // and bounds set while drawing from altering other users of the same drawable
                // state.
                Drawable drawable = Objects.requireNonNull(context.getDrawable(2131099716));
                root = drawable.mutate();
                // A single RectF is reused for the arc bounds on every draw, so drawing allocates
                // nothing.
                items = new RectF();
                return;
            }
        }
    }

    /**
     * Reads the mapping for one id from preferences named "mapping.<id>.key.<code>",
     * "mapping.<id>.axis.<i>" and "mapping.<id>.invert.<i>".
     */
    public GameLibrary(SharedPreferences p, String id) {
        store = new SparseIntArray();
        int[] axisCodes = AXIS_CODES;
        // The array is cloned so that writing the loaded axes never changes the shared AXIS_CODES
        // defaults.
        root = axisCodes.clone();
        items = new boolean[6];
        String prefix = "mapping." + id + ".";
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            // Example: with id "p1", the key "mapping.p1.key.96" holding 97 passes this test and
            // stores 96 -> 97 below.
            if (!e.getKey().startsWith(prefix + "key.")) {
                continue;
            }
            try {
                ((SparseIntArray) store).put(Integer.parseInt(e.getKey().substring((prefix + "key.").length())), (Integer) e.getValue());
            } catch (RuntimeException ignored) {
                // malformed mapping entries are skipped
            }
        }
        // All six slots are always filled; a slot with no preference keeps AXIS_CODES[i] and is
        // not inverted.
        for (int i = 0; i < 6; i++) {
            ((int[]) root)[i] = p.getInt(prefix + "axis." + i, axisCodes[i]);
            ((boolean[]) items)[i] = p.getBoolean(prefix + "invert." + i, false);
        }
    }

    public GameLibrary(NetplayClient backend, java.util.function.Consumer dispatchConsumer, NetplayTask netplayTask) {
        this.items = backend;
        this.store = dispatchConsumer;
        this.root = netplayTask;
    }

    public GameLibrary(int kind) {
        switch (kind) {
            case 6:
                store = new JSONArray();
                root = new HashMap<>();
                items = new HashMap<>();
                return;
            default:
                store = new TreeMap<>();
                root = new TreeSet<>();
                items = "";
                return;
        }
    }

    /**
     * Hashes a directory tree with SHA-256 and returns its total regular-file size with the hex
     * digest; the hash covers each entry's relative path, type and size, and also file contents
     * when hashContents is true. Any symlink, special file, overflow or more than 100000 entries
     * raises invalidPathError.
     */
    public static DirectoryDigest directoryDigest(Path path, boolean hashContents) throws IOException {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        // One-element arrays serve as mutable counters.
        long[] totalBytes = {0L};
        int[] entryCount = {0};
        // A missing path is not an error: it yields zero bytes and the hash of no input, which
        // lets callers digest optional driver trees.
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return new DirectoryDigest(0L, toHex(messageDigest.digest()));
        }
        // The root must itself be a real directory; a link or plain file at the root is rejected
        // before walking.
        if (Files.isSymbolicLink(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            throw invalidPathError();
        }
        ArrayList<Path> entries = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(path)) {
            for (Iterator<Path> it = walk.iterator(); it.hasNext();) {
                Path next = it.next();
                // The count includes the root entry, and the limit is checked while collecting, so
                // a huge tree stops early instead of being fully listed.
                if (++entryCount[0] > 100000) {
                    throw invalidPathError();
                }
                entries.add(next);
            }
        }
        // Entries are ordered by the key FunctionMapper derives for them relative to path before
        // anything is hashed.
        entries.sort(Comparator.comparing(new FunctionMapper(path, 1)));
        for (Path next : entries) {
            if (Files.isSymbolicLink(next)) {
                throw invalidPathError();
            }
            BasicFileAttributes attributes = Files.readAttributes(next, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            // Only directories and regular files are allowed; sockets, devices and other kinds
            // abort the digest.
            if (!attributes.isDirectory() && !attributes.isRegularFile()) {
                throw invalidPathError();
            }
            // Each field goes through digestString's length prefix, so a path ending in "file"
            // cannot blend with the type string that follows it.
            digestString(messageDigest, path.relativize(next).toString());
            digestString(messageDigest, attributes.isDirectory() ? "directory" : "file");
            if (attributes.isRegularFile()) {
                try {
                    // The sum uses addExact, so an overflow becomes invalidPathError rather than
                    // wrapping to a negative total.
                    totalBytes[0] = Math.addExact(totalBytes[0], attributes.size());
                } catch (ArithmeticException unused) {
                    throw invalidPathError();
                }
                digestString(messageDigest, Long.toString(attributes.size()));
                if (hashContents) {
                    try (InputStream inputStream = Files.newInputStream(next, LinkOption.NOFOLLOW_LINKS)) {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            // The interrupt flag is checked after each read of up to 64 KiB, so
                            // hashing a large file can be cancelled with an
                            // InterruptedIOException.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new InterruptedIOException();
                            }
                            messageDigest.update(buffer, 0, read);
                        }
                    }
                }
            }
        }
        return new DirectoryDigest(totalBytes[0], toHex(messageDigest.digest()));
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw invalidPathError()"
     * and the compiler sees the branch end.
     */
    public static UiIoException invalidPathError() {
        return new UiIoException(2131559792);
    }

    /**
     * Resolves parts under base one name at a time. Example: base /files with "vulkan_drivers",
     * "packages", "abc" gives /files/vulkan_drivers/packages/abc, while a part of "..", "." or "",
     * or one containing a slash or backslash, is rejected.
     */
    public static Path resolveSafePath(Path base, String... parts) throws UiIoException {
        Path resolved = base;
        for (String part : parts) {
            if (part.isEmpty() || part.equals(".") || part.equals("..") || part.indexOf('/') >= 0 || part.indexOf('\\') >= 0) {
                throw invalidPathError();
            }
            resolved = resolved.resolve(part);
            // Each intermediate step is checked, so a link at any level fails, not only a link at
            // the final path.
            if (Files.isSymbolicLink(resolved)) {
                throw invalidPathError();
            }
        }
        // The equals test rejects a call with no parts, which would return base itself.
        if (!resolved.normalize().startsWith(base) || resolved.equals(base)) {
            throw invalidPathError();
        }
        return resolved;
    }

    /**
     * Draws four arcs and a centred icon inside bounds using the Paint, RectF and Drawable of the
     * default-constructor instance indicator. Example: a 100x80 rect gives min 80, a stroke of 8.4 and an
     * arc radius of 40 - 5.88 = 34.12.
     */
    public static void drawLoadingIndicator(GameLibrary indicator, Canvas canvas, RectF bounds, float alpha) {
        int index = 0;
        // This local is always 0, so only the arc at index 0 (start 189 degrees) receives the
        // first colour and the other three receive the second.
        Integer numSelectedArcIndex = 0;
        float min = Math.min(bounds.width(), bounds.height());
        Paint paint = (Paint) indicator.store;
        paint.setStrokeWidth(0.105f * min);
        float radius = (min / 2) - (paint.getStrokeWidth() * 0.7f);
        RectF arcBounds = (RectF) indicator.items;
        arcBounds.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        float[] startAngles = ARC_START_ANGLES;
        int arcIndex = 0;
        while (index < 4) {
            float startAngle = startAngles[index];
            int nextArcIndex = arcIndex + 1;
            paint.setColor(numSelectedArcIndex.intValue() == arcIndex ? -10040269 : -10919844);
            // alpha is clamped to 0..1 and scaled to 0..255; for example 0.5 becomes 127 after the
            // int cast.
            paint.setAlpha((int) (FloatClamp.clamp(alpha, 0.0f, 1.0f) * 255));
            canvas.drawArc(arcBounds, startAngle, 72.0f, false, paint);
            index++;
            arcIndex = nextArcIndex;
        }
        // The icon is a square with a half-side of 0.28 * min; for min 80 that is 22.4, so the
        // bounds span about 44 pixels after truncation.
        float halfSide = min * 0.28f;
        Drawable icon = (Drawable) indicator.root;
        icon.setBounds((int) (bounds.centerX() - halfSide), (int) (bounds.centerY() - halfSide), (int) (bounds.centerX() + halfSide), (int) (bounds.centerY() + halfSide));
        icon.setAlpha((int) (FloatClamp.clamp(alpha, 0.0f, 1.0f) * 255));
        icon.draw(canvas);
    }

    /**
     * Returns the format string for file: the name's extension is tried first through
     * ArchiveUtils, and the file is opened and sniffed only when that lookup returns null.
     */
    public static String detectFormat(File file) throws IOException {
        String format = ArchiveUtils.getFormatFromExtension(file.getName());
        if (format != null) {
            return format;
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return ArchiveUtils.detectContainerType(fileInputStream);
        }
    }

    /**
     * Writes two lowercase hex digits per byte; masking with 255 turns a negative byte such as -1
     * into "ff". Locale.ROOT keeps the digits ASCII.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(b & 255)));
        }
        return sb.toString();
    }

    /**
     * Scans a picked folder for games. With all-files access it first scans the real directory
     * behind the tree URI and registers that path. When that finds nothing or fails, it falls back
     * to the document-tree scan and registers the URI string. If both find nothing, it throws.
     */
    public static ArrayList<GameEntry> scanGameUris(Context context, Uri uri, AtomicBoolean cancelled, NetplayMessageSink progress) throws IOException {
        boolean allFilesAccess = Environment.isExternalStorageManager();
        SafFileScanner.checkNotCancelled(cancelled);
        try {
            // Flag 1 requests persistable read access; failure is ignored, as noted below.
            context.getContentResolver().takePersistableUriPermission(uri, 1);
        } catch (SecurityException unused) {
            // the scan still works while the grant lasts
        }
        ArrayList<GameEntry> games;
        if (allFilesAccess) {
            try {
                File treeDirectory = EmulatorUtils.resolveTreeUri(context, uri);
                SafFileScanner.checkNotCancelled(cancelled);
                games = new ArrayList<>();
                scanDirectory(treeDirectory, treeDirectory, games, 0, false, cancelled, progress, new HashSet<>());
                SafFileScanner.checkNotCancelled(cancelled);
                if (!games.isEmpty()) {
                    new CredentialStore(context, 0).addGameFolder(treeDirectory.getAbsolutePath());
                    return games;
                }
            } catch (IOException | SecurityException e) {
                // A BackendException whose count() equals the code scanDirectory throws on
                // cancellation is rethrown, so a cancelled scan does not fall back to the slower
                // tree scan.
                if (e instanceof RowValues && ((RowValues) e).count() == 2131558619) {
                    throw (IOException) e;
                }
                // fall back to the document tree scan
                SafFileScanner.checkNotCancelled(cancelled);
            }
        }
        SafFileScanner.checkNotCancelled(cancelled);
        // Also reached when the direct scan returned an empty list, because only a non-empty
        // result returns early.
        games = SafFileScanner.scanTreeForGames(context, uri, cancelled, progress, Collections.emptySet());
        SafFileScanner.checkNotCancelled(cancelled);
        if (games.isEmpty()) {
            throw new UiIoException(2131559052);
        }
        new CredentialStore(context, 0).addGameFolder(uri.toString());
        return games;
    }

    /**
     * Accepts only strict UTF-8 holding exactly one JSON object. REPORT makes malformed bytes
     * throw CharacterCodingException, and nextClean() returning 0 means only whitespace follows,
     * so trailing data or a top-level array is rejected.
     */
    public static JSONObject parseJsonDocument(byte[] bytes) throws CharacterCodingException, JSONException {
        String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        if ((value instanceof JSONObject) && tokener.nextClean() == 0) {
            return (JSONObject) value;
        }
        throw new JSONException("Invalid driver storage document");
    }

    // Hashes a length-prefixed UTF-8 string so adjacent fields stay distinct.
    public static void digestString(MessageDigest messageDigest, String text) {
        // The length is written as a 4-byte big-endian int (ByteBuffer's default), so "ab" feeds
        // 00 00 00 02 61 62 into the digest.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        messageDigest.update(ByteBuffer.allocate(4).putInt(bytes.length).array());
        messageDigest.update(bytes);
    }

    /**
     * Builds a comparison key for a stored path. Plain paths go through
     * CredentialStore.normalizePath, and document URIs become authority plus length-prefixed
     * document id, so two URIs naming the same document match. Example: authority "a" with id
     * "x:y" gives "document:a:3:x:y".
     */
    public static String normalizeKey(String path) {
        if (!path.startsWith("content://")) {
            return CredentialStore.normalizePath(path);
        }
        Uri uri = Uri.parse(path);
        try {
            String documentId = DocumentsContract.getDocumentId(uri);
            return "document:" + uri.getAuthority() + ":" + documentId.length() + ":" + documentId;
        } catch (IllegalArgumentException unused) {
            // getDocumentId throws IllegalArgumentException for a content URI that is not a
            // document URI; such a string is used unchanged as its own key.
            return path;
        }
    }

    public static void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        // validates the tree before anything is deleted
        directoryDigest(path, false);
        try (Stream<Path> walk = Files.walk(path)) {
            // In reverse lexical order a path that extends another sorts before it, so files and
            // subdirectories are deleted before their parent directory.
            Iterator<Path> it = walk.sorted(Comparator.reverseOrder()).iterator();
            while (it.hasNext()) {
                Path next = it.next();
                // The link check is repeated during deletion because the tree may have changed
                // since the validating digest.
                if (Files.isSymbolicLink(next)) {
                    throw invalidPathError();
                }
                Files.delete(next);
            }
        }
    }

    /**
     * Recursively collects games under dir inside root rootDir. depth is the depth, ancestorHasXex says an ancestor
     * holds default.xex, and visited holds the canonical directories already scanned. A directory
     * deeper than 64, outside root, a link or already visited is skipped silently, which stops
     * cycles.
     */
    public static void scanDirectory(File rootDir, File dir, ArrayList<GameEntry> games, int depth, boolean ancestorHasXex, AtomicBoolean cancelled, NetplayMessageSink progress, HashSet<String> visited) {
        boolean hasXex;
        try {
            if (depth <= 64 && CredentialStore.isUnderFolder(rootDir.getCanonicalPath(), dir.getCanonicalPath()) && !Files.isSymbolicLink(dir.toPath()) && visited.add(dir.getCanonicalPath())) {
                if (cancelled.get()) {
                    throw new UiIoException(2131558619);
                }
                // Reports the directory name as progress before listing it.
                progress.deliver(0L, dir.getName());
                File[] children = dir.listFiles();
                // listFiles returns null when the directory cannot be read; that aborts the whole
                // scan rather than skipping the folder.
                if (children == null) {
                    throw new UiIoException(2131558597);
                }
                int length = children.length;
                int index = 0;
                // Checks whether this directory directly holds a file named default.xex, ignoring
                // case.
                while (true) {
                    if (index >= length) {
                        hasXex = false;
                        break;
                    }
                    File candidate = children[index];
                    if (candidate.isFile() && candidate.getName().equalsIgnoreCase("default.xex")) {
                        hasXex = true;
                        break;
                    }
                    index++;
                }
                // The flag is inherited downward, so every subdirectory of a folder with
                // default.xex is scanned with inXexTree true.
                boolean inXexTree = ancestorHasXex | hasXex;
                for (File child : children) {
                    if (cancelled.get()) {
                        throw new UiIoException(2131558619);
                    }
                    if (child.isDirectory()) {
                        scanDirectory(rootDir, child, games, depth + 1, inXexTree, cancelled, progress, visited);
                    } else if (!Files.isSymbolicLink(child.toPath()) && !child.getName().matches("(?i)Data[0-9A-F]{4}") && (!inXexTree || !EmulatorUtils.isLaunchableImageFile(child, Collections.singleton(rootDir.getCanonicalPath())))) {
                        String name = child.getName();
                        String lowerName = name.toLowerCase(Locale.ROOT);
                        String format = detectFormat(child);
                        // A null format from detectFormat means the file is not recognised and
                        // adds no entry.
                        if (format != null) {
                            // default.xex takes its folder's name, and other files drop only their
                            // last extension, so "Game.v2.iso" becomes "Game.v2".
                            if (lowerName.equals("default.xex")) {
                                name = dir.getName();
                            } else {
                                name = name.replaceFirst("\\.[^.]+$", "");
                            }
                            games.add(new GameEntry(name, child.getAbsolutePath(), format));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // IOExceptions from canonical-path lookups are rethrown unchecked, which lets the
            // recursive calls avoid declaring them while scanGameUris still catches them as
            // IOException.
            throw sneakyThrow(e);
        }
    }

    /**
     * Applies new title data, and when that changes the entry's displayId, moves its metro pin to
     * the new id. The old pin is removed only when no remaining entry still matches the old id.
     */
    public void updateTitleInfo(GameEntry gameEntry, int[] metadata, long stamp) {
        String oldId = gameEntry.displayId();
        gameEntry.applyTitleInfo(metadata, stamp);
        String newId = gameEntry.displayId();
        if (!oldId.equals(newId)) {
            HashSet<String> pins = new HashSet<>(((SharedPreferences) store).getStringSet("metro_pins", Collections.emptySet()));
            if (pins.contains(oldId)) {
                // a pinned tile follows the entry to its new id
                pins.add(newId);
                if (((ArrayList<GameEntry>) items).stream().noneMatch(new TextMatchPredicate(oldId, 0))) {
                    pins.remove(oldId);
                }
                saveGames(pins, null);
            }
        }
    }

    /**
     * Atomically writes the removal journal that commitRemoval later reads. Documents over 1048576
     * bytes (1 MiB) are refused, which matches the cap on the read side. On a failed write
     * failWrite discards the partial file and the error propagates.
     */
    public void writeRemovalFile(JSONObject document) throws IOException {
        byte[] bytes = document.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 1048576) {
            throw invalidPathError();
        }
        AtomicFile file = new AtomicFile(getRemovalFile().toFile());
        FileOutputStream stream = null;
        try {
            stream = file.startWrite();
            stream.write(bytes);
            file.finishWrite(stream);
        } catch (IOException e) {
            if (stream != null) {
                file.failWrite(stream);
            }
            throw e;
        }
    }

    /**
     * Adds entries whose normalized path is new and returns whether any were added. Duplicates are
     * dropped both against the library and within games itself, because existingKeys grows as
     * entries are accepted.
     */
    public boolean addGames(List<GameEntry> games, boolean autoScan) {
        HashSet<String> paths = new HashSet<>(((SharedPreferences) store).getStringSet("auto_scan_excluded", Collections.emptySet()));
        HashSet<String> excludedKeys = new HashSet<>();
        for (String path : paths) {
            excludedKeys.add(normalizeKey(path));
        }
        HashSet<String> existingKeys = new HashSet<>();
        ArrayList<GameEntry> entries = (ArrayList<GameEntry>) this.items;
        for (GameEntry gameEntry : entries) {
            existingKeys.add(normalizeKey(gameEntry.path));
        }
        boolean added = false;
        for (GameEntry candidate : games) {
            // With autoScan, an excluded path short-circuits before existingKeys.add, so an
            // excluded duplicate is never recorded as seen.
            if (autoScan && excludedKeys.contains(normalizeKey(candidate.path)) || !existingKeys.add(normalizeKey(candidate.path))) {
                continue;
            }
            entries.add(candidate);
            if (!autoScan) {
                // A manual add removes the exclusions ItemMatcher matches for this entry, so a
                // path the user adds again is no longer blocked from future auto-scans.
                paths.removeIf(new ItemMatcher(candidate, 0));
            }
            // For a manual add of a plain file path, its absolute parent folder is registered as a
            // game folder unless PathMatchPredicate finds it already listed.
            if (!autoScan && !candidate.path.startsWith("content://")) {
                File parent = new File(candidate.path).getParentFile();
                if (parent != null && parent.isAbsolute()) {
                    CredentialStore credentials = (CredentialStore) this.root;
                    if (credentials.getGameFolders().stream().noneMatch(new PathMatchPredicate(parent, 0))) {
                        credentials.addGameFolder(parent.getAbsolutePath());
                    }
                }
            }
            added = true;
        }
        // Nothing is written when every entry was a duplicate or excluded.
        if (added) {
            saveGames(null, paths);
        }
        return added;
    }

    /**
     * Returns every entry with the same displayId, including gameEntry itself when it is in the
     * library, sorted by the keys IntKeySelector(1) and then KeySelector(18) extract.
     */
    public ArrayList<GameEntry> getDiscs(GameEntry gameEntry) {
        ArrayList<GameEntry> discs = new ArrayList<>();
        for (GameEntry other : (ArrayList<GameEntry>) items) {
            if (other.displayId().equals(gameEntry.displayId())) {
                discs.add(other);
            }
        }
        discs.sort(Comparator.comparingInt(new IntKeySelector(1)).thenComparing(new ValueExtractor(18)));
        return discs;
    }

    /**
     * Summarises driver id: it requires the package directory, then sums the sizes of the
     * package, settings and cache trees. It hashes each tree's digest and every related preference
     * into one fingerprint, and counts the "game_" and "options_" keys. The TreeMap's sorted keys
     * keep the hash order stable.
     */
    public DriverItem describeDriver(String id) throws IOException {
        if (!Files.isDirectory(resolveDriverPath("package", id), LinkOption.NOFOLLOW_LINKS)) {
            throw invalidPathError();
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        TreeMap<String, String> prefs = collectDriverPrefs(id);
        String[] kinds = {"package", "settings", "cache"};
        int gameKeys = 0;
        long totalBytes = 0L;
        for (int k = 0; k < 3; k++) {
            String kind = kinds[k];
            // Settings and cache trees may be absent; directoryDigest then contributes zero bytes
            // and an empty-input hash.
            DirectoryDigest entryDigest = directoryDigest(resolveDriverPath(kind, id), true);
            try {
                totalBytes = Math.addExact(totalBytes, entryDigest.totalBytes);
            } catch (ArithmeticException unused) {
                throw invalidPathError();
            }
            digestString(messageDigest, kind);
            // Each tree enters the combined hash as its kind name followed by its hex digest, so
            // swapping two trees' contents changes the result.
            digestString(messageDigest, (String) entryDigest.hex);
        }
        int optionKeys = 0;
        for (Map.Entry<String, String> entry : prefs.entrySet()) {
            digestString(messageDigest, entry.getKey());
            digestString(messageDigest, entry.getValue());
            if (entry.getKey().startsWith("game_")) {
                gameKeys++;
                continue;
            }
            if (entry.getKey().startsWith("options_")) {
                optionKeys++;
            }
        }
        return new DriverItem(id, readDriverName(id), totalBytes, prefs.containsKey("selected"), gameKeys, optionKeys, toHex(messageDigest.digest()));
    }

    /**
     * Returns the journal path, first checking that the base name and its ".bak" and ".new"
     * companions are regular files whenever they exist, so a directory or link there aborts.
     */
    public Path getRemovalFile() throws UiIoException {
        String[] suffixes = {"", ".bak", ".new"};
        Path filesDir = (Path) this.root;
        for (int i = 0; i < 3; i++) {
            Path journalPath = resolveSafePath(filesDir, "driver-removal.json" + suffixes[i]);
            if (Files.exists(journalPath, LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(journalPath, LinkOption.NOFOLLOW_LINKS)) {
                throw invalidPathError();
            }
        }
        return resolveSafePath(filesDir, "driver-removal.json");
    }

    /**
     * Returns the latest played time across all entries sharing gameEntry's displayId, taking each
     * entry's lastPlayed or its "played_<uuid>" preference, whichever is larger. A separate
     * "history_<titleId>" value is also considered only when titleId is non-zero and no entry
     * matches ItemMatcher(gameEntry, 1).
     */
    public long lastPlayedTime(GameEntry gameEntry) {
        ArrayList<GameEntry> entries = (ArrayList<GameEntry>) this.items;
        SharedPreferences prefs = (SharedPreferences) this.store;
        long latest = 0L;
        for (GameEntry other : entries) {
            if (other.displayId().equals(gameEntry.displayId())) {
                latest = Math.max(latest, Math.max(other.lastPlayed, prefs.getLong("played_" + other.uuid, 0L)));
            }
        }
        if (gameEntry.titleId != 0 && entries.stream().noneMatch(new ItemMatcher(gameEntry, 1))) {
            return Math.max(latest, prefs.getLong("history_" + gameEntry.titleId, 0L));
        }
        return latest;
    }

    /**
     * Returns the "name" from the package's installed.json, or the first 12 characters of id when
     * the file is missing, larger than 64 KiB, malformed or has no name. id must therefore be at
     * least 12 characters long.
     */
    public String readDriverName(String id) throws IOException {
        Path installedJson = resolveDriverPath("package", id).resolve("installed.json");
        if (Files.isSymbolicLink(installedJson)) {
            throw invalidPathError();
        }
        try {
            if (Files.size(installedJson) > 65536L) {
                return id.substring(0, 12);
            }
            String name = parseJsonDocument(Files.readAllBytes(installedJson)).optString("name");
            return name.isEmpty() ? id.substring(0, 12) : name;
        } catch (NoSuchFileException | JSONException | CharacterCodingException unused) {
            return id.substring(0, 12);
        }
    }

    /**
     * Maps a kind to its location: "package" gives filesDir/vulkan_drivers/packages/<id>,
     * "settings" gives filesDir/graphics_layer_settings/<id>, and "cache" gives
     * cacheDir/graphics_layers/<id>. Any other kind throws. The id passes resolveSafePath's
     * single-name checks.
     */
    public Path resolveDriverPath(String kind, String id) throws UiIoException {
        Path filesDir = (Path) this.root;
        if (kind.equals("package")) {
            return resolveSafePath(filesDir, "vulkan_drivers", "packages", id);
        }
        if (kind.equals("settings")) {
            return resolveSafePath(filesDir, "graphics_layer_settings", id);
        }
        if (!kind.equals("cache")) {
            throw invalidPathError();
        }
        return resolveSafePath((Path) items, "graphics_layers", id);
    }

    /**
     * True while any of the three journal names exists; commitRemoval uses this afterwards to
     * prove the journal is fully gone.
     */
    public boolean isRemovalPending() throws UiIoException {
        Path removalFile = getRemovalFile();
        return Files.exists(removalFile) || Files.exists(Paths.get(removalFile + ".bak")) || Files.exists(Paths.get(removalFile + ".new"));
    }

    /**
     * Completes a journaled driver removal, and is a no-op when no journal exists. Each stage is
     * written so that rerunning after an interruption passes the same checks. Renamed trees leave
     * only tombstones, removed option keys read as null, and cleared selections read as "", all of
     * which the validations accept.
     */
    public void commitRemoval() throws IOException {
        Context context = (Context) this.store;
        AtomicFile file = new AtomicFile(getRemovalFile().toFile());
        JSONObject document;
        // A surviving ".bak" also counts as a journal, so a file whose backup outlived an
        // interrupted write is still read through openRead.
        if (file.getBaseFile().exists() || new File(file.getBaseFile().getPath() + ".bak").exists()) {
            try (InputStream stream = file.openRead();
                 ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                byte[] bs = new byte[4096];
                while (true) {
                    int read = stream.read(bs);
                    if (read == -1) {
                        break;
                    }
                    // Reading stops at the same 1 MiB cap writeRemovalFile enforces, so an
                    // oversized file is rejected before it is parsed.
                    if (buffer.size() + read > 1048576) {
                        throw invalidPathError();
                    }
                    buffer.write(bs, 0, read);
                }
                document = parseJsonDocument(buffer.toByteArray());
            } catch (JSONException | CharacterCodingException e) {
                throw invalidPathError();
            }
        } else {
            // an unfinished write without a committed file is discarded
            Path pending = Paths.get(file.getBaseFile().getPath() + ".new");
            if (Files.exists(pending)) {
                Files.delete(pending);
            }
            document = null;
        }
        if (document != null) {
            try {
                String id = document.getString("id");
                String tombstone = document.getString("tombstone");
                // The id must be 64 lowercase hex characters and the tombstone ".delete-<id>-"
                // plus 36 characters of hex and hyphens, so both are safe single names for
                // resolveDriverPath.
                if (id == null || !id.matches("[a-f0-9]{64}")) {
                    throw invalidPathError();
                }
                if (document.getInt("version") != 1 || !tombstone.matches("\\.delete-" + id + "-[0-9a-f-]{36}")) {
                    throw invalidPathError();
                }
                JSONObject references = document.getJSONObject("references");
                // Limits the references map to 10000 keys.
                if (references.length() > 10000) {
                    throw invalidPathError();
                }
                Map<String, ?> currentPrefs = context.getSharedPreferences("vulkan_drivers", 0).getAll();
                Iterator<String> checkKeys = references.keys();
                while (checkKeys.hasNext()) {
                    String key = checkKeys.next();
                    Object recorded = references.get(key);
                    Object current = currentPrefs.get(key);
                    // Each reference must be a String. Option keys must still hold their recorded
                    // value or be absent, and selection keys must name this id and currently hold
                    // the id, "" or nothing. Any other key aborts.
                    if (!(recorded instanceof String)) {
                        throw invalidPathError();
                    }
                    if (DriverOptions.isOptionsKeyFor(key, id)) {
                        if (current != null && !current.equals(recorded)) {
                            throw new UiIoException(2131559782);
                        }
                    } else if (key.equals("selected") || key.matches("game_[0-9A-Fa-f]{8}")) {
                        if (!id.equals(recorded)) {
                            throw invalidPathError();
                        }
                        if (current != null && !current.equals(id) && !current.equals("")) {
                            throw new UiIoException(2131559782);
                        }
                    } else {
                        throw invalidPathError();
                    }
                }
                // Every current preference tied to the id must appear in the journal, so a
                // selection or option added after the journal was written stops the removal.
                for (String key : collectDriverPrefs(id).keySet()) {
                    if (!references.has(key)) {
                        throw new UiIoException(2131559782);
                    }
                }
                // Before anything moves, both the live and tombstone trees of every kind are
                // validated, and having both present for one kind is rejected. This way no partial
                // rename starts on a tree that would fail later.
                String[] kinds = {"package", "settings", "cache"};
                for (int i = 0; i < 3; i++) {
                    String kind = kinds[i];
                    Path livePath = resolveDriverPath(kind, id);
                    Path tombstonePath = resolveDriverPath(kind, tombstone);
                    if (Files.exists(livePath, LinkOption.NOFOLLOW_LINKS) && Files.exists(tombstonePath, LinkOption.NOFOLLOW_LINKS)) {
                        throw invalidPathError();
                    }
                    directoryDigest(livePath, false);
                    directoryDigest(tombstonePath, false);
                }
                String[] moveKinds = {"package", "settings", "cache"};
                for (int i = 0; i < 3; i++) {
                    String kind = moveKinds[i];
                    Path livePath = resolveDriverPath(kind, id);
                    Path tombstonePath = resolveDriverPath(kind, tombstone);
                    if (Files.exists(livePath, LinkOption.NOFOLLOW_LINKS)) {
                        directoryDigest(livePath, false);
                        if (Files.exists(tombstonePath, LinkOption.NOFOLLOW_LINKS)) {
                            throw invalidPathError();
                        }
                        // ATOMIC_MOVE makes each tree appear either under its id or under the
                        // tombstone, never half-moved; kinds already renamed on an earlier run are
                        // skipped because the id path is gone.
                        Files.move(livePath, tombstonePath, StandardCopyOption.ATOMIC_MOVE);
                    }
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("vulkan_drivers", 0).edit();
                Iterator<String> clearKeys = references.keys();
                while (clearKeys.hasNext()) {
                    String key = clearKeys.next();
                    // Live values are re-read for each key, so a preference changed since the
                    // first check aborts the removal before anything is committed.
                    Object current = context.getSharedPreferences("vulkan_drivers", 0).getAll().get(key);
                    if (DriverOptions.isOptionsKeyFor(key, id)) {
                        if (current != null && !current.equals(references.getString(key))) {
                            throw new UiIoException(2131559782);
                        }
                        editor.remove(key);
                    } else if (key.equals("selected") || key.matches("game_[0-9A-Fa-f]{8}")) {
                        if (current != null && !current.equals(id) && !current.equals("")) {
                            throw new UiIoException(2131559782);
                        }
                        // Selection keys are set to "" rather than removed, and the validation
                        // checks treat "" as already released.
                        editor.putString(key, "");
                    } else {
                        throw invalidPathError();
                    }
                }
                // commit is synchronous, so a failed preference write throws before the tombstones
                // are deleted and the journal is kept for a retry.
                if (!editor.commit()) {
                    throw new UiIoException(2131558569);
                }
                String[] tombstoneKinds = {"package", "settings", "cache"};
                for (int i = 0; i < 3; i++) {
                    deleteRecursively(resolveDriverPath(tombstoneKinds[i], tombstone));
                }
                // The journal is deleted only after the tombstones are gone; the following check
                // confirms that no ".bak" or ".new" file remains either.
                new AtomicFile(getRemovalFile().toFile()).delete();
                if (isRemovalPending()) {
                    throw invalidPathError();
                }
            } catch (JSONException unused) {
                throw invalidPathError();
            }
        }
    }

    /**
     * Collects the preferences tied to driver id: selection keys ("selected" or "game_" plus 8
     * hex digits) whose value equals id, and option keys DriverOptions.isOptionsKeyFor assigns to
     * id. An option value that is not a String throws. The TreeMap keeps the keys sorted.
     */
    public TreeMap<String, String> collectDriverPrefs(String id) throws UiIoException {
        TreeMap<String, String> prefs = new TreeMap<>();
        for (Map.Entry<String, ?> entry : ((Context) store).getSharedPreferences("vulkan_drivers", 0).getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ((key.equals("selected") || key.matches("game_[0-9A-Fa-f]{8}")) && id.equals(value)) {
                prefs.put(key, id);
            } else if (DriverOptions.isOptionsKeyFor(key, id)) {
                if (!(value instanceof String)) {
                    throw invalidPathError();
                }
                prefs.put(key, (String) value);
            }
        }
        return prefs;
    }

    /**
     * Returns one entry per displayId. A "preferred" (hidden) entry replaces an earlier one.
     * Otherwise a lower disc number wins. Ties keep the first entry seen. Example: non-preferred
     * discs 2 then 1 give disc 1. LinkedHashMap keeps each id at the position where it first
     * appeared.
     */
    public ArrayList<GameEntry> dedupeGames() {
        LinkedHashMap<String, GameEntry> byId = new LinkedHashMap<>();
        for (GameEntry gameEntry : (ArrayList<GameEntry>) items) {
            GameEntry kept = byId.get(gameEntry.displayId());
            if (kept != null && !gameEntry.hidden && (kept.hidden || gameEntry.discNumber >= kept.discNumber)) {
                continue;
            }
            byId.put(gameEntry.displayId(), gameEntry);
        }
        return new ArrayList<>(byId.values());
    }

    public void removeGames(List<GameEntry> games) {
        HashSet<String> paths = new HashSet<>(((SharedPreferences) store).getStringSet("auto_scan_excluded", Collections.emptySet()));
        // The folder migration runs before the entries are removed, so the folders of the games
        // being removed are still registered.
        syncGameFolders();
        for (GameEntry gameEntry : games) {
            // Removed paths join "auto_scan_excluded", which addGames consults during auto-scans,
            // so an auto-scan does not add them back.
            paths.add(gameEntry.path);
        }
        ((ArrayList<GameEntry>) this.items).removeAll(games);
        saveGames(null, paths);
    }

    /**
     * Points gameEntry at path with format. Other entries whose
     * normalized path equals path pass their larger lastPlayed and "preferred" flag on before
     * PeerFilter's matches are removed.
     */
    public void updateGame(GameEntry gameEntry, String path, String format, int[] metadata, long stamp) {
        ArrayList<GameEntry> entries = (ArrayList<GameEntry>) this.items;
        for (GameEntry next : entries) {
            if (next != gameEntry && normalizeKey(next.path).equals(normalizeKey(path))) {
                gameEntry.lastPlayed = Math.max(gameEntry.lastPlayed, next.lastPlayed);
                gameEntry.hidden |= next.hidden;
            }
        }
        entries.removeIf(new PeerFilter(gameEntry, path));
        gameEntry.path = path;
        gameEntry.format = format;
        // Fewer than six values leaves the title data unchanged and marks the metadata as not
        // cached so it is reloaded.
        if (metadata != null && metadata.length >= 6) {
            updateTitleInfo(gameEntry, metadata, stamp);
        } else {
            gameEntry.loaded = false;
        }
        saveGames(null, null);
    }

    /**
     * Rewrites the whole library into the "games" preference with the keys the kind 3 constructor
     * reads. A null pins or excluded argument leaves that stored set unchanged. apply() writes
     * asynchronously, so nothing here reports a failed save.
     */
    public void saveGames(HashSet<String> pins, HashSet<String> excluded) {
        JSONArray array = new JSONArray();
        SharedPreferences prefs = (SharedPreferences) this.store;
        try {
            for (GameEntry gameEntry : (ArrayList<GameEntry>) this.items) {
                // The per-entry "played_<uuid>" value is folded into lastPlayed first, so the saved
                // "played" field never lags behind it.
                gameEntry.lastPlayed = Math.max(gameEntry.lastPlayed, prefs.getLong("played_" + gameEntry.uuid, 0L));
                JSONObject record = new JSONObject();
                record.put("id", gameEntry.uuid);
                record.put("name", gameEntry.name);
                record.put("path", gameEntry.path);
                record.put("format", gameEntry.format);
                record.put("played", gameEntry.lastPlayed);
                record.put("title_id", gameEntry.titleId);
                record.put("version", gameEntry.version);
                record.put("disc", gameEntry.discNumber);
                record.put("media_id", gameEntry.mediaId);
                record.put("base_version", gameEntry.baseVersion);
                record.put("disc_count", gameEntry.discTotal);
                record.put("metadata_cached", gameEntry.loaded);
                record.put("compatibility", gameEntry.compatibility);
                record.put("metadata_stamp", gameEntry.timestamp);
                record.put("preferred", gameEntry.hidden);
                record.put("launch_module", gameEntry.launchModule);
                array.put(record);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor editor = prefs.edit().putString("games", array.toString());
        if (pins != null) {
            editor.putStringSet("metro_pins", pins);
        }
        if (excluded != null) {
            editor.putStringSet("auto_scan_excluded", excluded);
        }
        editor.apply();
    }

    /**
     * Returns the enabled game folders: all registered folders minus "game_folders_disabled". On
     * first use, guarded by "sources_v1", it registers the parent folder of every file-path entry
     * already in the library. Both steps hold CredentialStore.lock so concurrent callers see a
     * consistent set.
     */
    public HashSet<String> syncGameFolders() {
        CredentialStore credentials = (CredentialStore) this.root;
        ArrayList<GameEntry> entries = (ArrayList<GameEntry>) this.items;
        synchronized (CredentialStore.lock) {
            if (!credentials.prefs.getBoolean("sources_v1", false)) {
                // one-time migration: register the folders of games already in the library
                HashSet<String> folders = credentials.getStringSetCopy("game_folders");
                for (GameEntry gameEntry : entries) {
                    if (gameEntry.path.startsWith("content://")) {
                        continue;
                    }
                    File parent = new File(gameEntry.path).getParentFile();
                    // Content URIs are skipped, and a parent is added only when PathMatchPredicate
                    // matches none of the existing folders.
                    if (parent != null && parent.isAbsolute() && folders.stream().noneMatch(new PathMatchPredicate(parent, 1))) {
                        folders.add(CredentialStore.normalizePath(parent.getPath()));
                    }
                }
                credentials.prefs.edit().putStringSet("game_folders", folders).putBoolean("sources_v1", true).apply();
            }
        }
        HashSet<String> enabled;
        synchronized (CredentialStore.lock) {
            enabled = credentials.getGameFolders();
            enabled.removeAll(credentials.getStringSetCopy("game_folders_disabled"));
        }
        return enabled;
    }

    /**
     * Serializes each entry as a positional array in a fixed order: uuid, name, path, format,
     * titleId, mediaId, version, baseVersion, discNumber, discTotal, hidden, loaded, timestamp,
     * compatibility, lastPlayed, launchModule. Readers must use the same positions, which differ from
     * saveGames' keyed form.
     */
    public String serializeGames() {
        JSONArray array = new JSONArray();
        for (GameEntry gameEntry : (ArrayList<GameEntry>) this.items) {
            array.put(new JSONArray().put(gameEntry.uuid).put(gameEntry.name).put(gameEntry.path).put(gameEntry.format).put(gameEntry.titleId).put(gameEntry.mediaId).put(gameEntry.version).put(gameEntry.baseVersion).put(gameEntry.discNumber).put(gameEntry.discTotal).put(gameEntry.hidden).put(gameEntry.loaded).put(gameEntry.timestamp).put(gameEntry.compatibility).put(gameEntry.lastPlayed).put(gameEntry.launchModule));
        }
        return array.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure leaves the cast unchecked at runtime, so the original checked exception
        // propagates unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
