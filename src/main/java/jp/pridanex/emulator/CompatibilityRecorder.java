/*
 * Records one compatibility session for an emulator run as a JSON report kept in the report
 * database. The constructor reads driver configuration from the saved state and either resumes the
 * active report or creates a new session. A resumed report then gets a new segment unless it has
 * reached its limit, while a new session records into its first segment; the constructor then
 * saves a new session and assigns the report to the signed-in user. captureFrame reads native
 * metrics on the caller's thread and hands them to a single-thread executor. stopRecording queues
 * a final task, waits up to two seconds for it, then shuts down the executor, closes the database
 * and releases the lock. The flags are volatile because both the caller's thread and the executor
 * read them.
 */
package jp.pridanex.emulator;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CompatibilityRecorder implements AutoCloseable {
    /**
     * A single thread keeps sample processing and the final save in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context appContext;
    public final CompatibilityReportDatabase database;
    public final ResourceLock lock;
    public final JSONObject packageInfo;
    public final JSONArray layers;
    public final String identity;
    public final boolean hasDriver;
    /**
     * Segment times are millisecond offsets from this base. When a report is resumed, the base is
     * moved back by the session's age.
     */
    public long startMs = SystemClock.elapsedRealtime();
    /**
     * driverSettings holds only the options whose value differs from the defaults, each under the
     * key "driver." + option key.
     */
    public final JSONObject session, driverSettings = new JSONObject();

    public JSONObject segment;
    public FrameStats frameStats = new FrameStats();
    /**
     * If any of these flags is set, isRecording returns false. storageFailed and collectionLimited
     * are never cleared once set.
     */
    public volatile boolean closed, storageFailed, collectionLimited;
    public String note = "";
    /**
     * captureFrame updates lastSample on every call, even when nothing is being recorded.
     * finishSession sets finishedAt.
     */
    public long finishedAt, lastSample;
    /**
     * The last metadata checkpoint DriverTask turned into a segment, as JSON text; an identical
     * checkpoint adds nothing.
     */
    public String lastCheckpoint = "";

    public CompatibilityRecorder(Context context, Intent intent, Bundle saveState)
            throws PackageManager.NameNotFoundException, IOException,
            ParseException, JSONException {
        appContext = context.getApplicationContext();
        database = new CompatibilityReportDatabase(context);
        lock = new ResourceLock(context, true);
        // If construction fails, the lock, database and executor acquired earlier are released and
        // the original exception is rethrown.
        try {
            // A missing or empty config is parsed as "{}", so identity becomes "".
            String configText = saveState.getString("android_vulkan_layer_config", "");
            JSONObject config = new JSONObject(
                    configText.isEmpty() ? "{}" : configText);
            identity = config.optString("identity", "");
            JSONObject manifest = new JSONObject();
            JSONArray deviceLayers = null;
            boolean composition = false;
            // Without an identity, the manifest stays empty, deviceLayers stays null and hasDriver
            // is false.
            if (!identity.isEmpty()) {
                DriverEntry selected = new DriverStore(context).loadDriver(identity);
                manifest = ArchiveUtils.readPackageInfo(selected.directory, selected.manifest);
                deviceLayers = selected.manifest.optJSONArray("layers");
                composition = !selected.libraryName.isEmpty();
                DriverOptions options = new DriverOptions(context);
                // The cast keeps the low 32 bits of the title id, which is the form the per-title
                // option lookup receives.
                int titleId = (int) intent.getLongExtra("title_id", 0);
                for (String key : DriverOptions.defaultSettings.keySet()) {
                    Object value = options.getOption(titleId, identity, key);
                    // Only non-default options are recorded. For example, an option whose default
                    // is false and which is set to true is stored as "driver.<key>": true.
                    if (!value.equals(DriverOptions.defaultSettings.get(key))) {
                        driverSettings.put("driver." + key, value);
                    }
                }
            }
            packageInfo = manifest;
            hasDriver = composition;
            layers = SettingsTransfer.mergeLayers(config.optJSONArray("layers"), deviceLayers);
            // A non-null result means an existing report is continued instead of a new one being
            // started.
            JSONObject active = database.resumeReport(
                    intent.getStringExtra("compatibility_session"));
            session = active != null ? active : newSession(context, intent);
            JSONObject app = session.getJSONObject("app");
            // startedAt is parsed as a UTC timestamp, and negative ages are clamped to 0. For
            // example, a session started 5000 ms ago with elapsedRealtime at 20000 gives startMs
            // 15000, so the next segment starts at offset 5000.
            if (active != null) {
                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long age = Math.max(0, System.currentTimeMillis()
                        - format.parse(session.getString("startedAt")).getTime());
                startMs = SystemClock.elapsedRealtime() - age;
            }
            // After 128 segments, or once the session is flagged as limited, no segment is added.
            // The last existing segment is kept as the current one, and isRecording stays false.
            if (session.optBoolean("collectionLimited")
                    || session.getJSONArray("segments").length() >= 128) {
                collectionLimited = true;
                JSONArray segments = session.getJSONArray("segments");
                segment = segments.getJSONObject(segments.length() - 1);
            } else if (active == null) {
                // A new session already holds its first segment, which becomes the current one.
                segment = session.getJSONArray("segments").getJSONObject(0);
            } else {
                // appendSegment copies this template and adds its start and end offsets and an
                // empty fps block.
                segment = appendSegment(new JSONObject().put("app", app)
                        .put("driver", new JSONObject().put("mode", "unknown")
                                .put("name", "").put("id", ""))
                        .put("settings", new JSONObject())
                        .put("patches", new JSONArray())
                        .put("resolution", new JSONObject()
                                .put("width", JSONObject.NULL)
                                .put("height", JSONObject.NULL)));
            }
            // Only a newly created session is saved here. A resumed one is already stored. A
            // failed save stops all further recording.
            if (active == null && !database.saveActiveReport(session)) {
                storageFailed = true;
            }
            JSONObject profile = CloudApi.readSession(context);
            if (profile != null) {
                // Claim the report for the signed-in user unless it already has an owner
                String[] args = {session.getString("id")};
                String owner = profile.getJSONObject("user").getString("id");
                ContentValues values = new ContentValues();
                values.put("owner", owner);
                // The condition "owner IS NULL" leaves a report that already has an owner
                // unchanged, so the update then affects zero rows.
                database.getWritableDatabase().update("reports", values, "id=? AND owner IS NULL", args);
            }
        } catch (Exception error) {
            lock.close();
            this.database.close();
            executor.shutdown();
            throw error;
        }
    }

    public static JSONObject appInfo(Context context)
            throws PackageManager.NameNotFoundException, JSONException {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        // Index 1 of the native build info becomes the commit field.
        String[] build = GameSettings.buildNative();
        return new JSONObject().put("version", info.versionName)
                .put("versionCode", info.getLongVersionCode())
                .put("commit", build[1]);
    }

    public static String nowIso() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static JSONObject newSession(Context context, Intent intent)
            throws PackageManager.NameNotFoundException, JSONException {
        // startedAt and endedAt start out equal, and finishSession later overwrites endedAt.
        JSONObject session = new JSONObject().put("schemaVersion", 6)
                .put("id", UUID.randomUUID().toString())
                .put("startedAt", nowIso()).put("endedAt", nowIso())
                .put("app", appInfo(context));
        JSONObject hardware = new JSONObject().put("model", ArchiveUtils.sanitizeAndTruncate(160,
                Build.MANUFACTURER + " " + Build.MODEL));
        // Each entry pairs a CPU part with the implementer line that came before it. The set
        // removes duplicates and keeps first-seen order. For example, eight cores reporting two
        // distinct parts give two entries.
        LinkedHashSet<String> parts = new LinkedHashSet<>();
        try {
            String implementer = "";
            for (String line : Files.readAllLines(new File("/proc/cpuinfo").toPath())) {
                int separator = line.indexOf(':');
                if (separator < 0) continue;
                String key = line.substring(0, separator).trim();
                String value = line.substring(separator + 1).trim();
                if (key.equalsIgnoreCase("CPU implementer")) implementer = value;
                if (key.equalsIgnoreCase("CPU part")) parts.add(implementer + ":"
                            + value);
            }
        } catch (Exception ignored) {
        }
        String cpu = parts.isEmpty() ? System.getProperty("os.arch", "")
                : String.join(", ", parts);
        session.put("hardware", hardware
                        .put("cpu", cpu.length() > 160 ? cpu.substring(0, 160) : cpu)
                        .put("soc", ArchiveUtils.sanitizeAndTruncate(160,
                                Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : ""))
                        .put("gpu", "").put("android", ArchiveUtils.sanitizeAndTruncate(64, Build.VERSION.RELEASE)))
                .put("game", new JSONObject()
                        .put("title", ArchiveUtils.sanitizeAndTruncate(200, intent.getStringExtra("game_name")))
                        .put("titleId", String.format(Locale.ROOT, "%08X",
                                intent.getLongExtra("title_id", 0)))
                        .put("mediaId", "").put("executableHash", "")
                        .put("titleUpdate", ""));
        JSONArray segments = new JSONArray();
        // The first segment of a new session covers offset 0 to 0 until finishSession sets
        // endedMs.
        JSONObject segment = new JSONObject().put("startedMs", 0).put("endedMs", 0)
                .put("app", appInfo(context))
                .put("driver", new JSONObject().put("mode", "unknown").put("name", "").put("id", ""))
                .put("settings", new JSONObject()).put("patches", new JSONArray())
                .put("resolution", new JSONObject().put("width", JSONObject.NULL)
                        .put("height", JSONObject.NULL))
                .put("fps", new JSONObject().put("overall", JSONObject.NULL)
                        .put("engine", JSONObject.NULL).put("classification", "unavailable"));
        return session.put("segments", segments.put(segment));
    }

    public final boolean isRecording() {
        if (closed || storageFailed || collectionLimited) return false;
        try {
            // If the report is no longer active, or the database throws, storageFailed is set.
            // From then on, every later call returns false without touching storage.
            if (database.isActiveReportAllowed(session.optString("id"))) return true;
        } catch (RuntimeException error) {
            Log.w("CompatibilityReports", "Reporting storage unavailable");
        }
        storageFailed = true;
        return false;
    }

    public static native String[] snapshotNative(long driver);

    /**
     * Closing counts as a completed stop.
     */
    @Override public final void close() {
        stopRecording(true);
    }

    public final void captureFrame(EmulatorActivity activity, long driver) {
        // lastSample records the time of every call, even when nothing is being recorded.
        lastSample = SystemClock.elapsedRealtime();
        if (!isRecording()) return;
        // Native metrics and the window size are read on the caller's thread. Only their
        // processing moves to the executor.
        String[] metrics = snapshotNative(driver);
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        executor.execute(new DriverTask(this, metrics, width, height, 0));
    }

    public final void stopRecording(boolean completed) {
        // Repeated calls do nothing. Setting closed first makes isRecording false, so no further
        // samples are queued behind the final task.
        if (closed) return;
        closed = true;
        try {
            // The final task gets at most two seconds. A timeout or failure is ignored, and
            // shutdown continues.
            executor.submit(new DeferredUiAction(this, completed, 2))
                    .get(2, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        executor.shutdown();
        database.close();
        lock.close();
    }

    public final void finishSession(boolean completed) throws JSONException {
        // A limited session keeps its last segment unchanged, and only the session's endedAt
        // moves.
        if (!collectionLimited)
            segment.put("endedMs", SystemClock.elapsedRealtime() - startMs);
        session.put("endedAt", nowIso());
        if (!collectionLimited) {
            JSONObject fps = segment.getJSONObject("fps");
            // overall stays null when no sample window was recorded.
            fps.put("overall", frameStats.windows == 0 ? JSONObject.NULL :
                    new JSONObject().put("frames", frameStats.frames)
                            .put("durationNs", frameStats.durationNs).put("windows", frameStats.windows)
                            .put("minimum", frameStats.minimum).put("average", frameStats.average)
                            .put("maximum", frameStats.maximum));
        }
        // A failed update marks storage as failed, but finishedAt is still set.
        boolean saved = database.updateActiveReport(session, completed);
        if (!saved) storageFailed = true;
        finishedAt = SystemClock.elapsedRealtime();
    }

    public final JSONObject appendSegment(JSONObject segment) throws JSONException {
        // The template is deep-copied through toString, so the caller's object is not shared with
        // the session. Both offsets start at the current time, and the fps summary is reset.
        segment = new JSONObject(segment.toString())
                .put("startedMs", SystemClock.elapsedRealtime() - startMs)
                .put("endedMs", SystemClock.elapsedRealtime() - startMs)
                .put("fps", new JSONObject().put("overall", JSONObject.NULL)
                        .put("engine", JSONObject.NULL).put("classification", "unavailable"));
        session.getJSONArray("segments").put(segment);
        return segment;
    }

}
