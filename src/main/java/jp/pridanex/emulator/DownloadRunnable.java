/*
 * Performs one update download on a worker thread. It checks the request and free space, then
 * streams the body into a part file while counting bytes and hashing them. It then checks the
 * length, the SHA-256 and the package before renaming the part file to the final APK and writing
 * ready.json atomically. Progress, completion and failure go to the manager as ProgressEvents with
 * codes 2, 3 and 5 under notifyId. Cancellation checks on sessionId run between stages, and the
 * finally block always removes the part file and releases the connection.
 */
package jp.pridanex.emulator;

import android.os.StatFs;
import android.os.SystemClock;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/** DownloadRunnable: サーバーURLの.apkをHTTPダウンロードし、サイズ・SHA-256・パッケージ
 *  整合を検証してからREADYセッションとして原子的に確定する。広告サイズの2倍と
 *  64 MiBの空きがある場合だけ開始する。総時間20分 */
public final class DownloadRunnable implements Runnable {
    public final AppUpdater manager;
    public final ReleaseInfo request;
    /**
     * Compared with AppUpdater.cancelToken in the catch block; if they differ, the failure
     * event is not delivered.
     */
    public final long sessionId;
    public final long notifyId;

    public DownloadRunnable(AppUpdater manager, ReleaseInfo request, long sessionId,
            long notifyId) {
        this.manager = manager;
        this.request = request;
        this.sessionId = sessionId;
        this.notifyId = notifyId;
    }

    @Override
    public void run() {
        File part = new File(manager.updateDir, "download.part");
        HttpsURLConnection connection = null;
        try {
            if (!request.isInstallable()) {
                throw new UiIoException(R.string.update_network_unsafe);
            }
            AppUpdater.throwIfStale(sessionId);
            if (!manager.updateDir.isDirectory() && !manager.updateDir.mkdirs()) {
                throw new UiIoException(R.string.update_storage_unavailable);
            }
            // Runs before the StatFs query, so the free-space figure is read after this cleanup.
            manager.deleteStaleFiles();
            StatFs storage = new StatFs(manager.updateDir.getAbsolutePath());
            // For example, apkSize of 100 MiB requires 64 + 200 = 264 MiB available.
            long requiredFree = 64L * 1024 * 1024 + request.apkSize * 2L;
            if (storage.getAvailableBytes() < requiredFree) {
                throw new UiIoException(R.string.update_insufficient_space);
            }
            manager.publish(new LoadResult2(2, request, 0, null), notifyId);
            connection = AppUpdater.openConnection(request.apkUrl, null, false,
                    new MultiConsumer(3), new VersionChangeCheck(sessionId));
            AppUpdater.throwIfStale(sessionId);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new UiIoException(R.string.update_http_status,
                        connection.getResponseCode());
            }
            long expectedLength = connection.getContentLengthLong();
            // A length of -1 means the server sent none, so this check is skipped and the byte
            // counts inside and after the loop enforce the size instead.
            if (expectedLength >= 0 && expectedLength != request.apkSize) {
                throw new UiIoException(R.string.update_asset_mismatch);
            }
            // 総時間20分で打ち切る。
            long deadline = SystemClock.elapsedRealtime() + 20L * 60_000L;
            long downloaded = 0;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long lastProgress = 0;
            try (InputStream input = connection.getInputStream();
                    FileOutputStream output = new FileOutputStream(part)) {
                byte[] buffer = new byte[128 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    AppUpdater.throwIfStale(sessionId);
                    if (SystemClock.elapsedRealtime() > deadline) {
                        throw new UiIoException(R.string.update_timeout);
                    }
                    // Compares before writing, so oversize data never reaches the file. With
                    // apkSize 1000, downloaded 900 and read 128, the test 900 > 872 throws.
                    if (downloaded > request.apkSize - read) {
                        throw new UiIoException(R.string.update_asset_mismatch);
                    }
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    downloaded += read;
                    long now = SystemClock.elapsedRealtime();
                    // lastProgress starts at 0 and elapsedRealtime counts from boot, so the first
                    // chunk normally reports; after that, events are sent at most every 500 ms.
                    if (now - lastProgress >= 500) {
                        lastProgress = now;
                        manager.publish(new LoadResult2(2, request, downloaded, null),
                                notifyId);
                    }
                }
                // Flushes the bytes to disk before the stream closes, so the later rename
                // publishes complete data.
                output.getFD().sync();
            }
            if (downloaded != request.apkSize) {
                throw new UiIoException(R.string.update_asset_mismatch);
            }
            StringBuilder actualSha256 = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives an unsigned value, and each byte becomes exactly two lowercase hex
                // digits, 64 characters in all; the comparison below is case-sensitive.
                actualSha256.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            // isEqual also returns false when the lengths differ, so a truncated or uppercase
            // expected hash fails.
            if (!MessageDigest.isEqual(
                    actualSha256.toString().getBytes(StandardCharsets.US_ASCII),
                    request.sha256.getBytes(StandardCharsets.US_ASCII))) {
                throw new UiIoException(R.string.update_sha256_mismatch);
            }
            AppUpdater.throwIfStale(sessionId);
            manager.verifyPackage(request, part);
            File apk = manager.apkFile(request);
            // The part file is deleted in finally whether or not the rename works.
            if (!part.renameTo(apk)) {
                throw new UiIoException(R.string.update_storage_unavailable);
            }
            AtomicFile metadata = new AtomicFile(new File(manager.updateDir, "ready.json"));
            FileOutputStream out = null;
            try {
                out = metadata.startWrite();
                out.write(request.toJson().toString().getBytes(StandardCharsets.UTF_8));
                metadata.finishWrite(out);
            } catch (Exception e) {
                // Discards the partial metadata and removes the APK, so an APK never remains
                // without its ready.json; the rethrow then reaches the outer catch.
                metadata.failWrite(out);
                //noinspection ResultOfMethodCallIgnored
                apk.delete();
                throw e;
            }
            // A cancellation here skips the completion event even though both files are already
            // written.
            AppUpdater.throwIfStale(sessionId);
            manager.publish(new LoadResult2(3, request, downloaded, null), notifyId);
        } catch (Exception e) {
            manager.deleteStaleFiles();
            // sessionが進んだ場合は結果を配信しない。
            if (sessionId == AppUpdater.cancelToken.get()) {
                // Only BackendException instances are passed through as they are; every other
                // exception is reported as update_download_failed.
                Exception error = e instanceof RowValues
                        ? e : new UiIoException(R.string.update_download_failed);
                manager.publish(new LoadResult2(5, request, 0, error), notifyId);
            }
        } finally {
            //noinspection ResultOfMethodCallIgnored
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
            // Clears the shared field only when it still holds this run's connection, so a
            // connection stored by another run is left in place.
            if (AppUpdater.activeConnection == connection) {
                AppUpdater.activeConnection = null;
            }
        }
    }
}
