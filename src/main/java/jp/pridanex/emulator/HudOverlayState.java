/*
 * The session history of the emulator: one JSON record per game session in
 * filesDir/session-history/<id>.json with id, name, title_id, game_path, started, updated, ended,
 * state, log (the current log file), logs (every log of the session) and stats. An instance is
 * the record of the running session: the HUD checkpoints its stats every ten seconds, and the
 * final status is written when the session ends; writes run on the instance's executor, and
 * callbacks waiting for the final write queue in pendingQueue. The static part reads, finds,
 * rewrites and prunes records for the history screen and the log migration, under historyLock.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HudOverlayState {
    public static final Object historyLock = new Object();
    /** Sessions kept by saveSessions; older records are deleted. */
    public static final int MAX_SESSIONS = 100;
    /** Bytes of a log that readText returns: the end of the file. */
    public static final int MAX_LOG_TEXT = 1 << 20;

    public final File store;
    public final JSONObject sessionRecord;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final PendingQueue pendingQueue = new PendingQueue();
    public final PendingQueue queue = pendingQueue;
    public final FrameStats frameCounter = new FrameStats();
    public long lastCheckpointTime;
    public boolean active;
    public boolean started;
    public boolean finished;

    public HudOverlayState(EmulatorActivity activity, Intent intent, Bundle savedState) throws IOException, JSONException {
        String id = savedState != null ? savedState.getString("session_id") : null;
        JSONObject previous = id != null ? findSession(getStore(activity), id) : null;
        if (id == null) id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        JSONObject record = previous != null ? previous.put("updated", now).put("state", "running") : new JSONObject()
                .put("id", id)
                .put("name", intent.getStringExtra("game_name") != null ? intent.getStringExtra("game_name") : "")
                .put("title_id", String.format(java.util.Locale.ROOT, "%08X", EmulatorUtils.getTitleIdExtra(intent)))
                .put("game_path", intent.getStringExtra("game_path"))
                .put("started", now)
                .put("updated", now)
                .put("state", "running");
        Bundle cvars = intent.getBundleExtra("jp.pridanex.emulator.WindowedAppActivity.EXTRA_CVARS");
        String log = cvars != null ? cvars.getString("log_file") : null;
        JSONArray logs = previous != null && previous.optJSONArray("logs") != null ? previous.optJSONArray("logs") : new JSONArray();
        if (log != null) {
            if (!getLogs(record).contains(log)) logs.put(log);
            record.put("log", log);
        }
        record.put("logs", logs);
        this.store = new File(getStore(activity), id + ".json");
        this.sessionRecord = record;
        synchronized (historyLock) {
            writeHistory(getStore(activity), record);
        }
        active = true;
    }

    /** The history directory of a context. */
    public static File getStore(Context context) {
        return new File(context.getFilesDir(), "session-history");
    }

    /** Every readable record of the history, newest first. */
    public static ArrayList readHistory(File directory) {
        ArrayList<JSONObject> records = new ArrayList<>();
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) return records;
        for (File file : files) {
            try {
                records.add(new JSONObject(new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException ignored) {
                // A damaged record is left out.
            }
        }
        records.sort((a, b) -> Long.compare(b.optLong("started"), a.optLong("started")));
        return records;
    }

    /** Writes one record to <id>.json atomically. */
    public static void writeHistory(File directory, JSONObject record) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Session history unavailable");
        }
        AtomicFile file = new AtomicFile(new File(directory, record.optString("id") + ".json"));
        FileOutputStream out = file.startWrite();
        try {
            out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }

    /** The record with this id, or null. */
    public static JSONObject findSession(File directory, String id) {
        synchronized (historyLock) {
            for (Object record : readHistory(directory)) {
                if (((JSONObject) record).optString("id").equals(id)) return (JSONObject) record;
            }
        }
        return null;
    }

    /** The log files of a record, oldest first; a record with only "log" gives that one. */
    public static ArrayList getLogs(JSONObject record) {
        ArrayList<String> logs = new ArrayList<>();
        JSONArray array = record.optJSONArray("logs");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) logs.add(array.optString(i));
        }
        if (logs.isEmpty() && !record.optString("log").isEmpty()) logs.add(record.optString("log"));
        return logs;
    }

    /** Keeps the newest MAX_SESSIONS records (sessions as readHistory gave them) and deletes the rest. */
    public static void saveSessions(Context context, ArrayList sessions) {
        File directory = getStore(context);
        synchronized (historyLock) {
            for (int i = MAX_SESSIONS; i < sessions.size(); i++) {
                new File(directory, ((JSONObject) sessions.get(i)).optString("id") + ".json").delete();
            }
        }
        while (sessions.size() > MAX_SESSIONS) sessions.remove(sessions.size() - 1);
    }

    /** The record file of a session id in the history directory. */
    public static File sessionFile(File directory, String id) {
        return new File(directory, id + ".json");
    }

    /**
     * How long a record stays after its last update: a session still marked running (or handed
     * off) is kept while its HUD checkpoints (every ten seconds) keep coming, any other for no time.
     */
    public static long retentionOf(JSONObject record) {
        String state = record.optString("state");
        return state.equals("running") || state.equals("handoff") ? 60_000L : 0L;
    }

    /** Whether clearing the history keeps this record at time now. */
    public static boolean isRetained(JSONObject record, long now, long retention) {
        return now - record.optLong("updated", record.optLong("started")) < retention;
    }

    /** The record for the details page, with its times also as readable dates. */
    public static JSONObject toDetailJson(JSONObject record) throws JSONException {
        JSONObject details = new JSONObject(record.toString());
        java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance();
        for (String key : new String[] {"started", "updated", "ended"}) {
            if (record.has(key)) details.put(key + "_date", format.format(new java.util.Date(record.optLong(key))));
        }
        return details;
    }

    /** Packs a session's record and its log files into a zip in the transfers folder, to be shared. */
    public static File exportEntry(Context context, JSONObject record) throws IOException, JSONException {
        File zip = EmulatorUtils.createTransferFile(context, "session-" + record.optString("id").replaceAll("[^A-Za-z0-9_-]", ""), "zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("session.json"));
            out.write(record.toString(2).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            java.util.HashSet<String> names = new java.util.HashSet<>();
            for (Object path : getLogs(record)) {
                File log = new File((String) path);
                if (log.isFile() && names.add(log.getName())) {
                    out.putNextEntry(new java.util.zip.ZipEntry("logs/" + log.getName()));
                    java.nio.file.Files.copy(log.toPath(), out);
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            zip.delete();
            throw e;
        }
        return zip;
    }

    /** The end of a text file, at most MAX_LOG_TEXT bytes. */
    public static String readText(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = Math.max(0L, in.length() - MAX_LOG_TEXT);
            byte[] bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Flat name/value pairs from native code as a JSON object. */
    public static JSONObject parseStats(String[] pairs) throws JSONException {
        JSONObject stats = new JSONObject();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) stats.put(pairs[i], pairs[i + 1]);
        return stats;
    }

    /** Stores the latest stats and their time in the record. */
    public static void writeCheckpoint(JSONObject record, JSONObject stats, long now) throws JSONException {
        synchronized (record) {
            record.put("stats", stats).put("updated", now);
        }
    }

    /** Merges a status into the stored record and writes it. */
    public static void importJson(File recordFile, JSONObject status) throws IOException, JSONException {
        synchronized (historyLock) {
            JSONObject record;
            try (FileInputStream in = new FileInputStream(recordFile)) {
                record = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                record = new JSONObject();
            }
            for (java.util.Iterator<String> keys = status.keys(); keys.hasNext(); ) {
                String key = keys.next();
                record.put(key, status.get(key));
            }
            writeHistory(recordFile.getParentFile(), record);
        }
    }

    /** A copy of the record in the given state, to be imported into the store. */
    public final JSONObject buildStatus(String state) throws JSONException {
        synchronized (sessionRecord) {
            return new JSONObject(sessionRecord.toString()).put("state", state).put("updated", System.currentTimeMillis());
        }
    }

    /** A final status from its JSON text; a blank text is a plain "stopped". */
    public final JSONObject parseStatus(String json) throws JSONException {
        JSONObject status = json == null || json.trim().isEmpty() ? new JSONObject().put("state", "stopped") : new JSONObject(json);
        return status.put("updated", System.currentTimeMillis());
    }

    /** Ends the session with reason as its state; the record is written on the executor. */
    public final void finish(String reason) {
        if (finished) return;
        active = false;
        finished = true;
        try {
            JSONObject status = buildStatus(reason).put("ended", System.currentTimeMillis());
            executor.execute(new ProfileResponseTask(this, status, 0));
        } catch (JSONException | RuntimeException e) {
            android.util.Log.w("SessionHistory", "Session end not recorded", e);
        }
    }
}
