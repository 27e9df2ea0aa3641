/*
 * Maps ApplicationState to the APPLICATION_STATE table for greenDAO. It creates and drops the
 * table, binds an entity's fields to statement parameters, rebuilds entities from cursor rows and
 * handles the Long row id. The column order is written out separately for each of these jobs and
 * must agree everywhere: Properties ordinals, the CREATE TABLE list, bind indexes (ordinal plus
 * one) and cursor offsets. AbstractDao drives these callbacks. When it loads or inserts an entity,
 * attachEntity hands over the session, so the entity's lazy swatch lookup, update and refresh can
 * work.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * This doesnt define the data model, it just saves the current state of the
 * client. Use this dao to query the saved status for the application.
 *
 * For actual save information: @see com.renrito.colorcatch.datamodel.ApplicationState
 */

public class ApplicationStateDao extends AbstractDao<ApplicationState, Long> {
	
    public static final String TABLENAME = "APPLICATION_STATE";

    /**
     * Kept so that attachEntity can pass the same session to every entity this DAO loads or
     * inserts.
     */
    public DaoSession daoSession;
    
	/**
     * Properties of entity ApplicationState.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position, and readEntity uses it as the cursor offset. Id
         * maps to the _id column and is the only property marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true,
                "_id");
        public final static Property AppVersion = new Property(1, Double.class,
                "appVersion", false, "APP_VERSION");
        public final static Property ColorcatchPass = new Property(2, String.class,
                "colorcatchPass", false, "COLORCATCH_PASS");
        public final static Property ColorcatchSN = new Property(3, String.class,
                "colorcatchSN", false, "COLORCATCH_SN");
        public final static Property DidInAppRestore = new Property(4, Boolean.class,
                "didInAppRestore", false, "DID_IN_APP_RESTORE");
        public final static Property WorkingColorPos = new Property(5, Integer.class,
                "workingColorPos", false, "WORKING_COLOR_POS");
        public final static Property DefaultSwatchId = new Property(6, Long.class,
                "defaultSwatchId", false, "DEFAULT_SWATCH_ID");
    }

    public ApplicationStateDao(DaoConfig config,
            DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db,
            boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite assigns a new id when a row is inserted
        // with a null id. The Boolean is stored as INTEGER and the Double as REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME
                + "\" (" + "\"_id\" INTEGER PRIMARY KEY ," + // 0:
                                                                // id
                "\"APP_VERSION\" REAL," + // 1: appVersion
                "\"COLORCATCH_PASS\" TEXT," + // 2: colorcatchPass
                "\"COLORCATCH_SN\" TEXT," + // 3: colorcatchSN
                "\"DID_IN_APP_RESTORE\" INTEGER," + // 4: didInAppRestore
                "\"WORKING_COLOR_POS\" INTEGER,"
                + // 5: workingColorPos
                "\"DEFAULT_SWATCH_ID\" INTEGER);"); // 6:
                                                                // defaultSwatchId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
                + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(ApplicationState entity) {
        super.attachEntity(entity);
        // Without this the entity keeps a null session, and its getSwatch, update and refresh
        // throw DaoException.
        entity.attachToSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, ApplicationState entity) {
        // Clearing first matters because the statement is reused. A null field is left unbound and
        // so goes in as NULL, rather than keeping the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            // Parameter indexes are 1-based, one more than the Properties ordinal. A null id is
            // left unbound, so SQLite picks the key on insert.
            stmt.bindLong(1, id);
        }

        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindDouble(2, appVersion);
        }

        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.bindString(3, colorcatchPass);
        }

        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.bindString(4, colorcatchSN);
        }

        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            // true is stored as 1 and false as 0. readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(5, didInAppRestore ? 1l : 0l);
        }

        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            stmt.bindLong(6, workingColorPos);
        }

        Long curSwatch = entity.getDefaultSwatchId();
        if (curSwatch != null) {
            stmt.bindLong(7, curSwatch);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, ApplicationState entity) {
        // Same binding as the DatabaseStatement version, here for the platform SQLiteStatement. A
        // new column must be added to both methods with the same index.
        stmt.clearBindings();

        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindDouble(2, appVersion);
        }

        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.bindString(3, colorcatchPass);
        }

        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.bindString(4, colorcatchSN);
        }

        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            stmt.bindLong(5, didInAppRestore ? 1l : 0l);
        }

        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            stmt.bindLong(6, workingColorPos);
        }

        Long curSwatch = entity.getDefaultSwatchId();
        if (curSwatch != null) {
            stmt.bindLong(7, curSwatch);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ApplicationState entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public ApplicationState readEntity(Cursor cursor,
            int offset) {
        // Each column is checked for NULL first, because getLong, getInt and getShort return 0 for
        // a NULL cell and would turn a missing value into a real one. offset lets the columns
        // start later in a wider cursor row.
        ApplicationState entity = new ApplicationState( // 
                cursor.isNull(offset + 0) ? null : cursor
                        .getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor
                        .getDouble(offset + 1), // appVersion
                cursor.isNull(offset + 2) ? null : cursor
                        .getString(offset + 2), // colorcatchPass
                cursor.isNull(offset + 3) ? null : cursor
                        .getString(offset + 3), // colorcatchSN
                cursor.isNull(offset + 4) ? null : cursor
                        .getShort(offset + 4) != 0, // didInAppRestore
                cursor.isNull(offset + 5) ? null : cursor
                        .getInt(offset + 5), // workingColorPos
                cursor.isNull(offset + 6) ? null : cursor
                        .getLong(offset + 6) // defaultSwatchID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor,
            ApplicationState entity, int offset) {
        // Fills an existing instance in place, which is what refresh relies on. The cached swatch
        // fields are left alone, but getSwatch reloads if the new defaultSwatchId differs.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setAppVersion(cursor.isNull(offset + 1) ? null : cursor
                .getDouble(offset + 1));
        entity.setColorcatchPass(cursor.isNull(offset + 2) ? null
                : cursor.getString(offset + 2));
        entity.setColorcatchSN(cursor.isNull(offset + 3) ? null : cursor
                .getString(offset + 3));
        entity.setDidInAppRestore(cursor.isNull(offset + 4) ? null
                : cursor.getShort(offset + 4) != 0);
        entity.setWorkingColorPos(cursor.isNull(offset + 5) ? null
                : cursor.getInt(offset + 5));
        entity.setDefaultSwatchId(cursor.isNull(offset + 6) ? null
                : cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ApplicationState entity, long rowId) {
        // Copies the id SQLite assigned into the entity, so a later update or delete targets that
        // row.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(ApplicationState entity) {
        // An entity without an id counts as not yet stored.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO attach the entities it loads and inserts to this DAO, which
        // is what gives them their session.
        return true;
    }
}
