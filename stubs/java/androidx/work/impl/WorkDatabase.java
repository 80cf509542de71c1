/*
 * Stands in for androidx.work.impl.WorkDatabase (WorkManager's Room database, from the AAR) under
 * the shrunk names the code calls: u() the work spec DAO, b() Room's check that no suspending
 * transaction is open (there are none here), c()/p()/k() begin, mark successful and end a
 * transaction. It is a real SQLite database, "androidx.work.workdb", whose WorkSpec table holds
 * each work's id, worker class, state (WorkInfo.State ordinal: 0 enqueued, 1 running,
 * 2 succeeded, 3 failed, 4 blocked, 5 cancelled), tags and the time scheduling was requested
 * (-1 when not yet requested).
 */
package androidx.work.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import dao.WorkInfoDao;
import work.WorkerHandle;

public final class WorkDatabase extends SQLiteOpenHelper {
    private WorkInfoDao workSpecDao;

    public WorkDatabase(Context context) {
        super(context, "androidx.work.workdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WorkSpec (id TEXT NOT NULL PRIMARY KEY, worker_class_name TEXT NOT NULL,"
                + " state INTEGER NOT NULL, tags TEXT NOT NULL, schedule_requested_at INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** workSpecDao(). */
    public synchronized WorkInfoDao u() {
        if (workSpecDao == null) {
            workSpecDao = new WorkInfoDao(this);
        }
        return workSpecDao;
    }

    /** assertNotSuspendingTransaction(): no coroutine transactions exist here, so nothing to check. */
    public void b() {
    }

    /** beginTransaction(). */
    public void c() {
        getWritableDatabase().beginTransaction();
    }

    /** setTransactionSuccessful(). */
    public void p() {
        getWritableDatabase().setTransactionSuccessful();
    }

    /** endTransaction(). */
    public void k() {
        getWritableDatabase().endTransaction();
    }

    /** Inserts or updates one work's row; a changed state keeps its scheduling time. */
    public void put(UUID id, String workerClassName, int state, Set<String> tags) {
        ContentValues values = new ContentValues();
        values.put("worker_class_name", workerClassName);
        values.put("state", state);
        values.put("tags", String.join("\n", tags));
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("WorkSpec", values, "id = ?", new String[]{id.toString()}) == 0) {
            values.put("id", id.toString());
            db.insertOrThrow("WorkSpec", null, values);
        }
    }

    public void delete(UUID id) {
        getWritableDatabase().delete("WorkSpec", "id = ?", new String[]{id.toString()});
    }

    /** Every work's current record, oldest first. */
    public List<WorkerHandle> all() {
        ArrayList<WorkerHandle> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, worker_class_name, state, tags, schedule_requested_at FROM WorkSpec ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                String tags = cursor.getString(3);
                result.add(new WorkerHandle(this, UUID.fromString(cursor.getString(0)), cursor.getString(1), cursor.getInt(2),
                        tags.isEmpty() ? Set.of() : new LinkedHashSet<>(Arrays.asList(tags.split("\n"))), cursor.getLong(4)));
            }
        }
        return result;
    }
}
