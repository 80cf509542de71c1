/*
 * Deletes one Content storage entry (a link, an extracted directory or a package file, plus any
 * separate header file) so that a crash at any step can be resumed. snapshotEntry and buildEntry
 * describe an entry with metadata and tree fingerprints. prepareDelete re-verifies those
 * fingerprints, creates a uniquely named work directory beside the entries and writes a journal in
 * the no-backup directory. recoverPendingDelete moves the entry into that work directory, marks
 * the journal as cleaning, deletes the work directory and finally the journal, so a rerun picks up
 * after whichever step completed. The constructor collects canonical game paths from shared
 * preferences so that no deletion can overlap a catalogued game.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// Stages and finishes Content storage deletion through a journal file.
public final class ContentDeleter {
    /**
     * Only its context is read, to locate the Content storage directory in rootDirectory.
     */
    public final TitleContext storageRoot;
    public final NoticeCatalogLoader mutex;
    public final NoticeCatalogLoader nativeGate;
    /**
     * Canonical no-backup files directory; the journal is kept here, outside the storage root it
     * describes.
     */
    public final File noBackupDir;
    /**
     * Canonical Path of every catalog game whose path resolved; overlapsRoot refuses any entry
     * that equals, contains or lies inside one of them. Every element added is a Path.
     */
    public final ArrayList allowedRoots;
    /**
     * True when the catalog could not be read completely; then only links may be staged, because
     * an unresolved game path could lie inside the storage root.
     */
    public final boolean hasInvalidRoot;

    /**
     * The journal is replaced through the temp sibling below, so readers never see a half-written
     * file.
     */
    private static final String JOURNAL_FILE = "content-storage-delete.json";
    private static final String JOURNAL_TEMP_FILE = "content-storage-delete.json.new";
    /**
     * isValidName rejects every name starting with ".x360-", so a work directory is never mistaken
     * for a catalog entry.
     */
    private static final String WORK_PREFIX = ".x360-storage-delete-";
    /**
     * Lowercase UUID form produced by UUID.randomUUID().toString(); recovery requires it, so a
     * journal cannot steer the work path elsewhere with text such as "../".
     */
    private static final String NONCE_PATTERN =
            "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}";
    /**
     * Caps both a single directory listing and the total number of entries visited by one hashTree
     * call.
     */
    private static final int MAX_ENTRIES = 200000;
    /**
     * The staged entry itself is depth 0 in hashTree.
     */
    private static final int MAX_DEPTH = 64;
    /**
     * Compared with the character length of the stored catalog JSON, not its byte size: 4,194,304
     * characters.
     */
    private static final int MAX_GAMES = 4 * 1024 * 1024;
    /**
     * 32 × 1024 = 32,768 bytes, checked before and while reading the journal.
     */
    private static final int MAX_JOURNAL_BYTES = 32 * 1024;

    public ContentDeleter(Context context) throws IOException {
        final Context applicationContext = context.getApplicationContext();
        storageRoot = new TitleContext(applicationContext, 2);
        noBackupDir = applicationContext.getNoBackupFilesDir().getCanonicalFile();
        nativeGate = new NoticeCatalogLoader(4);
        allowedRoots = new ArrayList();
        mutex = new NoticeCatalogLoader(5);
        // Starts true, so any exit through the outer catch marks the catalog incomplete.
        boolean invalid = true;
        try {
            final SharedPreferences prefs =
                    applicationContext.getSharedPreferences("android_library", Context.MODE_PRIVATE);
            // A missing key yields "[]", an empty catalog with no roots that still counts as
            // complete.
            final String json = prefs.getString("games", "[]");
            if (json == null || json.length() > MAX_GAMES) throw invalidStateError();
            JSONTokener tokener = new JSONTokener(json);
            final Object root = tokener.nextValue();
            // nextClean returns '\0' only at the end of input, so trailing text such as "[] x" is
            // rejected.
            if (!(root instanceof JSONArray) || tokener.nextClean() != '\0') {
                throw invalidStateError();
            }
            final JSONArray games = (JSONArray) root;
            boolean anyFailed = false;
            for (int i = 0; i < games.length(); i++) {
                // A non-object element or a missing "path" throws JSONException to the outer
                // catch, which invalidates the whole catalog rather than only this game.
                String path = games.getJSONObject(i).getString("path");
                // An empty path is thrown outside the inner try and also invalidates the whole
                // catalog.
                if (path.isEmpty()) throw invalidStateError();
                try {
                    // A content URI is mapped to a File; if that mapping fails, only this game is
                    // counted as unresolved.
                    File file = path.startsWith("content://")
                            ? EmulatorUtils.resolveContentFile(applicationContext, Uri.parse(path))
                            : new File(path);
                    // This throw is caught by the inner catch, so a relative path marks
                    // anyAfailed-style failure for this game only through anyFailed.
                    if (!file.isAbsolute()) throw invalidStateError();
                    // The canonical form resolves links and ".." before the component-wise prefix
                    // checks in overlapsRoot.
                    allowedRoots.add(file.getCanonicalFile().toPath());
                } catch (Exception e) {
                    anyFailed = true; // This game might be inside the storage root.
                }
            }
            invalid = anyFailed;
        } catch (Exception e) {
            // Without a complete catalog, overlap cannot be ruled out.
        }
        hasInvalidRoot = invalid;
    }

    /**
     * Finishes a journaled deletion: a prepared entry is first moved into its work
     * directory, then the work directory and the journal are removed.
     */
    public final void recoverPendingDelete() {
        try {
            // Fetching the path may create the no-backup directory and refuses links along it.
            final Path journal = deleteJournalPath();
            // With no journal there is nothing pending, which is the usual case.
            if (!existsNoFollow(journal)) return;
            final JSONObject record;
            final Path resource;
            final Path work;
            final Path payload;
            final String sourceIdentity;
            final boolean isLink;
            final String headerDigest;
            final Path header;
            final boolean restore;
            try {
                // readJsonObject enforces the size limit, a single JSON object and schema 2.
                record = readJsonObject(journal);
                final Path root = rootDirectory();
                // The root identity hashes the path with its file key, so a storage root replaced
                // since staging no longer matches and recovery stops.
                if (!fileIdentity(root).equals(record.getString("root"))) throw mismatchError();
                final String relative = record.getString("relative");
                final String nonce = record.getString("nonce");
                if (!nonce.matches(NONCE_PATTERN)) throw invalidStateError();
                // The relative path is validated again here, because the journal is read back from
                // disk.
                resource = resolveEntryPath(root, relative);
                work = root.resolve(WORK_PREFIX + nonce);
                rejectSymlinks(work);
                payload = work.resolve("payload");

                // "prepared" means the moves may not be finished; "cleaning" means only deletion
                // remains.
                final String phase = record.getString("phase");
                if (!phase.equals("prepared") && !phase.equals("cleaning")) {
                    throw invalidStateError();
                }
                sourceIdentity = record.getString("fingerprint");
                final String headerRelative = record.getString("header");
                headerDigest = record.getString("headerFingerprint");
                final Object extra = record.get("link");
                // Must be a real JSON boolean; a string such as "true" is refused.
                if (!(extra instanceof Boolean)) throw invalidStateError();
                isLink = (Boolean) extra;
                // A link never has a header file, matching buildEntry.
                if (isLink && !headerRelative.isEmpty()) throw invalidStateError();
                if (!sourceIdentity.matches("[a-f0-9]{64}")
                        || !record.getString("workIdentity").matches("[a-f0-9]{64}")) {
                    throw invalidStateError();
                }
                // The recorded header must equal the path headerPath derives from the entry, so
                // the journal cannot name an arbitrary file.
                if (!headerRelative.isEmpty()) {
                    header = headerPath(root, relative);
                    if (!root.relativize(header).toString().replace(File.separatorChar, '/')
                            .equals(headerRelative)
                            || !headerDigest.matches("[a-f0-9]{64}")) {
                        throw invalidStateError();
                    }
                    rejectSymlinks(header);
                } else {
                    if (!headerDigest.isEmpty()) throw invalidStateError();
                    header = null;
                }
                // Work identity is checked only while the directory exists; an absent work
                // directory blocks the prepared phase below but lets cleaning finish.
                if (existsNoFollow(work)
                        && !fileIdentity(work).equals(record.getString("workIdentity"))) {
                    throw mismatchError();
                }
                restore = phase.equals("prepared");
            } catch (IOException e) {
                // I/O errors keep their own type; JSON and format errors all become the
                // invalid-state error.
                throw e;
            } catch (Exception e) {
                throw invalidStateError();
            }

            try {
                if (restore) {
                    // The entry is either still in place or already moved into the work directory.
                    final Path reunion = existsNoFollow(resource) ? resource : payload;
                    // The entry must still be the same kind, link or not, that was recorded.
                    if (existsNoFollow(reunion)
                            && Files.isSymbolicLink(reunion) != isLink) {
                        throw mismatchError();
                    }
                    // Checked against the catalog as loaded now: the work directory must exist,
                    // the entry must not overlap a game, and with an incomplete catalog only a
                    // link may proceed.
                    if (!existsNoFollow(work) || overlapsRoot(resource)
                            || hasInvalidRoot && !isLink) throw mismatchError();
                    // Moves the entry into the payload, or only verifies it if an earlier run
                    // already moved it.
                    restorePart(sourceIdentity, resource, payload);
                    if (header != null) restorePart(headerDigest, header, work.resolve("header"));
                    // The phase is persisted only after both parts sit in the work directory; a
                    // crash before this leaves "prepared", and the next run repeats the moves,
                    // which are safe to repeat.
                    record.put("phase", "cleaning");
                    writeJsonAtomically(journal, record);
                }
                // Removes the payload and header together; an absent work directory is ignored.
                deleteRecursively(work);
                // The journal goes last, so a crash during deletion is retried on the next run.
                Files.delete(journal);
                syncDirectory(journal.getParent());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw invalidStateError();
            }
        } catch (IOException error) {
            // Rethrows the IOException unchanged even though this method declares no checked
            // exceptions.
            throw sneakyThrow(error);
        }
    }

    // --- phase 0: prepare ---

    public static void prepareDelete(Context context, ContentEntry key) throws IOException {
        // A fresh deleter, so the catalog roots and hasInvalidRoot reflect the current
        // preferences.
        final ContentDeleter deleter = new ContentDeleter(context);
        if (!key.pinned || !key.isCopy) throw invalidStateError();
        final Path root = deleter.rootDirectory();
        // Confirms the root identity and that the rebuilt entry still matches the key.
        deleter.verifyEntry(root, key);
        // Recompute before staging so a changed entry is refused.
        final String sourceIdentity = computeTreeFingerprint(resolveEntryPath(root,
                key.body), true).digestHex;
        // key.copyHeader is the full-content fingerprint captured by snapshotEntry.
        if (!sourceIdentity.equals(key.copyHeader)) {
            throw mismatchError();
        }
        final String headerRelative = key.footer;
        final String headerDigest = key.copyBody;
        // An entry with no header records empty strings, and the header check is skipped.
        if (!headerRelative.isEmpty() && !computeTreeFingerprint(
                root.resolve(headerRelative), true).digestHex.equals(headerDigest)) {
            throw mismatchError();
        }
        deleter.verifyEntry(root, key); // The tree deep scan is long; re-check after it.
        // An unfinished earlier deletion blocks a new one.
        final Path journal = deleter.deleteJournalPath();
        if (existsNoFollow(journal)) throw new UiIoException(2131558510);

        // A fresh random nonce gives a new work directory; createDirectory fails if the path
        // already exists.
        final String nonce = UUID.randomUUID().toString();
        final Path work = root.resolve(WORK_PREFIX + nonce);
        Files.createDirectory(work);
        try {
            // key.header has just been confirmed equal to the root identity; workIdentity is read
            // after creating the directory, so recovery can recognise that same directory.
            writeJsonAtomically(journal, new JSONObject()
                    .put("schema", 2)
                    .put("root", key.header)
                    .put("relative", key.body)
                    .put("link", key.isLink)
                    .put("fingerprint", key.copyHeader)
                    .put("header", headerRelative)
                    .put("headerFingerprint", headerDigest)
                    .put("nonce", nonce)
                    .put("workIdentity", fileIdentity(work))
                    .put("phase", "prepared"));
            // The deletion itself runs at once through the same recovery path a later restart
            // would use.
            deleter.recoverPendingDelete();
        } catch (Exception error) {
            // Once persisted, the pending entry is owned by the journal.
            try {
                // Removes the work directory only when no journal was ever persisted; otherwise
                // recovery owns it.
                if (!existsNoFollow(journal)) Files.deleteIfExists(work);
            } catch (IOException cleanupFailed) {
                // This error belongs only to the work directory.
            }
            // A remaining journal means the deletion is still pending and will be resumed, so a
            // distinct error is raised.
            if (existsNoFollow(journal)) {
                throw new UiIoException(2131558513);
            }
            if (error instanceof IOException) throw (IOException) error;
            throw invalidStateError();
        }
    }

    public static ContentEntry snapshotEntry(Context context, ContentEntry key) throws IOException {
        final ContentDeleter deleter = new ContentDeleter(context);
        // Unlike prepareDelete, isCopy is not required here.
        if (!key.pinned) throw invalidStateError();
        final Path root = deleter.rootDirectory();
        final ContentEntry verified = deleter.verifyEntry(root, key);
        // This is only a preliminary capture. Phase 0 recomputes it before staging.
        final String copyHeader = computeTreeFingerprint(resolveEntryPath(root,
                verified.body), true).digestHex;
        // An empty footer means no header file, so the header fingerprint stays empty.
        final String copyBody = verified.footer.isEmpty() ? "" : computeTreeFingerprint(
                root.resolve(verified.footer), true).digestHex;
        // Verified again after the long content scans; the two full fingerprints are what
        // prepareDelete later compares as copyHeader and copyBody.
        return new ContentEntry(deleter.verifyEntry(root, verified), copyHeader, copyBody);
    }

    // --- physical catalog identity ---

    /**
     * Reads the catalog entry's metadata, native header and quick fingerprints.
     */
    public final ContentEntry buildEntry(String owner, Path root, Path resource) throws IOException {
        // Uses forward slashes on every platform, matching the format resolveEntryPath expects.
        final String relative = root.relativize(resource).toString()
                .replace(File.separatorChar, '/');
        // resolveEntryPath guarantees exactly four segments, so parts[1] to parts[3] below exist.
        final Path checkedResource = resolveEntryPath(root, relative);
        final String[] parts = relative.split("/");
        // Parsed as long and then narrowed, so "FFFFFFFF" gives 4294967295 and then -1, where
        // Integer.parseInt would throw.
        final int contentType = (int) Long.parseLong(parts[2], 16);
        final int contentId = (int) Long.parseLong(parts[1], 16);
        // NOFOLLOW_LINKS makes the attributes describe a link itself, never its target.
        final BasicFileAttributes attr =
                Files.readAttributes(checkedResource, BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS);
        final boolean isLink = attr.isSymbolicLink();
        final boolean isDirectory = attr.isDirectory();
        final String markerSource = isLink ? "link" : isDirectory ? "extracted" : "package";
        // Only a link, directory or regular file outside every catalog root qualifies;
        // with an incomplete catalog only links do.
        boolean copyable = isLink || isDirectory || attr.isRegularFile();
        // &= can only clear the flag; each later rule can disqualify but never re-enable.
        copyable &= !overlapsRoot(checkedResource);
        copyable &= !hasInvalidRoot || isLink;

        String displayName = parts[3];
        String headerRelative = "";
        String headerFingerprint = "";
        if (!isLink) {
            // A directory is described by its separate header file; a package is its own header.
            Path header = isDirectory ? headerPath(root, relative) : checkedResource;
            String[] meta = null;
            try {
                // Any failure here, including a link on the header path, leaves meta null and
                // clears copyable.
                rejectSymlinks(header);
                if (Files.isRegularFile(header, LinkOption.NOFOLLOW_LINKS)) {
                    meta = AndroidTools.contentMetadataNative(header.toFile().getAbsolutePath(),
                            isDirectory);
                }
            } catch (Exception e) {
                // A malformed header contributes no display metadata.
            }
            // The native header must report the same type and id as the path segments, ignoring
            // case; on a mismatch the entry is still listed but cannot be copied.
            if (meta == null || meta.length < 3
                    || !meta[0].equalsIgnoreCase(parts[1])
                    || !meta[1].equalsIgnoreCase(parts[2])) {
                copyable = false;
            } else if (!meta[2].isEmpty()) {
                displayName = meta[2];
            }
            // The header fingerprint here is quick (metadata only); snapshotEntry adds the
            // full-content one.
            if (isDirectory && meta != null && copyable) {
                headerRelative = root.relativize(header).toString()
                        .replace(File.separatorChar, '/');
                headerFingerprint = computeTreeFingerprint(header, false).digestHex;
            }
        }
        // Quick fingerprint from metadata only, without file contents.
        final Sha256Hasher payload = computeTreeFingerprint(checkedResource, false);
        // byteCount sums all regular file sizes; checksum sums only files with a single hard link.
        return new ContentEntry(contentType, contentId, displayName, markerSource, copyable,
                payload.byteCount, isLink ? 0L : payload.checksum, owner, relative,
                payload.digestHex, headerRelative, headerFingerprint);
    }

    public final Path deleteJournalPath() throws IOException {
        // Normalized without resolving links; rejectSymlinks then checks every ancestor.
        final Path noBackup = noBackupDir.toPath().toAbsolutePath().normalize();
        rejectSymlinks(noBackup);
        Files.createDirectories(noBackup);
        final Path journal = noBackup.resolve(JOURNAL_FILE);
        // An existing link at the journal path is refused, so the journal is never written through
        // one.
        rejectSymlinks(journal);
        return journal;
    }

    public final boolean overlapsRoot(Path selected) {
        final Path path = selected.toAbsolutePath().normalize();
        for (Object candidate : allowedRoots) {
            Path root = (Path) candidate;
            // Path.startsWith compares whole components: with root /a/b, selecting /a or /a/b/c
            // overlaps, while /a/bc does not.
            if (path.equals(root) || path.startsWith(root) || root.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    public static void writeJsonAtomically(Path journal, JSONObject data)
            throws IOException {
        // The temp name is fixed and sits in the same directory, so the move below can be atomic.
        final Path temp = journal.resolveSibling(JOURNAL_TEMP_FILE);
        rejectSymlinks(temp);
        try {
            final byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
            try (FileChannel channel = FileChannel.open(temp,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)) {
                final ByteBuffer buffer = ByteBuffer.wrap(bytes);
                while (buffer.hasRemaining()) channel.write(buffer);
                // Flushed before the rename, so the renamed journal never has unwritten content.
                channel.force(true);
            }
            // Readers see either the old journal or the complete new one, never a mixture.
            Files.move(temp, journal, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            syncDirectory(journal.getParent());
        } finally {
            // After a successful move the temp file is already gone; after a failure this removes
            // a partial file.
            Files.deleteIfExists(temp);
        }
    }

    public static JSONObject readJsonObject(Path path) throws IOException, JSONException {
        // The size is checked up front and again while reading, in case the file grows between the
        // two.
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                || Files.size(path) > MAX_JOURNAL_BYTES) {
            throw invalidStateError();
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS)) {
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (out.size() + read > MAX_JOURNAL_BYTES) throw invalidStateError();
                out.write(buffer, 0, read);
            }
        }
        final JSONTokener tokener =
                new JSONTokener(new String(out.toByteArray(), StandardCharsets.UTF_8));
        final Object value = tokener.nextValue();
        // Trailing text after the object is rejected, as in the catalog check.
        if (value instanceof JSONObject && tokener.nextClean() == '\0') {
            final JSONObject object = (JSONObject) value;
            // Any other schema number is treated as invalid state.
            if (object.getInt("schema") == 2) {
                return object;
            }
        }
        throw invalidStateError();
    }

    // --- phase 2: remove ---

    public static void deleteRecursively(Path path) throws IOException {
        // A missing path returns quietly, so cleanup can be repeated after a partial delete.
        if (!existsNoFollow(path)) return;
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            // Children are deleted first, because a directory must be empty before Files.delete
            // succeeds.
            for (Path child : listEntries(path)) deleteRecursively(child);
        }
        // Links are deleted themselves, never followed.
        Files.delete(path);
    }

    /**
     * Moves a verified entry from {@code destination} into {@code source} inside the
     * work directory; an entry already moved there is only verified.
     */
    public static void restorePart(String fingerprint, Path destination, Path source)
            throws IOException {
        // restorePart accepts only a 64-character lowercase hex fingerprint.
        if (!fingerprint.matches("[a-f0-9]{64}")) throw invalidStateError();
        // The part was already moved; it must not also still exist at the original place, and its
        // content must still match.
        if (existsNoFollow(source)) {
            if (existsNoFollow(destination)
                    || !computeTreeFingerprint(source, true).digestHex
                    .equals(fingerprint)) {
                throw mismatchError();
            }
        } else if (existsNoFollow(destination)) {
            if (!computeTreeFingerprint(destination, true).digestHex
                    .equals(fingerprint)) {
                throw mismatchError();
            }
            // Fails instead of copying if the filesystem cannot rename atomically; both parent
            // directories are then synced so the rename persists.
            Files.move(destination, source, StandardCopyOption.ATOMIC_MOVE);
            syncDirectory(destination.getParent());
            syncDirectory(source.getParent());
        }
    }

    // --- foundations ---

    public final Path rootDirectory() {
        try {
            // Normalized, not canonicalized, so rejectSymlinks can still see and refuse a linked
            // ancestor.
            final Path root = EmulatorUtils.getNamedDirectory(storageRoot.context, "content").toPath()
                    .toAbsolutePath().normalize();
            rejectSymlinks(root);
            // A missing root is allowed; only a non-directory at that path is refused.
            if (existsNoFollow(root)
                    && !Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) {
                throw invalidStateError();
            }
            return root;
        } catch (IOException error) {
            throw sneakyThrow(error);
        } catch (Exception error) {
            // Unexpected runtime failures become the invalid-state error.
            throw sneakyThrow(invalidStateError());
        }
    }

    public final ContentEntry verifyEntry(Path root, ContentEntry key) throws IOException {
        // key.header must equal the current root identity; this catches a replaced storage root.
        if (!fileIdentity(root).equals(key.header)) {
            throw mismatchError();
        }
        // The entry is rebuilt from disk, so the returned ContentEntry carries current values rather
        // than the caller's.
        final ContentEntry current = buildEntry(key.header, root,
                resolveEntryPath(root, key.body));
        // Any difference in the pinned, source or extra values compared here counts as a mismatch.
        if (!current.pinned
                || !current.source.equals(key.source)
                || !current.extra.equals(key.extra)) {
            throw mismatchError();
        }
        return current;
    }

    public static Path resolveEntryPath(Path root, String relative) throws UiIoException {
        // The -1 limit keeps trailing empty segments, so "a/b/c/d/" splits into five parts and is
        // refused.
        final String[] parts = relative.split("/", -1);
        // Layout: sixteen zeros, a non-zero 8-digit hex segment, one of the two allowed type
        // segments, and a valid name.
        if (parts.length != 4 || !parts[0].equals("0000000000000000")
                || !parts[1].matches("[0-9A-Fa-f]{8}")
                || parts[1].equals("00000000")
                || !parts[2].equalsIgnoreCase("00000002") && !parts[2].equalsIgnoreCase("000B0000")
                || !isValidName(parts[3])) {
            throw invalidStateError();
        }
        // Normalizing and then requiring a path strictly below root catches any escape the segment
        // rules missed.
        final Path resolved = root.resolve(relative).normalize();
        if (!resolved.startsWith(root) || resolved.equals(root)) {
            throw invalidStateError();
        }
        // Only ancestors are checked, because the entry itself may legitimately be a link.
        rejectSymlinks(resolved.getParent());
        return resolved;
    }

    public static Path headerPath(Path root, String relative) {
        final String[] parts = relative.split("/");
        // "0000000000000000/4D5307E6/00000002/Game" maps to
        // root/0000000000000000/4D5307E6/Headers/00000002/Game.header.
        return root.resolve(parts[0]).resolve(parts[1]).resolve("Headers").resolve(parts[2])
                .resolve(parts[3] + ".header");
    }

    public static boolean isValidName(String name) {
        // (?s) lets "." match line breaks, so a control character anywhere in the name is
        // rejected, as are slashes, backslashes and DEL.
        return name != null && !name.isEmpty() && name.length() <= 255 && !name.equals(".")
                && !name.equals("..") && !name.startsWith(".x360-")
                && !name.matches("(?s).*[\\\\/\\x00-\\x1f\\x7f].*");
    }

    public static void rejectSymlinks(Path path) throws UiIoException {
        // Walks from the path itself up to the filesystem root, refusing a link at any level.
        for (Path current = path.toAbsolutePath().normalize(); current != null;
                current = current.getParent()) {
            if (Files.isSymbolicLink(current)) {
                throw invalidStateError();
            }
        }
    }

    public static ArrayList<Path> listEntries(Path path) throws IOException {
        final ArrayList<Path> list = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
            for (Path child : stream) {
                // Fails instead of truncating, so a huge directory is never partly hashed or
                // partly deleted.
                if (list.size() >= MAX_ENTRIES) {
                    throw invalidStateError();
                }
                list.add(child);
            }
        }
        // Sorting by name makes the hashing order, and so the digest, the same on every run.
        list.sort(Comparator.comparing(Path::toString));
        return list;
    }

    public static Sha256Hasher computeTreeFingerprint(Path path, boolean hashContents)
            throws IOException {
        final Sha256Hasher hasher = new Sha256Hasher(hashContents);
        // The top-level entry is hashed with an empty relative name, so the digest does not depend
        // on where the tree lives.
        hashTree(path, "", 0, hasher);
        // digestHex is set only after the whole walk succeeds.
        hasher.digestHex = toHex(hasher.digest.digest());
        return hasher;
    }

    /** Hashes names, identities, times, sizes and optionally contents of a tree. */
    public static void hashTree(Path path, String relative, int depth, Sha256Hasher hasher)
            throws IOException {
        // entryCount is shared across the whole walk, so the 200,000 limit applies to the tree as
        // a whole.
        if (++hasher.bufferOffset > MAX_ENTRIES || depth > MAX_DEPTH) {
            throw invalidStateError();
        }
        final BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
        final MessageDigest digest = hasher.digest;
        // Each field is length-prefixed, so adjacent values cannot run together ambiguously.
        updateLengthPrefixed(digest, relative);
        // String.valueOf gives "null" when the filesystem reports no file key.
        updateLengthPrefixed(digest, String.valueOf(attr.fileKey()));
        updateLengthPrefixed(digest, attr.lastModifiedTime().toString());
        updateLengthPrefixed(digest, Long.toString(attr.size()));
        if (attr.isSymbolicLink()) {
            // Only the entry itself may be a link.
            if (depth != 0) {
                throw invalidStateError();
            }
            updateLengthPrefixed(digest, "link");
            updateLengthPrefixed(digest, Files.readSymbolicLink(path).toString());
            return;
        }
        if (attr.isDirectory()) {
            updateLengthPrefixed(digest, "directory");
            for (Path child : listEntries(path)) {
                // A child of the top-level entry is hashed as "/name", a grandchild as
                // "/name/sub".
                hashTree(child, relative + "/" + child.getFileName(), depth + 1, hasher);
            }
            return;
        }
        // FIFOs, sockets and device files make the whole tree invalid.
        if (!attr.isRegularFile()) {
            throw invalidStateError();
        }
        updateLengthPrefixed(digest, "file");
        if (hasher.strict) {
            final byte[] buffer = new byte[65536];
            long total = 0L;
            try (InputStream in = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked on every chunk, so a long hash of a large file can be cancelled.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    // Written as a subtraction so it cannot overflow; it fails once the bytes read
                    // would exceed the size recorded before reading.
                    if (total > attr.size() - read) {
                        throw mismatchError();
                    }
                    total += read;
                    digest.update(buffer, 0, read);
                }
            }
            // The file must not have changed while it was read.
            final BasicFileAttributes after = Files.readAttributes(path,
                    BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            // The length read and a second stat must agree with the first stat, or the file
            // changed during hashing.
            if (total != attr.size() || !after.isRegularFile() || after.size() != attr.size()
                    || !Objects.equals(attr.fileKey(), after.fileKey())
                    || !attr.lastModifiedTime().equals(after.lastModifiedTime())) {
                throw mismatchError();
            }
        }
        try {
            // Only regular files reach this point, so directories and links add nothing; a long
            // overflow becomes invalid state.
            hasher.byteCount = Math.addExact(hasher.byteCount, attr.size());
            long links = 1L;
            try {
                // Only on filesystems that support the unix attribute view; elsewhere the count
                // stays at 1.
                links = ((Number) Files.getAttribute(path, "unix:nlink",
                        LinkOption.NOFOLLOW_LINKS)).longValue();
            } catch (UnsupportedOperationException | IllegalArgumentException e) {
                // Without a link count the file is treated as unshared.
            }
            // Hard-linked files free no space when deleted.
            if (links == 1L) {
                hasher.checksum = Math.addExact(hasher.checksum, attr.size());
            }
        } catch (ArithmeticException e) {
            throw invalidStateError();
        }
    }

    public static void updateLengthPrefixed(MessageDigest digest, String text) {
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // ByteBuffer is big-endian by default: "ab","c" hashes 00000002 'a' 'b' 00000001 'c',
        // which differs from "a","bc".
        digest.update(ByteBuffer.allocate(4).putInt(bytes.length).array());
        digest.update(bytes);
    }

    public static String fileIdentity(Path path) throws IOException {
        if (!existsNoFollow(path)) {
            // An absent path still gets a stable identity, distinct from any existing directory at
            // that path.
            return sha256Hex(path + "\nabsent");
        }
        final BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
        // Without a file key, a replaced directory could not be told apart from the original.
        if (attr.fileKey() == null) {
            throw invalidStateError();
        }
        return sha256Hex(path + "\n" + attr.fileKey());
    }

    public static String sha256Hex(String text) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    public static String toHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // The mask turns a signed byte such as -1 into 255, so it prints "ff"; 32 digest bytes
            // give the 64 characters the checks expect.
            builder.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return builder.toString();
    }

    // Directory sync is best effort.
    public static void syncDirectory(Path path) {
        // Forcing a directory channel persists renames and deletions in it where the filesystem
        // supports this.
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            channel.force(true);
        } catch (IOException | UnsupportedOperationException e) {
            // Not every file system can sync a directory.
        }
    }

    public static boolean existsNoFollow(Path path) {
        // A dangling link counts as existing, because the link itself is present.
        return Files.exists(path, LinkOption.NOFOLLOW_LINKS);
    }

    /**
     * Returned rather than thrown, so callers write "throw mismatchError()" and the compiler sees
     * the exit.
     */
    public static UiIoException mismatchError() {
        return new UiIoException(2131558511);
    }

    public static UiIoException invalidStateError() {
        return new UiIoException(2131558512);
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so a checked exception passes
        // without a throws clause; the RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
