/*
 * Stands in for Room's SharedSQLiteStatement (renamed): one compiled statement that callers take
 * with acquire and give back with release; a second taker while it is out gets a fresh one.
 */
package statements;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import sql.SqlStatement;

public final class SharedStatement {
    private final SQLiteOpenHelper database;
    private final String sql;
    private final AtomicBoolean inUse = new AtomicBoolean();
    private SqlStatement shared;

    public SharedStatement(SQLiteOpenHelper database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public SqlStatement acquire() {
        if (inUse.compareAndSet(false, true)) {
            if (shared == null) {
                shared = new SqlStatement(database.getWritableDatabase().compileStatement(sql));
            }
            return shared;
        }
        return new SqlStatement(database.getWritableDatabase().compileStatement(sql));
    }

    public void release(SqlStatement statement) {
        if (statement == shared) {
            inUse.set(false);
        } else {
            statement.statement.close();
        }
    }
}
