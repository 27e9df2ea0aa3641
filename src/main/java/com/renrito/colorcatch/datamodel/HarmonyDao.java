/*
 * Persists Harmony entities in the HARMONY table through greenDAO's AbstractDao, with five integer
 * columns keyed by "_id". createTable and dropTable manage the schema. The two bindValues
 * overloads turn an entity into statement parameters for insert and update. The readEntity
 * overloads and readKey rebuild entities and keys from cursor rows. attachEntity hands the shared
 * DaoSession to each entity this DAO manages.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HARMONY".
 */
public class HarmonyDao extends AbstractDao<Harmony, Long> {

    /**
     * Table name, which matches the quoted name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "HARMONY";

    /**
     * Properties of entity Harmony.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the column's position in a row (0 to 4), and it is the offset
         * that readEntity adds to its cursor start. The bind index in bindValues is that ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HarmonyType = new Property(1, Integer.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property HarmonyCustomerId = new Property(2, Long.class, "harmonyCustomerId", false, "HARMONY_CUSTOMER_ID");
        public final static Property CompanyId = new Property(3, Integer.class, "companyId", false, "COMPANY_ID");
        public final static Property ReferenceSwatchColorId = new Property(4, Long.class, "referenceSwatchColorId", false, "REFERENCE_SWATCH_COLOR_ID");
    }

    /**
     * Session passed to each attached entity, so the entity can resolve its relations.
     */
    public DaoSession daoSession;

    public HarmonyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, CREATE TABLE IF NOT EXISTS makes the call a no-op on an
        // existing table instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HARMONY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HARMONY_TYPE\" INTEGER," + // 1: harmonyType
                "\"HARMONY_CUSTOMER_ID\" INTEGER," + // 2: harmonyCustomerId
                "\"COMPANY_ID\" INTEGER," + // 3: companyId
                "\"REFERENCE_SWATCH_COLOR_ID\" INTEGER);"); // 4: referenceSwatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY\"";
        db.execSQL(sql);
    }

    @Override
	public final void attachEntity(Harmony entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it gets the session it needs for its own
        // lookups.
        entity.attachDaoSession(daoSession);
    }

    @Override
	public final void bindValues(DatabaseStatement stmt, Harmony entity) {
        // Clearing first matters because the statement is reused. A null field below is skipped
        // rather than bound, so without this it would keep the previous entity's value instead of
        // becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so on insert SQLite assigns the INTEGER PRIMARY
        // KEY itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getType();
        if (harmonyType != null) {
            stmt.bindLong(2, harmonyType);
        }
 
        Long harmonyCustomerId = entity.getProjectId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getColorCount();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getSwatchPageId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    @Override
	public final void bindValues(SQLiteStatement stmt, Harmony entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement. Both
        // must be changed together so that the column order stays in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getType();
        if (harmonyType != null) {
            stmt.bindLong(2, harmonyType);
        }
 
        Long harmonyCustomerId = entity.getProjectId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getColorCount();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getSwatchPageId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    @Override
    public Long getKey(Harmony entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
	public Harmony readEntity(Cursor cursor, int offset) {
        // Columns are read from offset, so this works when HARMONY's columns start mid-row in a
        // joined query. Each nullable column maps to null instead of 0.
        Harmony entity = new Harmony( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // harmonyType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // harmonyCustomerId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // companyId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // referenceSwatchColorId
        );
        return entity;
    }
     
    @Override
	public void readEntity(Cursor cursor, Harmony entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProjectId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setColorCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSwatchPageId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
	public final Long updateKeyAfterInsert(Harmony entity, long rowId) {
        // Writes the SQLite row id back into the entity after insert, so hasKey then reports true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Harmony entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows update calls on stored entities, not only insert and delete.
        return true;
    }
    
}
