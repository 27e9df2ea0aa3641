package unnamed;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * Caches the SQL text and compiled statements for one table, built lazily on first use. Each
 * getter returns the same statement on every later call.
 */
public class TableStatements {
	public final SqlDatabase database;
	public final String tableName;
	public final String[] pkColumns;
	public final String[] columns;
	public DatabaseStatement deleteStatement;
	public DatabaseStatement updateStatement;
	public DatabaseStatement insertStatement;
	public volatile String selectAll;
	public volatile String selectByKey;
	
	public TableStatements(SqlDatabase database, String tableName,
			String[] columns, String[] pkColumns) {
		this.database = database;
		this.tableName = tableName;
		this.columns = columns;
		this.pkColumns = pkColumns;
	}
	
	public DatabaseStatement getInsertStatement() {
		if (insertStatement == null) {
			String sql = SqlUtils.createSqlInsert("INSERT INTO ",
				tableName,
				columns);
			// synchronized creation might occur twice in a very rare occasion
			DatabaseStatement statement = database.compileStatement(sql);
			// Only the first thread to publish wins; a thread that finds the field already set
			// keeps the existing statement.
			synchronized (this) {
				if (insertStatement == null) insertStatement = statement;
			}
			if (insertStatement != statement) { // for safe-thread
				statement.close(); // not needed anymore, so clean it
			}
		}
		return insertStatement;
	}
	
	public String getSelectByKey() {
		if (selectByKey == null) {
			// The select by key extends the select-all SQL with a WHERE on the key columns,
			// qualified by the alias "T". It is built without a lock, so concurrent callers may
			// each build it and the last write stands.
			StringBuilder sb = new StringBuilder(getSelectAll());
			sb.append("WHERE ");
			SqlUtils.appendColumnsEqValue(sb, "T", pkColumns);
			selectByKey = sb.toString();
		}
		return selectByKey;
	}
	
	public String getSelectAll() {
		if (selectAll == null) {
			selectAll = SqlUtils.createSqlSelect(tableName,
				"T",
				columns,
				false);
		}
		return selectAll;
	}
	
	public DatabaseStatement getUpdateStatement() {
		if (updateStatement == null) {
			String sql = SqlUtils.createSqlUpdate(tableName,
				columns,
				pkColumns);
			// synchronized creation might occur twice in a very rare occasion
			DatabaseStatement statement = database.compileStatement(sql);
			synchronized (this) {
				if (updateStatement == null) updateStatement = statement;
			}
			// A thread that lost the race closes the statement it compiled, so only the published
			// one stays open.
			if (updateStatement != statement) {
				statement.close();
			}
		}
		return updateStatement;
	}
	
	public DatabaseStatement getDeleteStatement() {
		if (deleteStatement == null) {
			String sql = SqlUtils.createSqlDelete(tableName, pkColumns);
			// synchronized creation might occur twice in a very rare occasion
			DatabaseStatement statement = database.compileStatement(sql);
			synchronized (this) {
				if (deleteStatement == null) deleteStatement = statement;
			}
			if (deleteStatement != statement) { // for safe-thread
				statement.close(); // not needed anymore, so clean it
			}
		}
		return deleteStatement;
	}
}
