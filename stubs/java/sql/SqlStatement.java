/* Stands in for SupportSQLiteStatement (renamed): a compiled SQLite statement; execute runs an UPDATE or DELETE. */
package sql;

import android.database.sqlite.SQLiteStatement;

public final class SqlStatement {
    public final SQLiteStatement statement;

    public SqlStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /** executeUpdateDelete(): the number of rows changed. */
    public int execute() {
        return statement.executeUpdateDelete();
    }
}
