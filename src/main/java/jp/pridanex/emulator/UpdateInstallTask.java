/*
 * Runs one update stage and always ends by passing exactly one LoadResult, tagged with token, to
 * the controller's deliverResult. mode selects the stage: 0 discards staged files, 1 re-verifies a
 * previously staged download, and any other value verifies the download again and hands it to
 * PackageInstaller. The first LoadResult argument is a state code: 1 after discarding, 3 for a
 * verified download, 4 once the install session is committed, and 5 for an install failure.
 */
package jp.pridanex.emulator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Background stages for clearing staged files, validating a staged update, and PackageInstaller handoff. */
public final class UpdateInstallTask implements Runnable {
    /**
     * Supplies file lookup, verification, deletion and result delivery; apart from these three
     * fields the task keeps no state of its own.
     */
    public final AppUpdater controller;
    /**
     * Passed back unchanged with every deliverResult call.
     */
    public final long token;
    public final int mode;

    public UpdateInstallTask(AppUpdater controller, long token, int mode) {
        this.controller = controller;
        this.token = token;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0: drop staged files and report state 1.
        if (mode == 0) {
            controller.deleteStaleFiles();
            controller.publish(new LoadResult2(1, null, 0L, null), token);
            return;
        }
        // Mode 1: re-check the staged download and report state 3, or drop it and report state 1.
        if (mode == 1) {
            // A null from readReadyInfo means no staged release is recorded, and it is handled the
            // same way as a failed check.
            ReleaseInfo info = controller.readReadyInfo();
            if (info == null) {
                controller.deleteStaleFiles();
                controller.publish(new LoadResult2(1, null, 0L, null), token);
                return;
            }
            try {
                controller.verifyDownload(info, controller.apkFile(info));
                controller.publish(new LoadResult2(3, info, info.apkSize, null), token);
            } catch (Exception ignored) {
                controller.deleteStaleFiles();
                controller.publish(new LoadResult2(1, null, 0L, null), token);
            }
            return;
        }
        // Any other mode: hand the staged APK to PackageInstaller and report state 4, or state 5 on failure.
        ReleaseInfo info = controller.readReadyInfo();
        Context context = controller.context;
        File apk = null;
        // The value -1 means no session exists yet, so the catch block abandons a session only
        // after createSession has succeeded.
        int sessionId = -1;
        try {
            if (info == null) throw new UiIoException(R.string.app_update_file_missing);
            apk = controller.apkFile(info);
            controller.verifyDownload(info, apk);
            // Installing requires that the user has allowed this app to install packages;
            // otherwise the task fails with state 5 before any session is created.
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                throw new UiIoException(R.string.app_update_permission_required);
            }
            // Requires the APK size plus 32 MiB (33554432 bytes) of free space on updaterDir's
            // file system; for example, a 100 MiB APK needs at least 132 MiB available.
            long reserve = 32L * 1024 * 1024;
            if (new StatFs(controller.updateDir.getAbsolutePath()).getAvailableBytes() < apk.length() + reserve) {
                throw new UiIoException(R.string.app_update_storage_failed);
            }
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // Limiting the session to this app's own package name makes the installer reject an
            // APK for any other package.
            params.setAppPackageName(context.getPackageName());
            params.setSize(apk.length());
            // On Android 12 and later, asks for the install to run without a confirmation prompt;
            // the system may still ask the user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_OTHER);
            sessionId = installer.createSession(params);
            String nonce = UUID.randomUUID().toString();
            // The nonce and the session id are saved with a synchronous commit before any bytes
            // are written, and any earlier failure entry is cleared. If saving fails, the new
            // session is abandoned in the catch block.
            if (!context.getSharedPreferences("x360_update_install", Context.MODE_PRIVATE)
                    .edit().putString("nonce", nonce).putInt("session", sessionId).remove("failure").commit()) {
                throw new UiIoException(R.string.app_update_state_save_failed);
            }
            try (PackageInstaller.Session session = installer.openSession(sessionId); InputStream input = new FileInputStream(apk)) {
                // Streams the whole file as base.apk from offset 0 with its known length, in 128
                // KiB chunks, then calls fsync so the data is on disk before commit.
                try (OutputStream output = session.openWrite("base.apk", 0, apk.length())) {
                    byte[] buffer = new byte[128 * 1024];
                    for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
                    session.fsync(output);
                }
                // The status broadcast carries the same nonce that was just saved in preferences.
                Intent receiver = new Intent(context, UpdateInstallReceiver.class).setAction("emu.x360mobile.com.action.APP_UPDATE_INSTALL_STATUS").putExtra("nonce", nonce);
                // FLAG_MUTABLE lets PackageInstaller add its status extras to the broadcast, and
                // using sessionId as the request code keeps each session's PendingIntent separate.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                PendingIntent status = PendingIntent.getBroadcast(context, sessionId, receiver, flags);
                session.commit(status.getIntentSender());
            }
            // State 4 means only that the session was committed; the final install outcome arrives
            // later through the broadcast, not here.
            controller.publish(new LoadResult2(4, info, info.apkSize, null), token);
        } catch (Exception error) {
            if (sessionId >= 0) {
                // Errors from abandoning the session are ignored, so a result is still delivered.
                try { context.getPackageManager().getPackageInstaller().abandonSession(sessionId); } catch (Exception ignored) {}
            }
            if (error instanceof RowValues failure) {
                int message = failure.count();
                // Only failures that point to a missing or bad download delete the staged files;
                // permission, storage and state-saving failures leave them in place.
                if (message == R.string.app_update_file_missing || message == R.string.app_update_size_invalid || message == R.string.app_update_hash_invalid || message == R.string.app_update_archive_invalid || message == R.string.app_update_package_invalid || message == R.string.app_update_version_denied) controller.deleteStaleFiles();
            }
            // Exceptions that are not UiException, such as I/O or installer errors, are reported
            // as a generic feature-unavailable UiIoException.
            Exception shown = error instanceof RowValues ? error : new UiIoException(R.string.app_update_feature_unavailable);
            controller.publish(new LoadResult2(5, info, 0L, shown), token);
        }
    }
}
