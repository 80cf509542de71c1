/*
 * File and text helpers shared by the library, backups, settings and metadata code: game-file
 * format detection, safe names and paths (no traversal, no symlinks), hashing and hex, backup zip
 * archives (writeArchive, openArchive), the
 * settings write transaction with its rollback journal, and small text helpers (TOML quoting,
 * titles for matching, index letters, GPD strings and times).
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ArchiveUtils {
    /** Guards files that several features write (sessions, journals). */
    public static final Object lock = new Object();

    private ArchiveUtils() {
    }

    /** The game format a file name's extension names ("ISO", "ZAR", "XEX", "ELF"), or null. */
    public static String getFormatFromExtension(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        switch (dot < 0 ? "" : lower.substring(dot + 1)) {
            case "iso":
                return "ISO";
            case "zar":
                return "ZAR";
            case "xex":
                return "XEX";
            case "elf":
                return "ELF";
            default:
                return null;
        }
    }

    /**
     * The format found from the content: an XEX header, an STFS package (LIVE, PIRS, CON), or an
     * Xbox disc image (the XDVDFS descriptor at one of the usual partition offsets); null otherwise.
     */
    public static String detectContainerType(InputStream stream) throws IOException {
        byte[] head = new byte[4];
        if (readFully(stream, head) < 4) {
            return null;
        }
        String magic = new String(head, StandardCharsets.ISO_8859_1);
        if (magic.equals("XEX2") || magic.equals("XEX1")) {
            return "XEX";
        }
        if (magic.equals("LIVE") || magic.equals("PIRS") || magic.equals("CON ")) {
            return "STFS";
        }
        if (magic.startsWith("\u007fELF")) {
            return "ELF";
        }
        byte[] descriptor = "MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.ISO_8859_1);
        long position = 4;
        for (long offset : new long[]{0x10000L, 0x2090000L, 0xFDA0000L, 0x18310000L}) {
            long skip = offset - position;
            if (skip < 0) {
                continue;
            }
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    if (stream.read() < 0) {
                        return null;
                    }
                    skipped = 1;
                }
                skip -= skipped;
            }
            byte[] found = new byte[descriptor.length];
            int read = readFully(stream, found);
            position = offset + read;
            if (read < found.length) {
                return null;
            }
            if (java.util.Arrays.equals(found, descriptor)) {
                return "ISO";
            }
        }
        return null;
    }

    private static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = stream.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    /** A plain file name: not empty, not "." or "..", no separators or control characters. */
    public static boolean isSafeName(String name) {
        return name != null && !name.isEmpty() && name.length() <= 255 && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.matches("(?s).*[\\x00-\\x1f\\x7f].*");
    }

    public static boolean isValidFileName(String name) {
        return isSafeName(name);
    }

    public static void requireSafeName(String name) throws IOException {
        if (!isSafeName(name)) {
            throw new IOException("Unsafe file name");
        }
    }

    /** A relative path whose every segment is a safe name. */
    public static boolean isSafeRelativePath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("/")) {
            return false;
        }
        for (String segment : path.split("/", -1)) {
            if (!isSafeName(segment)) {
                return false;
            }
        }
        return true;
    }

    /** Throws when the path or any of its parents is a symbolic link. */
    public static void checkNoSymlinks(Path path) throws IOException {
        for (Path current = path; current != null; current = current.getParent()) {
            if (Files.isSymbolicLink(current)) {
                throw new IOException("Invalid profile data");
            }
        }
    }

    /** Deletes the file or directory tree without following links; a missing file is fine. */
    public static void deleteSafely(Path path) throws IOException {
        ContentDeleter.deleteRecursively(path);
    }

    public static void throwIfCancelled(AtomicBoolean cancelled) throws InterruptedIOException {
        if (cancelled != null && cancelled.get()) {
            throw new InterruptedIOException("Cancelled");
        }
    }

    /**
     * Writes a backup zip of source (a directory tree or one file) to output: the payload under
     * payload/data/ (source itself is payload/data), then manifest.json with the labels (kind,
     * profileId, titleId, name, path) and every entry's path, size and SHA-256. Links, and files
     * that are neither regular nor directories, are refused. Progress goes to progress every
     * chunk (throttled there); the output stream is finished but left open for the caller to sync.
     */
    public static void writeArchive(File source, java.io.OutputStream output, MetadataController labels,
            NoOpListener listener, AtomicBoolean cancelled, BackupWorker progress) throws IOException {
        java.util.ArrayList<Path> paths = new java.util.ArrayList<>();
        long total = 0;
        try (java.util.stream.Stream<Path> walk = Files.walk(source.toPath())) {
            for (Path path : (Iterable<Path>) walk.sorted()::iterator) {
                if (Files.isSymbolicLink(path) || !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)
                        && !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                    throw new CatalogException("unsafe_path");
                }
                if (paths.size() >= ARCHIVE_MAX_ENTRIES) {
                    throw new CatalogException("too_large");
                }
                paths.add(path);
                total += Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) ? 0 : Files.size(path);
                if (total > ARCHIVE_MAX_BYTES) {
                    throw new CatalogException("too_large");
                }
            }
        }
        org.json.JSONArray entries = new org.json.JSONArray();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(output);
        byte[] buffer = new byte[65536];
        long done = 0;
        try {
            for (Path path : paths) {
                String relative = source.toPath().relativize(path).toString().replace(File.separatorChar, '/');
                String name = relative.isEmpty() ? "payload/data" : "payload/data/" + relative;
                boolean directory = Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(directory ? name + "/" : name);
                entry.setTime(Files.getLastModifiedTime(path, LinkOption.NOFOLLOW_LINKS).toMillis());
                zip.putNextEntry(entry);
                org.json.JSONObject record = new org.json.JSONObject().put("path", relative);
                if (directory) {
                    record.put("directory", true);
                } else {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    long size = 0;
                    try (InputStream in = Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS)) {
                        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                            throwIfCancelled(cancelled);
                            zip.write(buffer, 0, read);
                            digest.update(buffer, 0, read);
                            size += read;
                            done += read;
                            progress.onProgress(done, total);
                        }
                    }
                    record.put("size", size).put("sha256", bytesToHexSized(digest.digest()));
                }
                zip.closeEntry();
                entries.put(record);
            }
            org.json.JSONObject manifest = new org.json.JSONObject().put("format", ARCHIVE_FORMAT).put("version", 2)
                    .put("labels", new org.json.JSONObject().put("kind", labels.owner).put("profileId", labels.support)
                            .put("titleId", labels.peer).put("name", labels.pending).put("path", labels.current))
                    .put("entries", entries);
            zip.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.finish();
            zip.flush();
        } catch (org.json.JSONException | NoSuchAlgorithmException e) {
            throw new CatalogException("io", e);
        }
    }

    /**
     * Opens a backup zip written by writeArchive (version 2, payload under payload/data/) or an
     * older flat one (version 1, payload under payload/): checks the manifest's labels, extracts
     * the payload into a new directory under workRoot, and checks every entry against the
     * manifest (no entry unlisted, missing, unsafe or with another size or SHA-256). The returned
     * ArchiveFile's file is that directory (deleted on close); its owner lists the entries.
     */
    public static ArchiveFile openArchive(File archive, File workRoot, NoOpListener listener, AtomicBoolean cancelled,
            BackupWorker progress) throws IOException {
        Path extractDir = Files.createTempDirectory(workRoot.toPath(), "import-");
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            java.util.zip.ZipEntry manifestEntry = zip.getEntry("manifest.json");
            if (manifestEntry == null || manifestEntry.getSize() > 1048576) {
                throw new CatalogException("invalid_archive");
            }
            org.json.JSONObject manifest;
            try (InputStream in = zip.getInputStream(manifestEntry)) {
                manifest = new org.json.JSONObject(new String(in.readNBytes(1048577), StandardCharsets.UTF_8));
            }
            int version = manifest.optInt("version");
            if (!ARCHIVE_FORMAT.equals(manifest.optString("format")) || version != 1 && version != 2) {
                throw new CatalogException("invalid_archive");
            }
            org.json.JSONObject labelJson = manifest.getJSONObject("labels");
            MetadataController labels = new MetadataController(labelJson.optString("kind"), labelJson.optString("profileId"),
                    labelJson.optString("titleId"), labelJson.optString("name"), labelJson.optString("path"), true);
            String prefix = version == 1 ? "payload" : "payload/data";
            org.json.JSONArray records = manifest.getJSONArray("entries");
            if (records.length() > ARCHIVE_MAX_ENTRIES) {
                throw new CatalogException("too_large");
            }
            java.util.HashMap<String, org.json.JSONObject> expected = new java.util.HashMap<>();
            long total = 0;
            for (int i = 0; i < records.length(); i++) {
                org.json.JSONObject record = records.getJSONObject(i);
                String path = record.getString("path");
                if (!path.isEmpty() && !isSafeRelativePath(path) || expected.put(path, record) != null) {
                    throw new CatalogException("unsafe_path");
                }
                long size = record.optLong("size");
                if (size < 0 || size > ARCHIVE_MAX_BYTES - total) {
                    throw new CatalogException("too_large");
                }
                total += size;
            }
            if (workRoot.getUsableSpace() < total) {
                throw new CatalogException("no_space");
            }
            java.util.ArrayList<String> names = new java.util.ArrayList<>();
            byte[] buffer = new byte[65536];
            long done = 0;
            for (java.util.Enumeration<? extends java.util.zip.ZipEntry> all = zip.entries(); all.hasMoreElements(); ) {
                java.util.zip.ZipEntry entry = all.nextElement();
                String name = entry.getName();
                if (name.equals("manifest.json")) {
                    continue;
                }
                String trimmed = entry.isDirectory() ? name.substring(0, name.length() - 1) : name;
                String relative = trimmed.equals(prefix) ? "" : trimmed.startsWith(prefix + "/") ? trimmed.substring(prefix.length() + 1) : null;
                org.json.JSONObject record = relative == null ? null : expected.remove(relative);
                if (record == null || record.optBoolean("directory") != entry.isDirectory()) {
                    throw new CatalogException("invalid_archive");
                }
                Path target = extractDir.resolve(trimmed);
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    long size = 0;
                    long limit = record.optLong("size");
                    try (InputStream in = zip.getInputStream(entry);
                         java.io.OutputStream out = Files.newOutputStream(target, java.nio.file.StandardOpenOption.CREATE_NEW)) {
                        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                            throwIfCancelled(cancelled);
                            if (read > limit - size) {
                                throw new CatalogException("hash_mismatch");
                            }
                            out.write(buffer, 0, read);
                            digest.update(buffer, 0, read);
                            size += read;
                            done += read;
                            progress.onProgress(done, total);
                        }
                    }
                    if (size != limit || !bytesToHexSized(digest.digest()).equals(record.optString("sha256"))) {
                        throw new CatalogException("hash_mismatch");
                    }
                }
                names.add(relative);
            }
            if (!expected.isEmpty()) {
                throw new CatalogException("invalid_archive");
            }
            return new ArchiveFile(extractDir.toFile(), new ArchiveListing(labels, names, true, version == 1, total));
        } catch (Exception e) {
            deleteSafely(extractDir);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new CatalogException("invalid_archive", e);
        }
    }

    /** The manifest format of backup archives, and the limits openArchive and writeArchive keep. */
    public static final String ARCHIVE_FORMAT = "x360-mobile-backup";
    public static final int ARCHIVE_MAX_ENTRIES = 100000;
    public static final long ARCHIVE_MAX_BYTES = 8L << 30;

    public static String bytesToHexSized(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return builder.toString();
    }

    /** The SHA-256 of the file's content, in lowercase hex. */
    public static String sha256Hex(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
        }
        return bytesToHexSized(digest.digest());
    }

    /**
     * The manifest (installed.json) of a driver package unpacked in dir: name (meta.json's, else
     * the upload's file name without extension), library (meta.json's libraryName beside it, else
     * a lone .so that no layer uses, "" for a layers-only package), layers (each Vulkan layer
     * manifest .json: name, library path in the package, sha256), nramv and minApi from meta.json,
     * and backendFamily "radv-xclipse" for a driver library named for Exynos/Xclipse.
     * ConfigException when the package holds neither a driver library nor a layer.
     */
    public static org.json.JSONObject buildDriverManifest(File dir, String uploadName)
            throws IOException, org.json.JSONException {
        java.util.ArrayList<File> libraries = new java.util.ArrayList<>();
        java.util.ArrayList<File> metas = new java.util.ArrayList<>();
        java.util.ArrayList<File> jsons = new java.util.ArrayList<>();
        try (java.util.stream.Stream<Path> walk = Files.walk(dir.toPath(), 8)) {
            walk.filter(new FilterPredicate(3)).forEach(new FileOrJoinConsumer(libraries, metas, jsons, 0));
        }
        if (metas.size() > 1) throw new ConfigException("More than one meta.json");
        org.json.JSONObject meta = metas.isEmpty() ? new org.json.JSONObject()
                : new org.json.JSONObject(new String(Files.readAllBytes(metas.get(0).toPath()), StandardCharsets.UTF_8));
        org.json.JSONArray layers = new org.json.JSONArray();
        java.util.HashSet<String> layerLibraries = new java.util.HashSet<>();
        for (File json : jsons) {
            org.json.JSONObject layer = new org.json.JSONObject(
                    new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).optJSONObject("layer");
            if (layer == null || layer.optString("name").isEmpty() || layer.optString("library_path").isEmpty()) continue;
            String library = packagePath(dir, new File(json.getParentFile(), layer.getString("library_path")));
            layerLibraries.add(library);
            layers.put(new org.json.JSONObject().put("name", layer.getString("name")).put("library", library)
                    .put("sha256", sha256Hex(new File(dir, library))));
        }
        String library = "";
        if (!meta.optString("libraryName").isEmpty()) {
            library = packagePath(dir, new File(metas.get(0).getParentFile(), meta.getString("libraryName")));
        } else {
            for (File candidate : libraries) {
                String path = packagePath(dir, candidate);
                if (layerLibraries.contains(path)) continue;
                if (!library.isEmpty()) throw new ConfigException("More than one driver library");
                library = path;
            }
        }
        if (library.isEmpty() && layers.length() == 0) throw new ConfigException("No driver library or layer");
        String name = meta.optString("name", uploadName == null ? "" : uploadName.replaceFirst("\\.[^.]*$", ""));
        org.json.JSONObject manifest = new org.json.JSONObject()
                .put("name", sanitizeAndTruncate(128, name.isEmpty() ? library : name))
                .put("library", library).put("layers", layers)
                .put("nramv", meta.optString("nramv")).put("minApi", meta.optInt("minApi"));
        if (!library.isEmpty() && new FilterPredicate(4).test(name + " " + library)) {
            manifest.put("backendFamily", "radv-xclipse");
        }
        return manifest;
    }

    /** A file's path inside the package directory, with '/' separators. */
    private static String packagePath(File dir, File file) throws IOException {
        Path base = dir.getCanonicalFile().toPath();
        Path path = file.getCanonicalFile().toPath();
        if (!path.startsWith(base) || path.equals(base)) throw new UiIoException(2131558611);
        return base.relativize(path).toString().replace(File.separatorChar, '/');
    }

    /**
     * The stored manifest of an installed package, checked against its directory before any field
     * is trusted: name, library and layers must have their types, and every layer library must
     * still have the SHA-256 recorded at install time (ConfigException otherwise).
     */
    public static org.json.JSONObject verifyDriverManifest(File dir, org.json.JSONObject installed)
            throws IOException, org.json.JSONException {
        org.json.JSONObject manifest = new org.json.JSONObject(installed.toString());
        manifest.getString("name");
        String library = manifest.getString("library");
        if (!library.isEmpty() && !new File(dir, library).isFile()) throw new ConfigException("Driver library missing");
        org.json.JSONArray layers = manifest.getJSONArray("layers");
        for (int i = 0; i < layers.length(); i++) {
            org.json.JSONObject layer = layers.getJSONObject(i);
            layer.getString("name");
            String sha256 = layer.getString("sha256");
            if (!sha256.equals(sha256Hex(DriverStore.resolveEntry(dir, layer.getString("library"))))) {
                throw new ConfigException("Layer library changed");
            }
        }
        return manifest;
    }

    /**
     * What a compatibility report tells of an installed driver package: its name and backend
     * family from the verified manifest, and the file name and SHA-256 of its driver library
     * ("" when the package only carries layers).
     */
    public static org.json.JSONObject readPackageInfo(File directory, org.json.JSONObject manifest)
            throws IOException, org.json.JSONException {
        String library = manifest.optString("library");
        return new org.json.JSONObject()
                .put("name", sanitizeAndTruncate(160, manifest.optString("name")))
                .put("backendFamily", sanitizeAndTruncate(64, manifest.optString("backendFamily")))
                .put("library", sanitizeAndTruncate(160, library))
                .put("librarySha256", library.isEmpty() ? "" : sha256Hex(new File(directory, library)));
    }

    /** A TOML basic string: quoted, with quotes, backslashes and control characters escaped. */
    public static String escapeQuoted(String value) {
        StringBuilder builder = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == 0x7f) {
                        builder.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.append('"').toString();
    }

    private static String stripMarks(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
    }

    /** A title reduced for matching: no accents, lowercase letters and digits only. */
    public static String normalizeTitle(String title) {
        return title == null ? "" : stripMarks(title).toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** The letter a name is listed under (accents dropped, uppercase), or "#" for anything else. */
    public static String indexLetter(String name) {
        String plain = name == null ? "" : stripMarks(name).trim();
        if (plain.isEmpty() || !Character.isLetter(plain.codePointAt(0))) {
            return "#";
        }
        return new String(Character.toChars(plain.codePointAt(0))).toUpperCase(Locale.ROOT);
    }

    /** The text without control characters. */
    public static String sanitizeText(String text) {
        return text == null ? "" : text.replaceAll("[\\p{Cc}\\p{Cf}&&[^\\n\\t]]", "").trim();
    }

    public static String sanitizeAndTruncate(int maxLength, String text) {
        String clean = sanitizeText(text).replace('\n', ' ').replace('\t', ' ');
        return clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
    }

    /** A Windows FILETIME (100 ns since 1601) as epoch milliseconds, or null for 0. */
    public static Long convertFileTime(long fileTime) {
        return fileTime == 0L ? null : fileTime / 10000L - 11644473600000L;
    }

    /** A NUL-terminated UTF-16BE string of the GPD entry at offset, at most maxBytes long. */
    public static String readGpdText(ByteBuffer buffer, int offset, int maxBytes) throws IOException {
        int end = offset;
        int limit = Math.min(buffer.limit(), offset + maxBytes);
        while (end + 1 < limit && (buffer.get(end) != 0 || buffer.get(end + 1) != 0)) {
            end += 2;
        }
        if (end + 1 >= limit) {
            throw new IOException("Invalid GPD text");
        }
        byte[] bytes = new byte[end - offset];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get(offset + i);
        }
        return new String(bytes, StandardCharsets.UTF_16BE);
    }

    /** Whether an HTTP answer says the client is rate limited. */
    /**
     * Checks that a content:// game document can still be opened for reading (the grant is kept
     * and the provider serves it); a lost grant or a missing document is a UiIoException.
     */
    public static void checkContentAccess(Context context, android.net.Uri uri, AtomicBoolean cancelled) throws IOException {
        SafFileScanner.checkNotCancelled(cancelled);
        try (android.os.ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                throw new UiIoException(R.string.game_missing);
            }
        } catch (SecurityException e) {
            throw new UiIoException(R.string.xenia_uri_permission_denied);
        } catch (java.io.FileNotFoundException | IllegalArgumentException e) {
            throw new UiIoException(R.string.game_missing);
        }
    }

    /**
     * The label of one value of a profile field: the string resource profile_<key>_<id> where
     * the app has one, else the text the native list gave.
     */
    public static String getLocalizedLabel(Context context, String key, String id, String text) {
        int res = context.getResources().getIdentifier("profile_" + key + "_" + id, "string", context.getPackageName());
        return res != 0 ? context.getString(res) : text;
    }

    /** Where the volume descriptor of a disc image's XDVDFS may start (plain, XGD2, XGD1, XGD3). */
    private static final long[] DISC_PARTITIONS = {0L, 0xFD90000L, 0x2080000L, 0x18300000L};

    /**
     * The launchable modules of a game, sorted: the .xex files of a disc image's root directory
     * (ISO), or the .xex files beside a plain executable (XEX, only the file itself for a
     * document). Other formats list none. path is a file path or a content:// URI.
     */
    public static String[] getLaunchers(Context context, String path, String format) throws IOException {
        java.util.TreeSet<String> names = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        boolean document = path.startsWith("content://");
        if ("XEX".equals(format)) {
            File[] siblings = document ? null : new File(path).getAbsoluteFile().getParentFile().listFiles();
            if (siblings == null) {
                names.add(document ? SafFileScanner.getDisplayName(context, android.net.Uri.parse(path)) : new File(path).getName());
            } else {
                for (File sibling : siblings) {
                    if (sibling.isFile() && sibling.getName().toLowerCase(Locale.ROOT).endsWith(".xex")) {
                        names.add(sibling.getName());
                    }
                }
            }
        } else if ("ISO".equals(format)) {
            try (android.os.ParcelFileDescriptor descriptor = document
                    ? context.getContentResolver().openFileDescriptor(android.net.Uri.parse(path), "r") : null;
                 java.nio.channels.FileChannel channel = document
                    ? new FileInputStream(Objects.requireNonNull(descriptor, path).getFileDescriptor()).getChannel()
                    : java.nio.channels.FileChannel.open(new File(path).toPath())) {
                listDiscModules(channel, names);
            } catch (SecurityException e) {
                throw new UiIoException(R.string.xenia_uri_permission_denied);
            }
        }
        return names.toArray(new String[0]);
    }

    /** Adds the .xex names of the root directory of the first XDVDFS volume found in the image. */
    private static void listDiscModules(java.nio.channels.FileChannel channel, java.util.Set<String> names) throws IOException {
        long size = channel.size();
        for (long partition : DISC_PARTITIONS) {
            ByteBuffer descriptor = ByteBuffer.allocate(28).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            if (partition + 0x10000 + 28 > size || channel.read(descriptor, partition + 0x10000) != 28
                    || !new String(descriptor.array(), 0, 20, StandardCharsets.US_ASCII).equals("MICROSOFT*XBOX*MEDIA")) {
                continue;
            }
            long rootSector = descriptor.getInt(20) & 0xFFFFFFFFL;
            int rootSize = descriptor.getInt(24);
            if (rootSize <= 0 || rootSize > (1 << 20)) {
                continue;
            }
            ByteBuffer dir = ByteBuffer.allocate(rootSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            long rootOffset = partition + rootSector * 2048;
            while (dir.hasRemaining() && channel.read(dir, rootOffset + dir.position()) > 0) {
            }
            if (dir.hasRemaining()) {
                continue;
            }
            // The directory is a binary tree of entries at 4-byte offsets: left, right, sector,
            // size, attributes, name length, name.
            java.util.ArrayDeque<Integer> pending = new java.util.ArrayDeque<>();
            java.util.HashSet<Integer> seen = new java.util.HashSet<>();
            pending.push(0);
            while (!pending.isEmpty() && seen.size() < 65536) {
                int offset = pending.pop() * 4;
                if (!seen.add(offset) || offset + 14 > rootSize) {
                    continue;
                }
                int left = dir.getShort(offset) & 0xFFFF;
                int right = dir.getShort(offset + 2) & 0xFFFF;
                int attributes = dir.get(offset + 12) & 0xFF;
                int length = dir.get(offset + 13) & 0xFF;
                if (offset + 14 + length > rootSize) {
                    continue;
                }
                String name = new String(dir.array(), offset + 14, length, StandardCharsets.ISO_8859_1);
                if ((attributes & 0x10) == 0 && name.toLowerCase(Locale.ROOT).endsWith(".xex")) {
                    names.add(name);
                }
                if (left != 0 && left != 0xFFFF) pending.push(left);
                if (right != 0 && right != 0xFFFF) pending.push(right);
            }
            return;
        }
    }

    /**
     * Refuses a launch module that the game does not hold (see getLaunchers); an empty module
     * means the default one and always passes.
     */
    public static void requireLayerOption(Context context, String path, String format, String module) throws IOException {
        if (module == null || module.isEmpty()) {
            return;
        }
        for (String name : getLaunchers(context, path, format)) {
            if (name.equalsIgnoreCase(module)) {
                return;
            }
        }
        throw new UiIoException(R.string.metadata_pack_has_no_xof);
    }

    /** Where content:// games are copied or extracted before a launch: one directory per staging. */
    public static File stagingRoot(Context context) {
        return new File(context.getCacheDir(), "saf-staging");
    }

    /**
     * What SafLaunchActivity needs to know of a picked game document: the local file behind it
     * when there is one; pinned when there is none but the provider serves a regular file the
     * core can open through the URI; a .zip document is an archive; its size and its parts (the
     * document itself).
     */
    public static FileEntry2 resolveSource(Context context, android.net.Uri uri, AtomicBoolean cancelled) throws IOException {
        if (!"content".equals(uri.getScheme())) {
            throw new UiIoException(R.string.saf_invalid_uri);
        }
        throwIfCancelled(cancelled);
        File file = null;
        try {
            file = EmulatorUtils.resolveContentFile(context, uri);
        } catch (IOException e) {
            // Not reachable as a file; the descriptor checks below decide.
        }
        long size;
        boolean regular;
        try (android.os.ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                throw new UiIoException(R.string.game_missing);
            }
            size = descriptor.getStatSize();
            regular = size >= 0 && android.system.OsConstants.S_ISREG(android.system.Os.fstat(descriptor.getFileDescriptor()).st_mode);
        } catch (SecurityException e) {
            throw new UiIoException(R.string.xenia_uri_permission_denied);
        } catch (android.system.ErrnoException e) {
            size = -1;
            regular = false;
        }
        throwIfCancelled(cancelled);
        String name = SafFileScanner.getDisplayName(context, uri);
        boolean archive = name.toLowerCase(Locale.ROOT).endsWith(".zip");
        if (size < 0) {
            try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{android.provider.OpenableColumns.SIZE}, null, null, null)) {
                size = cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
            }
        }
        return new FileEntry2(uri, archive ? null : file, !archive && file == null && regular, archive, size,
                java.util.Collections.singletonList(uri));
    }

    /**
     * Copies (or, for an archive, extracts) a source into a new staging directory and returns
     * it locked: the game file (default.xex or the first game file of an archive), the staging
     * directory as lockFile, and an exclusive lock on the game file. cancelState carries the
     * cancel flag, the provider CancellationSignal and, while copying, the open input stream;
     * progress gets the bytes read so far and the part's name.
     */
    public static FileLockHandle stagePlan(Context context, FileEntry2 entry, UpnpGateway cancelState,
                                           NetplayMessageSink progress) throws IOException {
        AtomicBoolean cancelled = (AtomicBoolean) cancelState.service;
        File dir = new File(stagingRoot(context), java.util.UUID.randomUUID().toString());
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        java.nio.channels.FileChannel channel = null;
        // Held while copying, so ApiClient.cleanupStaleSessions leaves the directory alone.
        File marker = new File(dir, ".staging");
        java.nio.channels.FileChannel staging = java.nio.channels.FileChannel.open(marker.toPath(),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE);
        try {
            staging.lock();
            if (dir.getUsableSpace() < entry.size) {
                throw new UiIoException(R.string.backup_error_no_space);
            }
            File game = null;
            long copied = 0;
            byte[] buffer = new byte[1 << 16];
            for (Object part : entry.parts) {
                android.net.Uri uri = (android.net.Uri) part;
                String name = SafFileScanner.getDisplayName(context, uri);
                requireSafeName(name);
                android.os.ParcelFileDescriptor descriptor;
                try {
                    descriptor = context.getContentResolver().openFileDescriptor(uri, "r",
                            (android.os.CancellationSignal) cancelState.controller);
                } catch (SecurityException e) {
                    throw new UiIoException(R.string.xenia_uri_permission_denied);
                } catch (android.os.OperationCanceledException e) {
                    throw new InterruptedIOException("Cancelled");
                }
                if (descriptor == null) {
                    throw new UiIoException(R.string.game_missing);
                }
                try (FileInputStream in = new android.os.ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                    cancelState.lastAction = in;
                    throwIfCancelled(cancelled);
                    if (entry.isArchive) {
                        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(in);
                        for (java.util.zip.ZipEntry item; (item = zip.getNextEntry()) != null; ) {
                            String path = item.getName();
                            if (!isSafeRelativePath(path.endsWith("/") ? path.substring(0, path.length() - 1) : path)) {
                                throw new UiIoException(R.string.game_missing);
                            }
                            File target = new File(dir, path);
                            if (item.isDirectory()) {
                                target.mkdirs();
                                continue;
                            }
                            target.getParentFile().mkdirs();
                            copied = copyStaged(zip, target, buffer, copied, cancelled, progress, name);
                            String lower = target.getName().toLowerCase(Locale.ROOT);
                            if (getFormatFromExtension(target.getName()) != null
                                    && (game == null || lower.equals("default.xex") && !game.getName().equalsIgnoreCase("default.xex"))) {
                                game = target;
                            }
                        }
                    } else {
                        File target = new File(dir, name);
                        copied = copyStaged(in, target, buffer, copied, cancelled, progress, name);
                        if (game == null) {
                            game = target;
                        }
                    }
                } finally {
                    cancelState.lastAction = null;
                }
            }
            if (game == null) {
                throw new UiIoException(R.string.game_missing);
            }
            channel = java.nio.channels.FileChannel.open(game.toPath(),
                    java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE);
            FileLockHandle handle = new FileLockHandle(game, dir, channel, channel.lock());
            staging.close();
            marker.delete();
            return handle;
        } catch (IOException | RuntimeException e) {
            try {
                if (channel != null) {
                    channel.close();
                }
                staging.close();
                GameLibrary.deleteRecursively(dir.toPath());
            } catch (IOException cleanup) {
                e.addSuppressed(cleanup);
            }
            throw e;
        }
    }

    private static long copyStaged(InputStream in, File target, byte[] buffer, long copied, AtomicBoolean cancelled,
                                   NetplayMessageSink progress, String name) throws IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                throwIfCancelled(cancelled);
                out.write(buffer, 0, read);
                copied += read;
                progress.deliver(copied, name);
            }
            out.getFD().sync();
        }
        return copied;
    }

    /**
     * Gives back a staging lease: the handle's lock is released, and the staged directory is
     * deleted when no other holder (the emulator process that claimed it) still locks the game
     * file. Failures are only logged.
     */
    public static void releaseLease(Context context, FileLockHandle handle) {
        handle.close();
        try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(handle.file.toPath(),
                java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE)) {
            java.nio.channels.FileLock lock;
            try {
                lock = channel.tryLock();
            } catch (java.nio.channels.OverlappingFileLockException e) {
                return;
            }
            if (lock != null) {
                GameLibrary.deleteRecursively(handle.lockFile.toPath());
            }
        } catch (java.nio.file.NoSuchFileException e) {
            // Already gone.
        } catch (IOException e) {
            android.util.Log.w("SafLaunch", "Staged source not released", e);
        }
    }

    /**
     * The emulator's claim of a staged game: when game_path lies in a staging directory, the
     * game file is locked shared for the session, a .claimed marker is written and
     * SAF_SOURCE_CLAIMED (extra directory) tells SafLaunchActivity to drop its own lock. Returns
     * the held FileLockHandle, or null for a game that was not staged or whose launcher lock
     * lives in this same process (that lock is then kept).
     */
    public static Object claimSafSource(Context context, android.content.Intent intent) throws IOException {
        String path = intent.getStringExtra("game_path");
        if (path == null || path.startsWith("content://")) {
            return null;
        }
        File root = stagingRoot(context);
        File file = new File(path);
        File dir = file.getParentFile();
        while (dir != null && !root.equals(dir.getParentFile())) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return null;
        }
        java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(file.toPath(), java.nio.file.StandardOpenOption.READ);
        FileLockHandle handle = null;
        try {
            handle = new FileLockHandle(file, dir, channel, channel.lock(0L, Long.MAX_VALUE, true));
        } catch (java.nio.channels.OverlappingFileLockException e) {
            // The launcher's lock lives in this same process; its own lock keeps the copy.
            channel.close();
            return null;
        } catch (IOException | RuntimeException e) {
            channel.close();
            throw e;
        }
        new File(dir, ".claimed").createNewFile();
        context.sendBroadcast(new android.content.Intent(context.getPackageName() + ".SAF_SOURCE_CLAIMED")
                .setPackage(context.getPackageName()).putExtra("directory", dir.getPath()));
        return handle;
    }

    /**
     * Before a restarted session reuses a launch intent: a content:// game or source must still
     * be readable under the kept grant, and a plain game file must still exist.
     */
    public static void verifySafHandoff(Context context, android.content.Intent intent) throws IOException {
        String source = intent.getStringExtra("game_source_uri");
        if (source != null && source.startsWith("content://")) {
            checkContentAccess(context, android.net.Uri.parse(source), null);
        }
        String path = intent.getStringExtra("game_path");
        if (path != null && path.startsWith("content://")) {
            checkContentAccess(context, android.net.Uri.parse(path), null);
        } else if (path != null && !path.isEmpty() && !new File(path).isFile()) {
            throw new UiIoException(R.string.game_missing);
        }
    }

    public static boolean isRateLimitResponse(int status, String body) {
        if (status == 429) {
            return true;
        }
        String lower = body == null ? "" : body.toLowerCase(Locale.ROOT);
        return lower.contains("rate limit") || lower.contains("too many requests");
    }

    /** Whether a settings write was interrupted and its journal is still in storage. */
    public static boolean hasPendingTransaction(Context context) throws IOException {
        return new AppStorage(context, 3).hasJournal();
    }

    /** Finishes any interrupted settings write (rolling it back) under the files-dir lock. */
    public static void recoverTransaction(Context context) throws IOException {
        try (ResourceLock lock = new ResourceLock(context.getFilesDir())) {
            PreferenceStore.restore(context);
        }
    }

    /**
     * Writes a settings change so that it can be undone: the journal first (both states), then
     * the config text and the preferences, then the journal is cleared.
     */
    public static void writeWithRollback(JournalStore storage, SettingsSnapshot changes) throws IOException {
        storage.writeRecord(changes);
        if (changes.after != null) {
            storage.deleteEntry(changes.after);
        }
        storage.writeEntries(changes.newPreferences);
        storage.flush();
    }

    /**
     * Rolls back an interrupted write found in the journal: the stored config must still be one
     * of the journal's two states (else something else changed it, and nothing is touched); the
     * old config and preferences are written back and the journal is cleared.
     */
    public static void verifyConfigUnchanged(JournalStore storage, SettingsSnapshot snapshot) throws IOException {
        String current = storage.readHeader();
        if (!Objects.equals(current, snapshot.before) && !Objects.equals(current, snapshot.after)) {
            throw new UiIoException(R.string.error_stale_rollback_snapshot);
        }
        if (snapshot.before != null && !snapshot.before.equals(current)) {
            storage.deleteEntry(snapshot.before);
        }
        storage.writeEntries(snapshot.oldPreferences);
        storage.flush();
    }

    /**
     * Signs in to the account backend with email and password and stores the session that
     * compatibility reports and player progress share (CloudApi.login). Failures pass through
     * unchanged, undeclared.
     */
    public static void loginWithPassword(Context context, String email, String password) {
        try {
            CloudApi.login(context, email, password);
        } catch (Exception e) {
            throw ArchiveUtils.<RuntimeException>rethrowLogin(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrowLogin(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A touch control's analog tuning as the TOML inline table that LayoutCodec reads back
     * (the analog_tuning keys of LayoutCodec.analogTuningKeys, in field order).
     */
    public static String formatStickConfig(TouchAnalogTuning tuning) {
        return "{ deadzone = " + tuning.deadzone
                + ", activation_radius = " + tuning.activationRadius
                + ", horizontal_scale = " + tuning.horizontalScale
                + ", vertical_scale = " + tuning.verticalScale
                + ", diagonal_scale = " + tuning.diagonalScale
                + ", response_curve = " + tuning.responseCurve
                + ", acceleration_scale = " + tuning.accelerationScale
                + ", smoothing = " + tuning.smoothing
                + ", max_output = " + tuning.maxOutput
                + ", invert_x = " + tuning.invertX
                + ", invert_y = " + tuning.invertY + " }";
    }

    /**
     * Reads layout TOML as TouchLayout.toToml writes it (and LayoutCodec.decodeLayout passes on
     * after validating): root keys, then one [[controls]] table per control, each value read by
     * PipJsonParser. Keys that are absent take the defaults of TouchControl's short constructor;
     * the centre comes from center_x/center_y, or from x/y plus half the size. Returns null when
     * the text does not parse or a value has the wrong type.
     */
    public static TouchLayout parseTouchLayout(String text) {
        try {
            java.util.Map<String, Object> root = new java.util.LinkedHashMap<>();
            java.util.List<java.util.Map<String, Object>> tables = new java.util.ArrayList<>();
            java.util.Map<String, Object> current = root;
            for (String raw : text.split("\n")) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("[[controls]]")) {
                    current = new java.util.LinkedHashMap<>();
                    tables.add(current);
                    continue;
                }
                int separator = line.indexOf('=');
                if (separator < 1) {
                    return null;
                }
                PipJsonParser parser = new PipJsonParser(line.substring(separator + 1));
                current.put(line.substring(0, separator).trim(), parser.readValue(0));
            }
            java.util.List<TouchControl> controls = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> table : tables) {
                controls.add(parseTouchControl(table));
            }
            String layoutId = (String) root.getOrDefault("layout_id", "custom");
            return new TouchLayout(layoutId, (String) root.getOrDefault("display_name", layoutId), controls,
                    (String) root.getOrDefault("author", ""), (String) root.getOrDefault("base_template", ""), text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TouchControl parseTouchControl(java.util.Map<String, Object> table) {
        ButtonKind kind = ButtonKind.Button;
        Object kindName = table.get("kind");
        for (ButtonKind candidate : ButtonKind.values()) {
            if (candidate.tomlName().equals(kindName)) {
                kind = candidate;
            }
        }
        float width = tomlFloat(table, "width", 0.1F);
        float height = tomlFloat(table, "height", 0.1F);
        float centerX = tomlFloat(table, "center_x", tomlFloat(table, "x", 0.5F - width * 0.5F) + width * 0.5F);
        float centerY = tomlFloat(table, "center_y", tomlFloat(table, "y", 0.5F - height * 0.5F) + height * 0.5F);
        Float portraitX = null;
        Float portraitY = null;
        Float portraitWidth = null;
        Float portraitHeight = null;
        java.util.Map<String, Object> frame = (java.util.Map<String, Object>) table.get("portrait_frame");
        if (frame != null && Boolean.TRUE.equals(table.getOrDefault("has_portrait_frame", Boolean.TRUE))) {
            portraitWidth = tomlFloat(frame, "width", width);
            portraitHeight = tomlFloat(frame, "height", height);
            portraitX = tomlFloat(frame, "x", 0.0F) + portraitWidth * 0.5F;
            portraitY = tomlFloat(frame, "y", 0.0F) + portraitHeight * 0.5F;
        }
        java.util.Map<String, Object> secondaryTable = (java.util.Map<String, Object>) table.get("secondary_behavior");
        TouchSecondaryBehavior secondary = new TouchSecondaryBehavior();
        if (secondaryTable != null) {
            secondary = new TouchSecondaryBehavior(
                    (String) secondaryTable.getOrDefault("trigger", secondary.trigger),
                    (String) secondaryTable.getOrDefault("action", secondary.action),
                    (String) secondaryTable.getOrDefault("analog_output", secondary.analogOutput),
                    parseAnalogTuning((java.util.Map<String, Object>) secondaryTable.get("analog_tuning")),
                    (Boolean) secondaryTable.getOrDefault("enables_relative_look", secondary.enablesRelativeLook),
                    tomlFloat(secondaryTable, "relative_look_scale", secondary.relativeLookScale),
                    tomlFloat(secondaryTable, "hold_seconds", secondary.holdSeconds),
                    tomlFloat(secondaryTable, "drag_threshold_points", secondary.dragThresholdPoints));
        }
        Object round = table.get("round");
        boolean isRound = round != null ? (Boolean) round : "circle".equals(table.get("shape"));
        return new TouchControl((String) table.get("id"), (String) table.getOrDefault("label", ""), kind,
                centerX, centerY, width, height, (int) tomlFloat(table, "button_mask", 0.0F), isRound,
                (String) table.getOrDefault("type", ""), (String) table.getOrDefault("action", "none"),
                (Boolean) table.getOrDefault("label_uses_default", Boolean.TRUE),
                (Boolean) table.getOrDefault("label_hidden", Boolean.FALSE),
                portraitX, portraitY, portraitWidth, portraitHeight,
                tomlFloat(table, "deadzone", 0.0F), tomlFloat(table, "activation_radius", 0.0F),
                tomlFloat(table, "visual_opacity", 1.0F), (String) table.getOrDefault("tint_style", "auto"),
                (Boolean) table.getOrDefault("hold_while_captured", Boolean.FALSE),
                (Boolean) table.getOrDefault("enables_relative_look", Boolean.FALSE),
                (String) table.getOrDefault("drag_output", "none"),
                parseAnalogTuning((java.util.Map<String, Object>) table.get("analog_tuning")),
                tomlFloat(table, "relative_look_scale", 1.0F), tomlFloat(table, "held_look_scale", 1.0F),
                tomlFloat(table, "held_move_scale", 1.0F),
                (Boolean) table.getOrDefault("move_with_dpad_ring", Boolean.FALSE), secondary,
                (int) tomlFloat(table, "capture_priority", 0.0F), (int) tomlFloat(table, "mapped_left_trigger", 0.0F),
                (int) tomlFloat(table, "mapped_right_trigger", 0.0F));
    }

    private static TouchAnalogTuning parseAnalogTuning(java.util.Map<String, Object> table) {
        TouchAnalogTuning defaults = new TouchAnalogTuning();
        if (table == null) {
            return defaults;
        }
        return new TouchAnalogTuning(tomlFloat(table, "deadzone", defaults.deadzone),
                tomlFloat(table, "activation_radius", defaults.activationRadius),
                tomlFloat(table, "horizontal_scale", defaults.horizontalScale),
                tomlFloat(table, "vertical_scale", defaults.verticalScale),
                tomlFloat(table, "diagonal_scale", defaults.diagonalScale),
                tomlFloat(table, "response_curve", defaults.responseCurve),
                tomlFloat(table, "acceleration_scale", defaults.accelerationScale),
                tomlFloat(table, "smoothing", defaults.smoothing),
                tomlFloat(table, "max_output", defaults.maxOutput),
                (Boolean) table.getOrDefault("invert_x", defaults.invertX),
                (Boolean) table.getOrDefault("invert_y", defaults.invertY));
    }

    /** A number of a TOML table (PipJsonParser gives Long or Double) as a float, or fallback when absent. */
    private static float tomlFloat(java.util.Map<String, Object> table, String key, float fallback) {
        Object value = table.get(key);
        return value == null ? fallback : ((Number) value).floatValue();
    }

    /** Sets one of the touch editor's int states (the selected fine-tune tab, the focused row). */
    public static void sendValue(int value, D.j0_2 state) {
        state.h(value);
    }

    /**
     * The touch editor's side-list row reached from index by delta, wrapping around; the rows are
     * the EditorItem entries from SELECTED_CONTROL on (the headers before it are not rows).
     */
    public static int wrapIndex(int index, int delta) {
        int first = EditorItem.SELECTED_CONTROL.ordinal();
        int count = EditorItem.values().length - first;
        return first + Math.floorMod(index - first + delta, count);
    }

    /**
     * D-pad left or right on the focused side-list row: the selected-control row steps through the
     * controls, the scale and opacity rows change the controls in scope by 5 percent as one edit.
     * Other rows do nothing here.
     */
    public static void applyArrowStep(P1.a_2 items, ControlsLayoutController controller, D.j0_2 index, D.d0_2 uiState, int direction) {
        ModernTouchEditorState state = (ModernTouchEditorState) uiState.getValue();
        switch ((EditorItem) items.get(index.g())) {
            case SELECTED_CONTROL:
                controller.moveSelection(direction);
                break;
            case SCALE:
                controller.resizeControls(state.scalePercent + 5 * direction, true);
                break;
            case OPACITY:
                controller.scaleControls(state.opacityPercent + 5 * direction, true);
                break;
            default:
                break;
        }
    }

    /** The primary button on the focused side-list row: the row is activated as by a tap. */
    public static void applyAction(P1.a_2 items, ControlsLayoutController controller, D.j0_2 index, D.d0_2 uiState, D.d0_2 callbacks) {
        new RowClickAction(index.g(), true, index, items, controller, uiState, callbacks).a();
    }

    /**
     * The touch layout editor's composed screen (ComposeContentLambda mode 0; SessionStepAction
     * restarts it): the fine-tune screen (title and hint, the Position, Scale and Opacity tabs with
     * their sliders, the EditorItem rows and the live preview) over the editor state collected
     * from the controller's stateFlow. One focus index runs over all EditorItem entries (0 to 2 the
     * tabs, from 3 the rows). Controller input reaches it two ways: ControlsActivity's routed
     * commands for this editor's sequence value run through ControllerActionCoroutine, and the
     * hints of HintList bind A, B, X and Y through ActionDispatcher2 (select, exit, the selected
     * control's properties, save).
     */
    public static void ControllerBar(ControlsLayoutController controller, StateHolderLabels strings,
            ModernTouchEditorCallbacks callbacks, session.ProfileSession session, int changed) {
        D.q_2 composer = ((D.q_2) session).T(-1315906853);
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.i(controller) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.g(strings) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.g(callbacks) ? 256 : 128;
        }
        if ((dirty & 147) == 146 && composer.x()) {
            composer.N();
        } else {
            D.d0_2 uiState = D.b_2.i(controller.stateFlow, composer);
            D.d0_2 callbacksState = D.b_2.p(callbacks, composer);
            D.Z_2 empty = D.k_2.a;
            composer.S(1849434622);
            Object focus = composer.H();
            if (focus == empty) {
                focus = new D.j0_2(EditorItem.SELECTED_CONTROL.ordinal());
                composer.c0(focus);
            }
            D.j0_2 focusIndex = (D.j0_2) focus;
            composer.p(false);
            P1.a_2 items = EditorItem.entries;
            java.util.List rows = items.subList(EditorItem.SELECTED_CONTROL.ordinal(), items.size());
            s.t_2 listState = s.w_2.a(composer);
            // Collects the routed commands while the screen is shown; FilteredCollector keeps the
            // ones stamped with the sequence value current when collection starts.
            composer.S(-1224400529);
            boolean inputsChanged = composer.i(controller) | composer.g(uiState) | composer.g(callbacksState);
            Object commands = composer.H();
            if (inputsChanged || commands == empty) {
                ControllerActionCoroutine onInput = new ControllerActionCoroutine(focusIndex, items, controller, uiState, callbacksState, null);
                commands = (V1.e_2) (scope, continuation) -> IdCounters.pool.collect(
                        new FilteredCollector(IdCounters.nextId.get(), (h2.h_2) onInput::f),
                        (kotlin.coroutines.Continuation) continuation);
                composer.c0(commands);
            }
            composer.p(false);
            D.b_2.f(controller, uiState, (V1.e_2) commands, composer);
            Context context = (Context) composer.k(o0.P_2.b);
            boolean hasControl = ((ModernTouchEditorState) uiState.getValue()).findPrimaryControl() != null;
            java.util.List hints = J1.p_2.L(new ModernHint[] {
                    new ModernHint(R.drawable.ic_prompt_a, context.getString(R.string.picker_hint_select), ControllerButton.Primary, true),
                    new ModernHint(R.drawable.ic_prompt_b, context.getString(R.string.button_exit), ControllerButton.Back, true),
                    new ModernHint(R.drawable.ic_prompt_x, context.getString(R.string.menu_options), ControllerButton.X, hasControl),
                    new ModernHint(R.drawable.ic_prompt_y, context.getString(R.string.save), ControllerButton.Y, true)});
            composer.S(-1224400529);
            boolean hintInputsChanged = composer.i(controller) | composer.g(uiState) | composer.g(callbacksState);
            Object onHint = composer.H();
            if (hintInputsChanged || onHint == empty) {
                onHint = new ActionDispatcher2(items, controller, focusIndex, uiState, callbacksState, 0);
                composer.c0(onHint);
            }
            composer.p(false);
            L.e_2 content = L.k_2.d(-1742612720, new FineTuneScreenContent(strings, uiState, controller, listState, rows, items, callbacksState, focusIndex), composer);
            HintUi.HintList(hints, (V1.c_2) onHint, null, content, composer, 0, 4);
        }
        runtime.RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new SessionStepAction(controller, strings, callbacks, changed);
        }
    }

    /**
     * A game's picture for launch screens and shortcuts: its cover (cached, or fetched as the
     * library does), else a picture beside its file; null when there is neither. Blocks, so it
     * runs off the UI thread.
     */
    public static android.graphics.Bitmap loadGameIcon(Context context, GameEntry game) {
        android.graphics.Bitmap cover;
        synchronized (CoverArtCache.LOCK) {
            cover = new CoverArtCache(context, (source, limited) -> { }).loadCover(game, false);
        }
        return cover != null ? cover : GameIcons.loadFallbackIcon(game.path);
    }
}
