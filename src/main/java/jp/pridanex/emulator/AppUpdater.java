/*
 * Stores and checks downloaded app updates in a private directory. The APK name comes from
 * ReleaseInfo, and verifyDownload checks the length, then the SHA-256 of the bytes, then the
 * package identity in verifyPackage, throwing a UiIoException at the first failure. publish posts
 * results to the main thread only while the caller's generation still matches, and close bumps
 * that generation. The static cancelToken is a separate epoch that throwIfStale checks.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Keeps downloaded app updates in a private {@code app-updates/} directory and verifies a
 * downloaded APK's size, SHA-256, package name, version and signing certificates before use.
 */
public final class AppUpdater implements AutoCloseable {

    /** The cancellation epoch checked by {@link #throwIfStale(long)}. */
    public static final AtomicLong cancelToken = new AtomicLong();

    /** The connection currently used for an update transfer. */
    public static volatile HttpsURLConnection activeConnection;

    /** Returns the SHA-256 hex digests of the current signers, or of the signing history. */
    public static HashSet<String> signatureDigests(SigningInfo signingInfo, boolean history)
            throws NoSuchAlgorithmException {
        // An empty set is returned for null signing info or a null signature array, and
        // verifyPackage then rejects it because it needs exactly one current signer.
        HashSet<String> digests = new HashSet<String>();
        if (signingInfo == null) return digests;
        // History is used only when it is requested and there is a single signer; with several
        // signers the current signers are returned even when history was asked for.
        Signature[] signatures = !history || signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
        if (signatures == null) return digests;
        for (Signature signature : signatures) {
            // Each certificate's encoded bytes are hashed with SHA-256 and hex-encoded, so set
            // membership compares certificates by value.
            digests.add(ArchiveUtils.bytesToHexSized(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
        }
        return digests;
    }

    /** Update traffic goes only over HTTPS to the update and download hosts (or their subdomains). */
    public static boolean isTrustedUrl(String url) {
        try {
            java.net.URI uri = new java.net.URI(url);
            String host = uri.getHost();
            if (!"https".equals(uri.getScheme()) || host == null || uri.getRawUserInfo() != null) return false;
            host = host.toLowerCase(java.util.Locale.ROOT);
            for (String trusted : new String[]{"updates.example", "downloads.example"}) {
                if (host.equals(trusted) || host.endsWith("." + trusted)) return true;
            }
            return false;
        } catch (java.net.URISyntaxException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Opens a GET to a trusted URL, following at most five redirects that stay trusted. etag, when
     * not empty, makes the request conditional; force asks caches for a fresh answer. onOpen gets
     * each connection before it connects (so a cancel can disconnect it), and a true cancelled
     * stops the request.
     */
    public static HttpsURLConnection openConnection(String url, String etag, boolean force,
            java.util.function.Consumer onOpen, java.util.function.BooleanSupplier cancelled) throws IOException {
        String target = url;
        for (int redirects = 0; ; redirects++) {
            if (!isTrustedUrl(target)) throw new UiIoException(R.string.update_untrusted_url);
            if (cancelled.getAsBoolean()) throw new InterruptedIOException("Cancelled update");
            HttpsURLConnection connection = (HttpsURLConnection) new java.net.URL(target).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            if (etag != null && !etag.isEmpty()) connection.setRequestProperty("If-None-Match", etag);
            if (force) connection.setRequestProperty("Cache-Control", "no-cache");
            onOpen.accept(connection);
            int code = connection.getResponseCode();
            if (code < 300 || code > 308 || code == 304 || code == 305 || code == 306) return connection;
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location == null || redirects >= 5) throw new UiIoException(R.string.update_http_status, code);
            target = new java.net.URL(new java.net.URL(target), location).toString();
        }
    }

    public static void throwIfStale(long generation) throws InterruptedIOException {
        // For example, a transfer started when the token was 4 throws once the token has moved to
        // 5.
        if (generation != cancelToken.get()) throw new InterruptedIOException("Cancelled update");
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicLong generation = new AtomicLong();
    public volatile boolean closed;
    public final Context context; // Application context only.
    public final File updateDir; // Kept in noBackupFilesDir, so it is not backed up.

    /** Receives the results posted by {@link #publish(LoadResult2, long)}. */
    public volatile ResultCallback task;

    /** Names of the APK files this updater writes below `updateDir`. */
    private static final Pattern APK_FILE_NAME =
            Pattern.compile("update-[0-9]+-[0-9a-f]{16}\\.apk");

    /** Names of the ready manifest and its AtomicFile backup and new files. */
    private static final Pattern READY_FILE_NAME = Pattern.compile("ready\\.json(?:\\.bak|\\.new)?");

    private static final Pattern PART_FILE_NAME = Pattern.compile("download\\.part");

    public static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();

    public AppUpdater(Context context) {
        this.context = context.getApplicationContext();
        this.updateDir = new File(this.context.getNoBackupFilesDir(), "app-updates");
    }

    public final File apkFile(ReleaseInfo info) {
        // For example, versionCode 42 with a hash beginning 0123456789abcdef gives
        // update-42-0123456789abcdef.apk; the hash must have at least 16 characters or substring
        // throws.
        return new File(updateDir, "update-" + info.versionCode + "-" + info.sha256.substring(0, 16) + ".apk");
    }

    /**
     * Drops the result callback and invalidates results that are still to be posted.
     */
    @Override
    public final void close() {
        // After the increment, a publish call that passes an earlier generation returns without
        // posting.
        closed = true;
        task = null;
        generation.incrementAndGet();
    }

    /** Posts [result] to the callback on the main thread unless [generation] is outdated. */
    public final void publish(LoadResult2 result, long generation) {
        if (generation != this.generation.get()) return;
        ResultCallback task = this.task;
        mainHandler.post(new MainThreadTask(this, generation, task, result, 3));
    }

    public final ReleaseInfo readReadyInfo() {
        Context context = this.context;
        File updateDir = this.updateDir;
        try {
            // There is no ready release when the directory is missing, and any failure while
            // reading or parsing also gives null.
            if (!updateDir.isDirectory()) return null;
            // A leftover download.part is deleted on every read, even when no ready manifest
            // exists.
            new File(updateDir, "download.part").delete();
            AtomicFile metadata = new AtomicFile(new File(updateDir, "ready.json"));
            try (InputStream in = metadata.openRead()) {
                long installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                return new ReleaseInfo(
                        new JSONObject(new String(AppStorage.readStreamLimited(in, 524288), StandardCharsets.UTF_8)),
                        installedVersionCode);
            }
        } catch (Exception discard) {
            return null;
        }
    }

    /** Removes only files this updater creates. */
    public final void deleteStaleFiles() {
        File[] children = updateDir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Only regular files whose whole name matches one of the three patterns are removed;
            // for example, update-42-0123456789abcdef.apk is deleted while other files and
            // subdirectories stay.
            if (child.isFile()
                    && (APK_FILE_NAME.matcher(child.getName()).matches()
                    || PART_FILE_NAME.matcher(child.getName()).matches()
                    || READY_FILE_NAME.matcher(child.getName()).matches())) {
                child.delete();
            }
        }
    }

    public final void verifyDownload(ReleaseInfo info, File file) throws PackageManager.NameNotFoundException, IOException,
            NoSuchAlgorithmException {
        if (!info.isInstallable() || !file.isFile()) throw new UiIoException(2131560036);
        // The length check runs before hashing, so a file of the wrong size is rejected without
        // being read.
        if (file.length() != info.apkSize) throw new UiIoException(R.string.eou_update_error_size_mismatch);
        try (InputStream source = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The file is read in 128 KiB chunks, and only the bytes each read returned go into
            // the digest; the hex result is compared with equals, so the stored hash must match
            // bytesToHexSized's letter case.
            byte[] buffer = new byte[128 * 1024];
            for (int count; (count = source.read(buffer)) != -1; ) digest.update(buffer, 0, count);
            if (!ArchiveUtils.bytesToHexSized(digest.digest()).equals(info.sha256)) {
                throw new UiIoException(R.string.eou_update_error_hash_mismatch);
            }
        }
        verifyPackage(info, file);
    }

    /** The installed version remains the trusted identity anchor: every one of its current signing
     *  certificates must appear in the archive's signing history. */
    public final void verifyPackage(ReleaseInfo info, File file) throws PackageManager.NameNotFoundException,
            NoSuchAlgorithmException, UiIoException {
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        // A file that cannot be parsed as a package gives a null archive, which is reported as a
        // package mismatch.
        PackageInfo archive = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
        PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            throw new UiIoException(R.string.eou_update_error_package_mismatch);
        }
        long code = archive.getLongVersionCode();
        // The archive must be strictly newer than the installed app and exactly the announced
        // versionCode: with 41 installed and 42 announced, an archive of 42 passes, but 41 or 43
        // fails.
        if (code <= installed.getLongVersionCode() || code != info.versionCode) {
            throw new UiIoException(R.string.eou_update_error_not_newer);
        }
        String archiveVersion = archive.versionName;
        AppVersion archiveLabel = AppVersion.parse(archiveVersion);
        // Version names are compared in normalized form when AppVersion.parse accepts them, and as
        // raw strings otherwise.
        String archiveNormal = archiveLabel == null ? archiveVersion : archiveLabel.normalized;
        String remoteVersion = info.version;
        AppVersion remoteLabel = AppVersion.parse(remoteVersion);
        String remoteNormal = remoteLabel == null ? remoteVersion : remoteLabel.normalized;
        if (!archiveNormal.equals(remoteNormal)) throw new UiIoException(R.string.eou_update_error_not_newer);

        HashSet<String> installedCurrent = signatureDigests(installed.signingInfo, false);
        HashSet<String> archiveCurrent = signatureDigests(archive.signingInfo, false);
        HashSet<String> historyAndCurrent = signatureDigests(archive.signingInfo, true);
        // The installed app and the archive must each have exactly one current signer, and the
        // archive's history must contain its own signer, the installed signer and the fixed digest
        // written here.
        if (installedCurrent.size() != 1 || archiveCurrent.size() != 1
                || !historyAndCurrent.containsAll(archiveCurrent)
                || !historyAndCurrent.contains("4a1e7e3f6265d2279a59e4257c674c3c4a313ea6d8a69d30b806a6ff3df46637")
                || !historyAndCurrent.containsAll(installedCurrent)) {
            throw new UiIoException(R.string.eou_update_error_signature_mismatch);
        }

    }
}
