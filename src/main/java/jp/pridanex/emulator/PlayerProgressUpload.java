/*
 * A background WorkManager worker that pushes the signed-in player's progress to the cloud RPC
 * endpoint. It takes a network file lock plus a second ResourceLock and opens the progress
 * database. It rescans local progress at most once a minute and then decides whether an upload is
 * due. Uploads go page by page from database.nextBatch, and each accepted page is folded back with
 * applyResult. Every outcome that matters to the account screen writes an error code or sync time
 * into the database and broadcasts a player change, so the UI can redraw. It returns r1.r_2 or
 * r1.q_2 depending on the path taken.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

// Uploads the signed-in player's progress page by page while holding the network lock.
public final class PlayerProgressUpload extends Worker {
    public PlayerProgressUpload(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final r1.s_2 a() {
        Context context = this.a;
        String uid = EmulatorUtils.getUserId(context);
        // With no signed-in player there is nothing to upload, so it returns r1.r_2 before taking
        // any lock.
        if (uid.isEmpty()) {
            return new r1.r_2();
        }
        ResourceLock networkLock;
        try {
            networkLock = new ResourceLock(context, "player-progress-network.lock", false);
        } catch (IOException e) {
            // If the network lock file cannot be created, the run ends with r1.r_2 instead of
            // uploading without the lock.
            return new r1.r_2();
        }
        // Try-with-resources closes these in reverse order: the database first, then the second
        // lock, then the network lock.
        try (ResourceLock heldLock = networkLock;
             ResourceLock lock = new ResourceLock(context, false);
             PlayerProgressDb database = new PlayerProgressDb(context)) {
            try (ResourceLock scanLock = new ResourceLock(context.getFilesDir())) {
                // Rescans only when the last scan is at least 60000 ms old. For example, a scan 45
                // s ago is reused, while one 61 s ago triggers scanLocalProgress and storeScan
                // under the files-directory lock.
                if (System.currentTimeMillis() - database.getAccountJson(uid).getLong("scanned") >= 60000L) {
                    database.saveScan(uid, EmulatorUtils.collectPlayedTitles(context));
                }
            }
            EmulatorUtils.broadcastPlayerChanged(context);
            // Skips the upload if the last full sync finished less than an hour ago. The notify
            // call above has already refreshed the UI with the scan.
            if (System.currentTimeMillis() - database.getAccountJson(uid).getLong("synced") < 3600000L) {
                return new r1.r_2();
            }
            // Uploads only when there is pending data or the app is in the foreground. A
            // background run with nothing pending stops here.
            if (!database.hasDirtyRecords(uid) && !appstate.AppState.isActive("foreground")) {
                return new r1.r_2();
            }
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            if (connectivity == null || connectivity.getActiveNetwork() == null) {
                return new r1.r_2();
            }
            JSONObject session = CloudApi.loadSession(context);
            // If the stored session belongs to another account, nothing is uploaded. A session
            // without a "user" object throws JSONException, which reaches the generic catch and
            // records 503.
            if (!uid.equals(session.getJSONObject("user").getString("id"))) {
                return new r1.r_2();
            }
            // At most 32 pages run per invocation, and the loop also stops once b() returns true.
            // Falling out of the loop, for example after page 31 still reports "more", returns
            // r1.q_2.
            for (int page = 0; page < 32 && !b(); page++) {
                // The player switched accounts meanwhile
                if (!uid.equals(EmulatorUtils.getUserId(context))) {
                    return new r1.r_2();
                }
                GameLibrary batch = database.loadDirtyGames(uid);
                JSONObject body = new JSONObject()
                        .put("p_games", (JSONArray) batch.store)
                        .put("p_cursor", database.getAccountJson(uid).getLong("cursor"));
                // Bodies over 524288 UTF-8 bytes are not sent. Error 413 is recorded and the run
                // ends with r1.r_2, so the account screen shows the page as not synced.
                if (body.toString().getBytes(StandardCharsets.UTF_8).length > 524288) {
                    database.setAccountError(413, uid);
                    return new r1.r_2();
                }
                I.m_2 response = CloudApi.postJson("/rest/v1/rpc/player_progress_sync",
                        session.getString("access_token"), body);
                JSONObject result = (JSONObject) response.e;
                int code = response.d;
                if (code != 200) {
                    database.setAccountError(code, uid);
                    EmulatorUtils.broadcastPlayerChanged(context);
                    // Client errors other than 429 are not retried
                    return code < 500 && code != 429 ? new r1.r_2() : new r1.q_2();
                }
                database.applySyncResponse(uid, batch, result);
                EmulatorUtils.broadcastPlayerChanged(context);
                // The sync time is stamped only when the server reports no more data and nothing
                // local is pending. That stamp is what the one-hour check above compares against.
                if (!result.getBoolean("more") && !database.hasDirtyRecords(uid)) {
                    database.getWritableDatabase().execSQL("UPDATE accounts SET synced=? WHERE uid=?",
                            new Object[]{System.currentTimeMillis(), uid});
                    return new r1.r_2();
                }
            }
            return new r1.q_2();
        } catch (WorkStoppedException e) {
            // Opens a fresh database because the one in the try block has already been closed.
            // Recording 401 makes the account screen offer a new login.
            try (PlayerProgressDb database = new PlayerProgressDb(context)) {
                database.setAccountError(401, uid);
            }
            EmulatorUtils.broadcastPlayerChanged(context);
            return new r1.r_2();
        } catch (Exception e) {
            // Any other failure, including JSON errors, is recorded as 503. A RuntimeException
            // while writing that code is dropped so the worker still broadcasts and returns
            // r1.q_2.
            try (PlayerProgressDb database = new PlayerProgressDb(context)) {
                database.setAccountError(503, uid);
            } catch (RuntimeException ignored) {
            }
            EmulatorUtils.broadcastPlayerChanged(context);
            return new r1.q_2();
        }
    }
}
