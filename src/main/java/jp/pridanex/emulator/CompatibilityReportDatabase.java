/*
 * Stores emulator compatibility reports in a local SQLite database and moves each one through a
 * lifecycle of states (active, draft, editing, ready, frozen, retry). A running game saves and
 * updates an active report stamped with the process's pid and birth. Finished reports become
 * drafts, and a rating makes them ready. claimBatch freezes ready or retry reports into a batch
 * for one owner, and applyBatchResults deletes whatever the receipt confirms. Shared prefs rows
 * ("enabled", "prompt", "lastError", "interval") and the exclusions table gate which titles may be
 * stored and sent.
 */
package jp.pridanex.emulator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompatibilityReportDatabase extends SQLiteOpenHelper {

    /**
     * Allowed rating values; setRating rejects anything outside this list before touching the
     * database.
     */
    private static final String[] RATINGS = {"not_starting", "menus_only",
            "gameplay_unplayable", "playable"};
    /**
     * 400 KiB, which is 409600 bytes, is the cap on the running UTF-8 size of the payloads
     * claimBatch puts into one new batch.
     */
    private static final long BATCH_BYTES = 400L * 1024L;

    // Identity columns are derived from the report JSON.
    public static ContentValues toReportValues(JSONObject report) {
        // A missing "game" object yields the placeholder title "00000000" and an empty name, so
        // the NOT NULL columns are always filled.
        JSONObject game = report.optJSONObject("game");
        ContentValues values = new ContentValues();
        values.put("title", normalizeTitleId(game == null
                ? null : game.optString("titleId")));
        values.put("name", game == null ? "" : game.optString("title"));
        return values;
    }

    /**
     * Accepts exactly eight hex digits in any case and upper-cases them, so "abcd1234" becomes
     * "ABCD1234". Null, "abc" or "abcd12345" all become "00000000".
     */
    public static String normalizeTitleId(String titleId) {
        return titleId == null || !titleId.matches("(?i)[0-9a-f]{8}")
                ? "00000000" : titleId.toUpperCase(Locale.ROOT);
    }

    /**
     * Null when neither source could be read; getProcessBirth then returns "", and no stored birth
     * will match as live.
     */
    public final String bootId;

    public CompatibilityReportDatabase(Context ctx) {
        // Version 2 makes onUpgrade run for databases created at version 1.
        super(ctx, "compatibility-reports.db", null, 2);
        String id = null;
        try {
            // Prefer the boot count; fall back to the kernel boot id.
            id = Settings.Global.getString(ctx.getContentResolver(), Settings.Global.BOOT_COUNT);
        } catch (SecurityException e) {
        }
        // Reached when the setting is absent or the SecurityException was swallowed; any read
        // failure of the proc file leaves id null.
        if (id == null) {
            try {
                id = new String(Files.readAllBytes(new File(
                        "/proc/sys/kernel/random/boot_id").toPath()),
                        StandardCharsets.US_ASCII).trim();
            } catch (Exception e) {
            }
        }
        bootId = id;
    }

    /**
     * Disables reporting and empties reports, batches and ratings in one transaction; exclusions
     * and the other prefs are kept. setPref writes through the same helper connection, so the flag
     * change commits or rolls back together with the deletes.
     */
    public final void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            setPref("enabled", "false");
            db.delete("reports", null, null);
            db.delete("batches", null, null);
            db.delete("ratings", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Builds the version 2 schema directly, so it must end up equal to a version 1 database
        // after onUpgrade has run.
        db.execSQL("CREATE TABLE prefs(name TEXT PRIMARY KEY,value TEXT NOT NULL)");
        db.execSQL("CREATE TABLE reports(" +
                "id TEXT PRIMARY KEY,payload TEXT NOT NULL,owner TEXT,state TEXT NOT NULL," +
                "pid INTEGER,birth TEXT,batch TEXT,title TEXT NOT NULL DEFAULT '00000000'," +
                "name TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE batches(" +
                "id TEXT PRIMARY KEY,owner TEXT NOT NULL,mode TEXT NOT NULL,manifest TEXT NOT NULL)");
        db.execSQL("CREATE INDEX reporting_queue ON reports(state,owner)");
        db.execSQL("CREATE TABLE ratings(title TEXT PRIMARY KEY,rating TEXT NOT NULL)");
        db.execSQL("CREATE INDEX reporting_title ON reports(title,state)");
        db.execSQL("CREATE TABLE exclusions(title TEXT PRIMARY KEY,name TEXT NOT NULL)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is known; any other pair aborts the open rather than leaving the
        // schema half migrated.
        if (oldVersion != 1 || newVersion != 2) {
            throw new IllegalStateException("Unsupported reporting database version");
        }
        // The defaults let existing rows satisfy NOT NULL before the backfill below gives them
        // real values.
        db.execSQL("ALTER TABLE reports ADD COLUMN title TEXT NOT NULL DEFAULT '00000000'");
        db.execSQL("ALTER TABLE reports ADD COLUMN name TEXT NOT NULL DEFAULT ''");

        // Fill the new identity columns from each stored payload.
        try (Cursor cur = db.rawQuery("SELECT id,payload FROM reports", null)) {
            while (cur.moveToNext()) {
                try {
                    // Reuses toReportValues so migrated rows get the same title normalization as
                    // new rows.
                    db.update("reports", toReportValues(new JSONObject(cur.getString(1))), "id=?",
                            new String[]{cur.getString(0)});
                } catch (JSONException ignored) {
                    // Rows with unreadable payloads keep the default identity.
                }
            }
        }

        db.execSQL("CREATE INDEX reporting_title ON reports(title,state)");
        db.execSQL("CREATE TABLE exclusions(title TEXT PRIMARY KEY,name TEXT NOT NULL)");
    }

    public final boolean isEnabled() {
        // A missing "enabled" row counts as disabled.
        return "true".equals(getPref("enabled", "false"));
    }

    public final void setExclusion(String title, String name, boolean excluded) {
        // Normalizing first means an invalid id collapses to the placeholder and is rejected, so
        // exclusions never hold "00000000".
        title = normalizeTitleId(title);
        if (title.equals("00000000")) {
            throw new IllegalArgumentException("Unknown reporting identity");
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (excluded) {
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("name", name);
                db.insertWithOnConflict("exclusions", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                // Excluding a title deletes all of its reports, active ones included.
                deleteReports(title, true);
            } else {
                db.delete("exclusions", "title=?", new String[]{title});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The lookup is normalized, so lower-case or malformed ids still match; malformed ones become
     * "00000000", which never has an exclusion row.
     */
    public final boolean isExcluded(String title) {
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT 1 FROM exclusions WHERE title=?",
                new String[]{normalizeTitleId(title)})) {
            return cur.moveToFirst();
        }
    }

    public final boolean isReportingAllowed(String title) {
        return isEnabled() && !isExcluded(title);
    }

    /**
     * Checks state, the enabled flag and the exclusion in one query against the stored row's
     * title. A missing "enabled" pref compares as NULL, so the result is false, as with isEnabled.
     */
    public final boolean isActiveReportAllowed(String id) {
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT 1 FROM reports r WHERE id=? AND state='active'" +
                " AND (SELECT value FROM prefs WHERE name='enabled')='true'" +
                " AND NOT EXISTS(SELECT 1 FROM exclusions e WHERE e.title=r.title)",
                new String[]{id})) {
            return cur.moveToFirst();
        }
    }

    public final String getPref(String name, String fallback) {
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT value FROM prefs WHERE name=?", new String[]{name})) {
            // Returns the fallback only when no row exists; a stored value is returned even if
            // empty.
            return cur.moveToFirst() ? cur.getString(0) : fallback;
        }
    }

    public final void setPref(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("prefs", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final int getIntervalHours() {
        // Defaults to 12 hours when no "interval" pref has been stored.
        return Integer.parseInt(getPref("interval", "12"));
    }

    // Deletes the batch's accepted or duplicate reports; returns whether the batch is now empty.
    public final boolean applyBatchResults(String owner, JSONObject batch, JSONObject receipt)
            throws JSONException {
        // A receipt for a different batch changes nothing and reports the batch as not complete.
        if (!batch.getString("batchId").equals(receipt.optString("batchId"))) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            JSONArray results = receipt.optJSONArray("results");
            // Only ids that were sent in this batch may be deleted, whatever else the receipt
            // lists.
            HashSet<String> manifest = new HashSet<>();
            JSONArray reports = batch.getJSONArray("reports");
            for (int i = 0; i < reports.length(); i++) {
                manifest.add(reports.getJSONObject(i).getString("id"));
            }
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String id = result.optString("reportId");
                    String outcome = result.optString("outcome");
                    // Outcomes other than accepted or duplicate leave the report frozen in the
                    // batch. The delete also requires the same owner and batch, so a report that
                    // was since reassigned is untouched.
                    if (manifest.contains(id)
                            && (outcome.equals("accepted") || outcome.equals("duplicate"))) {
                        db.delete("reports", "id=? AND owner=? AND batch=?",
                                new String[]{id, owner, batch.getString("batchId")});
                    }
                }
            }

            boolean complete;
            // Example: a batch of 3 whose receipt accepts 2 leaves count 1, so the batch row stays
            // and false is returned. Accepting all 3 gives 0, and the batch row is deleted.
            try (Cursor cur = db.rawQuery(
                    "SELECT count(*) FROM reports WHERE batch=?",
                    new String[]{batch.getString("batchId")})) {
                cur.moveToFirst();
                complete = cur.getInt(0) == 0;

                if (complete) {
                    db.delete("batches", "id=? AND owner=?",
                            new String[]{batch.getString("batchId"), owner});
                }
            }
            db.setTransactionSuccessful();
            return complete;
        } finally {
            db.endTransaction();
        }
    }

    public final void setRating(String id, String rating) throws JSONException {
        // Anything not in RATINGS throws before a transaction starts.
        if (!Arrays.asList(RATINGS).contains(rating)) {
            throw new IllegalArgumentException();
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor cur = db.rawQuery(
                "SELECT payload FROM reports WHERE id=? AND state IN ('draft','ready','editing')",
                new String[]{id})) {
            // No row in draft, ready or editing means nothing is written, and the empty
            // transaction still commits.
            if (cur.moveToFirst()) {
                JSONObject report = new JSONObject(cur.getString(0));
                report.put("rating", rating);

                ContentValues values = new ContentValues();
                values.put("payload", report.toString());
                // Any rated report becomes ready, including one being edited. That ends its
                // editing state even though the pid and birth columns still name the editor.
                values.put("state", "ready");
                db.update("reports", values, "id=?", new String[]{id});

                ContentValues codes = new ContentValues();
                // The last rating per titleId is kept for reuse; a payload without a game object
                // throws here, and the report update above is rolled back.
                codes.put("title", report.getJSONObject("game").getString("titleId"));
                codes.put("rating", rating);
                db.insertWithOnConflict("ratings", null, codes,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final int countNonActiveReports() {
        // Active reports belong to a running game, so the count covers only those already handed
        // over to the queue.
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT count(*) FROM reports WHERE state<>'active'", null)) {
            cur.moveToFirst();
            return cur.getInt(0);
        }
    }

    /**
     * Builds one page per title, or per report when the title is unknown. Counts come from the
     * grouped subquery, while title and name come from the newest row of each group. Example: rows
     * of ABCD1234 in states draft, draft, ready give total 3, drafts 2, ready 1, frozen 0.
     */
    public final ArrayList<CompatibilityPage> getCompatibilityPages() {
        Map<String, CompatibilityPage> pages = new LinkedHashMap<>();
        SQLiteDatabase db = getReadableDatabase();

        // Reports without a known title are grouped on their own, keyed by report id.
        try (Cursor cur = db.rawQuery(
                "SELECT g.key,r.title,r.name,g.total,g.drafts,g.ready,g.frozen," +
                "EXISTS(SELECT 1 FROM exclusions e WHERE e.title=r.title) " +
                "FROM (SELECT CASE WHEN title='00000000' THEN 'report:'||id ELSE title END AS key," +
                "MAX(rowid) latest,COUNT(*) total," +
                "SUM(state='draft') drafts," +
                "SUM(state='ready') ready," +
                "SUM(state IN ('frozen','editing','retry')) frozen " +
                "FROM reports WHERE state<>'active' GROUP BY key) g " +
                "JOIN reports r ON r.rowid=g.latest ORDER BY g.latest DESC", null)) {
            while (cur.moveToNext()) {
                pages.put(cur.getString(0), new CompatibilityPage(cur.getString(0),
                        cur.getString(1), cur.getString(2), cur.getInt(3), cur.getInt(4),
                        cur.getInt(5), cur.getInt(6), cur.getInt(7) != 0));
            }
        }

        // Excluded titles stay listed even when they have no reports.
        try (Cursor cur = db.rawQuery(
                "SELECT title,name FROM exclusions ORDER BY name COLLATE NOCASE", null)) {
            while (cur.moveToNext()) {
                // Titles that already have a page keep their report counts and only get the
                // excluded flag from the query above. Pages added here come after all report
                // pages, sorted by name ignoring case.
                if (!pages.containsKey(cur.getString(0))) {
                    pages.put(cur.getString(0), new CompatibilityPage(cur.getString(0),
                            cur.getString(0), cur.getString(1), 0, 0, 0, 0, true));
                }
            }
        }

        return new ArrayList<>(pages.values());
    }

    /**
     * Returns false and writes nothing when reporting is disabled or the title is excluded. A
     * duplicate id makes insertOrThrow throw, and the transaction rolls back.
     */
    public final boolean saveActiveReport(JSONObject report) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Reports for ineligible titles are not stored.
            ContentValues values = toReportValues(report);
            boolean allowed = isReportingAllowed(values.getAsString("title"));
            if (allowed) {
                values.put("id", report.getString("id"));
                values.put("payload", report.toString());
                values.put("state", "active");
                values.put("pid", android.os.Process.myPid());
                // Pid plus birth lets later checks tell whether the writing process is still
                // alive, even if the pid is reused.
                values.put("birth", getProcessBirth(android.os.Process.myPid()));
                db.insertOrThrow("reports", null, values);
            }
            db.setTransactionSuccessful();
            return allowed;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates only a row still in the active state, so a report already finished, recovered or
     * deleted is left alone and false is returned.
     */
    public final boolean updateActiveReport(JSONObject report, boolean finished)
            throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String id = report.getString("id");
            ContentValues values = toReportValues(report);
            boolean allowed = isReportingAllowed(values.getAsString("title"));
            int updated;
            if (allowed) {
                values.put("payload", report.toString());
                if (finished) {
                    // Finishing turns the report into a draft, and the prompt pref below points at
                    // it so it can be offered for rating.
                    values.put("state", "draft");
                }
                updated = db.update("reports", values, "id=? AND state='active'", new String[]{id});
            } else {
                // If reporting was disabled or the title excluded mid-game, the active row is
                // discarded instead of updated.
                db.delete("reports", "id=? AND state='active'", new String[]{id});
                updated = 0;
            }
            if (finished && updated != 0) {
                setPref("prompt", id);
            }
            db.setTransactionSuccessful();
            return updated != 0;
        } finally {
            db.endTransaction();
        }
    }

    // Returns the stored report and marks it active again for this process.
    public final JSONObject resumeReport(String id) throws JSONException {
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor cur = db.rawQuery(
                "SELECT payload FROM reports WHERE id=? AND state IN ('active','draft')",
                new String[]{id})) {
            if (!isEnabled() || !cur.moveToFirst()) {
                db.setTransactionSuccessful();
                return null;
            }
            JSONObject report = new JSONObject(cur.getString(0));
            if (!isReportingAllowed(toReportValues(report).getAsString("title"))) {
                db.delete("reports", "id=?", new String[]{id});
                db.setTransactionSuccessful();
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("state", "active");
            values.put("pid", android.os.Process.myPid());
            values.put("birth", getProcessBirth(android.os.Process.myPid()));
            db.update("reports", values, "id=?", new String[]{id});
            // Clears the pending prompt only if it names this report, so a prompt for another
            // report survives.
            if (getPref("prompt", "").equals(id)) {
                setPref("prompt", "");
            }
            db.setTransactionSuccessful();
            return report;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A row is live only if the pid's current birth equals the stored one. A reused pid has a
     * different start time and an empty birth never matches, so both count as not live.
     */
    public final boolean hasLiveActiveReport() {
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT pid,birth FROM reports WHERE state='active'", null)) {
            while (cur.moveToNext()) {
                String birth = cur.getString(1);
                if (!birth.isEmpty() && birth.equals(getProcessBirth(cur.getInt(0)))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Reports left active or editing by a process that is gone return to draft or ready.
    public final void recoverOrphanedReports() throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor cur = db.rawQuery(
                "SELECT id,pid,birth,payload,state FROM reports WHERE state IN ('active','editing')",
                null)) {
            while (cur.moveToNext()) {
                String birth = cur.getString(2);
                if (!birth.isEmpty() && birth.equals(getProcessBirth(cur.getInt(1)))) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("state", cur.getString(4).equals("editing")
                        && new JSONObject(cur.getString(3)).has("rating") ? "ready" : "draft");
                db.update("reports", values, "id=?", new String[]{cur.getString(0)});
                setPref("prompt", cur.getString(0));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads /proc/<pid>/stat, so a vanished process makes the read throw and returns "". The
     * result has the form bootId:starttime, which ties it to one boot.
     */
    public final String getProcessBirth(int pid) {
        try {
            String stat = new String(Files.readAllBytes(
                    new File("/proc/" + pid + "/stat").toPath()), StandardCharsets.UTF_8);
            if (bootId == null) {
                return "";
            }
            // Cutting after the last ')' plus the following space skips the command name, which
            // may itself contain spaces or parentheses. The remaining fields begin at stat field 3
            // (state), so index 19 is field 22.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split("\\s+");
            return bootId + ':' + fields[19]; // starttime: stable, PID-unique process birth
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only a draft or ready report can enter editing, and true means exactly one row changed. The
     * stamp lets recoverOrphanedReports undo it if this process dies.
     */
    public final boolean markEditing(String id) {
        ContentValues values = new ContentValues();
        values.put("state", "editing");
        values.put("pid", android.os.Process.myPid());
        values.put("birth", getProcessBirth(android.os.Process.myPid()));
        return getWritableDatabase().update("reports", values, "id=? AND state IN ('draft','ready')",
                new String[]{id}) == 1;
    }

    /**
     * Leaves editing as ready if a rating exists, else as draft. A report no longer in editing is
     * left unchanged.
     */
    public final void finishEditing(String id) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try (Cursor cur = db.rawQuery(
                "SELECT payload FROM reports WHERE id=? AND state='editing'", new String[]{id})) {
            if (cur.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("state", new JSONObject(cur.getString(0)).has("rating") ? "ready" : "draft");
                db.update("reports", values, "id=? AND state='editing'", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null key means every report. A key starting with "report:" targets one report id, and any
     * other key is a title id. all=false spares active reports. Example: "report:abc" with
     * all=false gives "state<>'active' AND id=?" with argument "abc". Returns the number of
     * reports deleted.
     */
    public final int deleteReports(String key, boolean all) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            boolean report = key != null && key.startsWith("report:");
            String where = (all ? "1" : "state<>'active'") + (key == null ? ""
                    : report ? " AND id=?" : " AND title=?");
            String[] args = key == null ? null :
                    new String[]{report ? key.substring(7) : normalizeTitleId(key)};

            // Collect the batches that the deleted reports belonged to.
            List<String> batchIds = new ArrayList<>();
            // Batch ids must be read before the delete, since afterwards the rows carrying them
            // are gone.
            try (Cursor cur = db.rawQuery(
                    "SELECT DISTINCT batch FROM reports WHERE " + where +
                    " AND batch IS NOT NULL", args)) {
                while (cur.moveToNext()) {
                    batchIds.add(cur.getString(0));
                }
            }

            int deleted = db.delete("reports", where, args);
            for (String batchId : batchIds) {
                ContentValues values = new ContentValues();
                values.put("state", "retry");
                values.putNull("batch");
                // Remaining frozen reports of the batch go back to retry and the batch is dropped.
                db.update("reports", values, "batch=? AND state='frozen'", new String[]{batchId});
                db.delete("batches", "id=?", new String[]{batchId});
            }

            // Clear the pending prompt if it points to a deleted report.
            try (Cursor cur = db.rawQuery("SELECT 1 FROM reports WHERE id=?",
                    new String[]{getPref("prompt", "")})) {
                if (!cur.moveToFirst()) {
                    setPref("prompt", "");
                }
            }
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the owner's oldest unfinished batch unchanged if one exists, so a resend carries the
     * same batchId and manifest. Otherwise it builds a new one, or returns null when nothing is
     * eligible. The result holds batchId, mode, manifest and the payloads.
     */
    public final JSONObject claimBatch(String owner, String defaultMode) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Assign unowned queued reports to this owner.
            ContentValues own = new ContentValues();
            own.put("owner", owner);
            // Every queued report without an owner is claimed by this caller before any batch is
            // chosen.
            getWritableDatabase().update("reports", own, "owner IS NULL AND state<>'active'", null);

            String id, manifest, mode;
            try (Cursor cur = db.rawQuery(
                    "SELECT id,manifest,mode FROM batches WHERE owner=? ORDER BY rowid LIMIT 1",
                    new String[]{owner})) {
                if (cur.moveToFirst()) {
                    // Resume the oldest batch already assigned to this owner.
                    id = cur.getString(0); manifest = cur.getString(1); mode = cur.getString(2);
                } else {
                    // A resumed batch keeps its stored mode; defaultMode only applies to a new
                    // batch.
                    id = null; manifest = null; mode = defaultMode;
                }
            }
            if (id == null) {
                // Collect up to 50 queued reports within the size limit into a new batch.
                JSONArray contributions = new JSONArray();
                long size = 0;
                try (Cursor cur = db.rawQuery(
                        "SELECT id,payload FROM reports r WHERE owner=? AND state IN ('ready','retry')" +
                        " AND NOT EXISTS(SELECT 1 FROM exclusions e WHERE e.title=r.title) ORDER BY rowid",
                        new String[]{owner})) {
                    // Takes ready or retry reports of non-excluded titles in insertion order, up
                    // to 50. Reports with the unknown title are skipped and recorded in lastError.
                    while (contributions.length() < 50 && cur.moveToNext()) {
                        JSONObject report = new JSONObject(cur.getString(1));
                        if (toReportValues(report).getAsString("title").equals("00000000")) {
                            setPref("lastError", "identity");
                            continue;
                        }
                        long bytes = cur.getString(1).getBytes(StandardCharsets.UTF_8).length;
                        // A single report over 400 KiB can never fit a batch and is skipped.
                        if (bytes > BATCH_BYTES) {
                            continue;
                        }
                        size += bytes;
                        // The report that would pass the cap and all later ones wait for the next
                        // batch. Example: payloads of 300 KiB then 150 KiB give a size of 450 KiB
                        // after the second, so the batch holds only the first.
                        if (size > BATCH_BYTES) {
                            break;
                        }
                        contributions.put(new JSONObject().put("id", cur.getString(0)));
                    }
                }
                if (contributions.length() == 0) {
                    db.setTransactionSuccessful();
                    return null;
                }
                id = UUID.randomUUID().toString();
                manifest = contributions.toString();
                ContentValues batch = new ContentValues();
                batch.put("id", id);
                batch.put("owner", owner);
                batch.put("mode", mode);
                batch.put("manifest", manifest);
                db.insertOrThrow("batches", null, batch);

                ContentValues frozen = new ContentValues();
                frozen.put("batch", id);
                // Frozen reports are tied to this batch id and are not selected again until
                // deleteReports or the receipt releases them.
                frozen.put("state", "frozen");
                for (int i = 0; i < contributions.length(); i++) {
                    db.update("reports", frozen, "id=?",
                            new String[]{contributions.getJSONObject(i).getString("id")});
                }
            }

            JSONArray payloads = new JSONArray();
            // For a resumed batch this returns only reports still in it, while the manifest keeps
            // the full original list.
            try (Cursor cur = db.rawQuery(
                    "SELECT payload FROM reports WHERE batch=? AND owner=?",
                    new String[]{id, owner})) {
                while (cur.moveToNext()) {
                    payloads.put(new JSONObject(cur.getString(0)));
                }
            }
            db.setTransactionSuccessful();
            return new JSONObject()
                    .put("batchId", id)
                    .put("mode", mode)
                    .put("manifest", new JSONArray(manifest))
                    .put("reports", payloads);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Pages hold 30 entries, newest first, and a negative page counts as 0, so page 2 gives offset
     * 60. A "report:" prefix selects one report by id, and any other value is normalized as a
     * title. A null owner becomes JSONObject.NULL in the output.
     */
    public final JSONArray queryHistory(int page, String title) throws JSONException {
        JSONArray array = new JSONArray();
        boolean report = title.startsWith("report:");
        try (Cursor cur = getReadableDatabase().rawQuery(
                "SELECT payload,owner,state FROM reports WHERE " +
                (report ? "id=?" : "title=?") +
                " AND state<>'active' ORDER BY rowid DESC LIMIT 30 OFFSET ?",
                new String[]{report ? title.substring(7) : normalizeTitleId(title),
                        Integer.toString(Math.max(0, page) * 30)})) {
            while (cur.moveToNext()) {
                array.put(new JSONObject().put("payload", new JSONObject(cur.getString(0)))
                        .put("owner", cur.isNull(1) ? JSONObject.NULL : cur.getString(1))
                        .put("state", cur.getString(2)));
            }
        }
        return array;
    }
}
