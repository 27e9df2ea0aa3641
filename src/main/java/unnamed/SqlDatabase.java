/*
 * Declares database operations used with greenDAO statements: raw queries, compiled statements,
 * SQL execution, transaction begin and end, open state, closing and the raw handle.
 */
package unnamed;

import android.database.Cursor;

import org.greenrobot.greendao.database.DatabaseStatement;

public interface SqlDatabase {
    Cursor rawQuery(String sql, String[] selectionArgs);

    void closeDatabase();

    Object getRawDatabase();

    DatabaseStatement compileStatement(String sql);

    void execSql(String sql);

    void endTransaction();

    void beginTransaction();

    boolean isOpen();
}
