/*
 * Installs game patch TOML files into the app's patches directory from two sources: the APK's
 * bundled assets and GitHub repository zip archives. Both sources build a map of file name to text
 * and pass it to installPatches. installPatches compares SHA-256 digests against a per-repository
 * JSON manifest, merges changed files through GameSettings.mergePatchNative, and writes them
 * atomically while holding a ResourceLock. Per-repository sync state is kept in SharedPreferences
 * under keys made of a prefix plus the repository name: etag, patch count, status, check time,
 * skip count and error details.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PatchCatalog {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final AtomicBoolean busy = new AtomicBoolean();
    static final String BUNDLED_REPOSITORY = "xenia-canary/game-patches";
    private static final String KEY_REPOSITORIES = "repositories";
    private static final String PATCH_PREFIX = "patches/";
    private static final String MANIFEST_FILE = ".patch-catalog-manifest.json";
    /**
     * Caps the uncompressed bytes read from one archive, counting non-patch entries as well as
     * patches.
     */
    private static final int MAX_TOTAL_BYTES = 64 * 1024 * 1024;
    /**
     * Caps the patch files accepted from one archive; reaching the cap aborts the sync rather than
     * truncating it.
     */
    private static final int MAX_PATCHES = 2048;
    private static final int MAX_ENTRIES = 8192;
    public final Context appContext;
    public final File filesDir;
    public final File patchesDir;
    public final SharedPreferences prefs;

    public PatchCatalog(Context context) {
        appContext = context.getApplicationContext();
        filesDir = context.getFilesDir();
        patchesDir = new File(filesDir, "patches");
        prefs = context.getSharedPreferences("patch_catalogs", Context.MODE_PRIVATE);
    }

    /**
     * Reads every asset under patches/, each capped at 1 MiB, and installs them under the manifest
     * key "bundled". Asset names are used unchanged, with no namespacing.
     */
    public final void loadBundledPatches() throws IOException, NoSuchAlgorithmException, JSONException {
        var patches = new LinkedHashMap<String, String>();
        for (String name : appContext.getAssets().list("patches")) {
            try (InputStream in = appContext.getAssets().open(PATCH_PREFIX + name)) {
                patches.put(name, new String(readLimited(in, 1024 * 1024), StandardCharsets.UTF_8));
            }
        }
        installPatches(patches, "bundled");
    }

    /**
     * Downloads the repository's HEAD archive, extracts the patch entries with size and count
     * limits, and installs them. A 304 reply only refreshes the check time.
     */
    public final void syncRepository(String repository) throws IOException, NoSuchAlgorithmException, JSONException {
        URL url = new URL("https://codeload.github.com/" + repository + "/zip/HEAD");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("User-Agent", "X360-Mobile-Patch-Catalog");
        String etagKey = "etag:" + repository;
        String etag = prefs.getString(etagKey, "");
        // Sends If-None-Match only when an etag is stored and the files still on disk match the
        // count from the last successful sync. For example, 40 recorded but 38 present forces a
        // full download, so the deleted files come back.
        int activeCount = listPatchFiles(repository).size();
        if (!etag.isEmpty() && activeCount == prefs.getInt("count:" + repository, -1)) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        // With redirects off, any 3xx reply reaches the non-200 branch and throws
        // error_server_http with the status code.
        connection.setInstanceFollowRedirects(false);
        try {
            int status = connection.getResponseCode();
            String nextEtag = connection.getHeaderField("ETag");
            // Not modified: the stored etag and count stay as they are, and only the check time
            // and status change.
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                prefs.edit().putLong("checked:" + repository, System.currentTimeMillis())
                        .putString("status:" + repository, "current")
                        .remove("result:" + repository).apply();
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) throw new UiIoException(R.string.error_server_http, status);
            byte[] body;
            try (InputStream raw = connection.getInputStream()) {
                // The whole archive is buffered in memory, at most 16 MiB, before it is unzipped.
                body = readLimited(raw, 16 * 1024 * 1024);
            }
            var patches = new LinkedHashMap<String, String>();
            int total = 0;
            int entries = 0;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (++entries > MAX_ENTRIES) throw new UiIoException(R.string.error_patch_sync);
                    String path = entry.getName();
                    // A patch is a file exactly one folder below the archive root inside patches/,
                    // such as "root/patches/X.patch.toml"; deeper subfolders do not match.
                    boolean patch = !entry.isDirectory() && path.matches("[^/]+/patches/[^/]+\\.patch\\.toml");
                    // Non-patch entries are read too, so their size counts toward the archive
                    // budget; their limit is whatever remains of that budget. Each patch entry is
                    // capped at 1 MiB.
                    int maxFile = patch ? 1024 * 1024 : MAX_TOTAL_BYTES - total;
                    byte[] content = readLimited(zip, maxFile);
                    total += content.length;
                    if (total > MAX_TOTAL_BYTES) throw new UiIoException(R.string.error_patch_too_large);
                    if (!patch) continue;
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    // The name must begin with eight hex digits. These later serve as the title ID
                    // for merging and for PatchFileFilter.
                    if (!name.matches("[A-Fa-f0-9]{8}[^/\\\\]*\\.patch\\.toml")) continue;
                    if (total > MAX_TOTAL_BYTES || patches.size() >= MAX_PATCHES) {
                        throw new UiIoException(R.string.error_patch_too_large);
                    }
                    var bundled = Arrays.asList(appContext.getAssets().list("patches"));
                    String namespaced = name;
                    // Only default-repository patches that do not ship as assets keep their plain name.
                    if (!repository.equals(BUNDLED_REPOSITORY) || bundled.contains(name)) {
                        // For repository "user/repo" and "4D5307E6 Foo.patch.toml" this yields
                        // "4D5307E6 [user-repo] Foo.patch.toml". The hex prefix stays first, so
                        // the name still passes the later filters.
                        namespaced = name.substring(0, 8) + " [" + repository.replace('/', '-') + "]"
                                + name.substring(8);
                    }
                    // The limit counts UTF-8 bytes, so names with multibyte characters reach it
                    // with fewer characters.
                    if (namespaced.getBytes(StandardCharsets.UTF_8).length > 240) {
                        throw new UiIoException(R.string.error_patch_name_too_long);
                    }
                    // A name that appears twice in the archive aborts the whole sync instead of
                    // letting one copy overwrite the other.
                    if (patches.put(namespaced, new String(content, StandardCharsets.UTF_8)) != null) {
                        throw new UiIoException(R.string.error_duplicate_patch);
                    }
                }
            }
            if (patches.isEmpty()) throw new UiIoException(R.string.error_no_patches);
            int installed = installPatches(patches, repository);
            // Patches that fail to merge are skipped, so a non-empty archive can still install
            // nothing; that case is reported as having no patches.
            if (installed == 0) throw new UiIoException(R.string.error_no_patches);
            SharedPreferences.Editor edit = prefs.edit()
                    .putLong("checked:" + repository, System.currentTimeMillis())
                    .putInt("count:" + repository, installed)
                    .putString("status:" + repository, "updated")
                    .putInt("skipped:" + repository, patches.size() - installed)
                    .remove("result:" + repository);
            // The etag is saved only after a successful install, so a failed sync makes the next
            // attempt fetch in full. A reply without an ETag header clears the old one.
            if (nextEtag == null) edit.remove(etagKey);
            else edit.putString(etagKey, nextEtag);
            edit.apply();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Marks the repository as failed. A LocalizedError is stored as its resource entry name plus
     * JSON-encoded format arguments; any other error is stored as its message, or its class name
     * when the message is null.
     */
    public final void recordError(String repository, Exception error) {
        SharedPreferences.Editor edit = prefs.edit()
                .putString("status:" + repository, "error")
                .remove("result:" + repository)
                .remove("error_key:" + repository)
                .remove("error_args:" + repository);
        if (error instanceof RowValues value) {
            edit.putString("error_key:" + repository,
                            appContext.getResources().getResourceEntryName(value.count()))
                    .putString("error_args:" + repository,
                            new JSONArray(Arrays.asList(value.values())).toString())
                    .remove("error_detail:" + repository);
        } else {
            String detail = error.getMessage() == null ? error.getClass().getSimpleName()
                    : error.getMessage();
            edit.putString("error_detail:" + repository, detail);
        }
        edit.apply();
    }
    /**
     * Input is lowercased before validation, so stored names are always lowercase. The limit of
     * eight is checked before adding, so adding a name already in the set still throws once eight
     * are stored. On a first add, the bundled repository from the fallback is kept.
     */
    public final void addRepository(String repository) {
        String normalized = repository.trim().toLowerCase(Locale.ROOT);
        if (!normalized.matches("[A-Za-z0-9][A-Za-z0-9_.-]{0,99}/[A-Za-z0-9][A-Za-z0-9_.-]{0,99}")) {
            throw new UiArgumentException(R.string.error_invalid_repository);
        }
        var repositories = new TreeSet<>(getRepositories());
        if (repositories.size() >= 8) throw new UiArgumentException(R.string.error_too_many_repositories);
        repositories.add(normalized);
        prefs.edit().putStringSet(KEY_REPOSITORIES, repositories).apply();
    }
    /**
     * When nothing is stored, returns only the bundled repository. The result is a new sorted list
     * that callers may change.
     */
    public final ArrayList<String> getRepositories() {
        Set<String> fallback = Collections.singleton(BUNDLED_REPOSITORY);
        ArrayList<String> repositories = new ArrayList<>(
                prefs.getStringSet(KEY_REPOSITORIES, fallback));
        Collections.sort(repositories);
        return repositories;
    }

    /**
     * An empty repository lists every patch-named file in the directory, whatever its source.
     * Otherwise it lists the names in that repository's manifest entry that still exist as files.
     */
    public final ArrayList<String> listPatchFiles(String repository) throws IOException, JSONException {
        if (repository.isEmpty()) {
            File[] entries = patchesDir.listFiles(new PatchFileFilter(2));
            var names = new ArrayList<String>();
            if (entries != null) for (File entry : entries) names.add(entry.getName());
            Collections.sort(names);
            return names;
        }
        var manifest = new AtomicFile(new File(filesDir, MANIFEST_FILE));
        JSONObject manifests = readFileText(manifest).isEmpty()
                ? null : new JSONObject(readFileText(manifest));
        JSONObject records = manifests == null ? null : manifests.optJSONObject(repository);
        var names = new ArrayList<String>();
        if (records != null) {
            for (Iterator<String> keys = records.keys(); keys.hasNext(); ) {
                String name = keys.next();
                if (new File(patchesDir, name).isFile()) names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns how many patches are now installed, counting both unchanged and newly merged ones. A
     * fast check without the lock returns early when nothing needs writing; otherwise the work
     * repeats under the lock.
     */
    public final int installPatches(LinkedHashMap<String, String> patches, String repository)
            throws IOException, NoSuchAlgorithmException, JSONException {
        var manifestFile = new AtomicFile(new File(filesDir, MANIFEST_FILE));
        JSONObject manifests = readFileText(manifestFile).isEmpty()
                ? null : new JSONObject(readFileText(manifestFile));
        JSONObject remembered = manifests == null ? null : manifests.optJSONObject(repository);
        var digests = new HashMap<String, String>();
        boolean currentFiles = remembered != null;
        for (var patch : patches.entrySet()) {
            String digest = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(
                    patch.getValue().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            digests.put(patch.getKey(), digest);
            // Stays true only if every patch has a remembered digest equal to its new one and its
            // file exists. Any changed, new or missing file sends the call to the locked path.
            currentFiles &= remembered != null && digest.equals(remembered.optString(patch.getKey()))
                    && new File(patchesDir, patch.getKey()).isFile();
        }
        if (currentFiles) return patches.size();
        var lock = new ResourceLock(filesDir);
        try {
            if (!patchesDir.isDirectory() && !patchesDir.mkdirs())
                throw new UiIoException(R.string.error_install_directory);
            // The manifest is read again under the lock, so entries that other repositories wrote
            // since the fast check are kept.
            var allManifests = readFileText(manifestFile).isEmpty()
                    ? new JSONObject() : new JSONObject(readFileText(manifestFile));
            JSONObject previousManifest = allManifests.optJSONObject(repository);
            if (previousManifest == null) previousManifest = new JSONObject();
            JSONObject installedManifest = new JSONObject();
            int installed = 0;
            var writes = new LinkedHashMap<AtomicFile, String>();
            for (var patch : patches.entrySet()) {
                String name = patch.getKey();
                String digest = digests.get(name);
                var file = new AtomicFile(new File(patchesDir, name));
                boolean unchanged = digest.equals(previousManifest.optString(name));
                // An unchanged digest with the file present skips the merge but stays in the new
                // manifest and in the count.
                if (unchanged && file.getBaseFile().isFile()) {
                    installedManifest.put(name, digest);
                    installed++;
                    continue;
                }
                try {
                    // Merges the current file text, which is empty when there is no file, with the
                    // incoming text, keyed by the uppercased eight-digit title ID.
                    String merged = GameSettings.mergePatchNative(readFileText(file),
                            patch.getValue(), name.substring(0, 8).toUpperCase(Locale.ROOT));
                    writes.put(file, merged);
                    installedManifest.put(name, digest);
                    installed++;
                } catch (IllegalArgumentException skipped) {
                    Log.w("PatchCatalog", "Skipped " + name + ": " + skipped.getMessage());
                }
            }
            // Files are written only after every merge has run, and the manifest is written last.
            // An interrupted write therefore leaves old digests behind, and the next install
            // redoes those files.
            for (var write : writes.entrySet()) writeFileText(write.getKey(), write.getValue());
            // Replaces this repository's entry as a whole, so names missing from this batch leave
            // the manifest while their files stay on disk.
            allManifests.put(repository, installedManifest);
            writeFileText(manifestFile, allManifests.toString());
            return installed;
        } finally {
            lock.close();
        }
    }

    /**
     * Throws once the running total goes past the limit; a stream of exactly limit bytes is
     * accepted. It reads to end of stream without closing it, which for a ZipInputStream means
     * only the current entry.
     */
    public static byte[] readLimited(InputStream input, int limit) throws IOException {
        var output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int total = 0;
        for (int read; (read = input.read(buffer)) != -1; ) {
            total += read;
            if (total > limit) throw new UiIoException(R.string.error_patch_stream_too_large);
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    public static String readFileText(AtomicFile file) throws IOException {
        // AtomicFile can leave a ".bak" backup after an interrupted write, and readFully can
        // recover from it, so either file counts as present. With neither, it returns an empty
        // string, which callers treat as no manifest or no existing file.
        if (file.getBaseFile().exists() || new File(file.getBaseFile() + ".bak").exists()) {
            return new String(file.readFully(), StandardCharsets.UTF_8);
        }
        return "";
    }

    public static void writeFileText(AtomicFile file, String text) throws IOException {
        FileOutputStream stream = null;
        try {
            stream = file.startWrite();
            stream.write(text.getBytes(StandardCharsets.UTF_8));
            file.finishWrite(stream);
        } catch (IOException error) {
            // Drops the partly written new file so the previous contents remain, then rethrows the
            // error.
            file.failWrite(stream);
            throw error;
        }
    }
}
