package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.ab;
import unnamed.cb;
import unnamed.g;
import unnamed.gs;
import unnamed.va;

/**
 * DAO for table "HARMONY".
 */
public class HarmonyDao extends g<Harmony, Long> {

    public static final String TABLENAME = "HARMONY";

    /**
     * Properties of entity Harmony.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static gs Id = new gs(0, Long.class, "id", true, "_id");
        public final static gs HarmonyType = new gs(1, Integer.class, "harmonyType", false, "HARMONY_TYPE");
        public final static gs HarmonyCustomerId = new gs(2, Long.class, "harmonyCustomerId", false, "HARMONY_CUSTOMER_ID");
        public final static gs CompanyId = new gs(3, Integer.class, "companyId", false, "COMPANY_ID");
        public final static gs ReferenceSwatchColorId = new gs(4, Long.class, "referenceSwatchColorId", false, "REFERENCE_SWATCH_COLOR_ID");
    }

    public DaoSession daoSession;

    public HarmonyDao(va config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(ab db, boolean ifNotExists) {
        // Passing ifNotExists as true makes the statement a no-op when the table is already there,
        // instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.d("CREATE TABLE " + constraint + "\"HARMONY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HARMONY_TYPE\" INTEGER," + // 1: harmonyType
                "\"HARMONY_CUSTOMER_ID\" INTEGER," + // 2: harmonyCustomerId
                "\"COMPANY_ID\" INTEGER," + // 3: companyId
                "\"REFERENCE_SWATCH_COLOR_ID\" INTEGER);"); // 4: referenceSwatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(ab db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY\"";
        db.d(sql);
    }

    @Override
	public final void b(Harmony entity) {
        super.b(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
	public final void d(cb record, Harmony entity) {
        // Clearing first matters because null values are skipped below, so a slot left from the
        // previous entity would otherwise be written again.
        record.e();
 
        // The slot numbers are 1-based and follow the column order of createTable; the cursor
        // readers below use the same order, 0-based from offset.
        Long id = entity.getId();
        if (id != null) {
            record.d(1, id);
        }
 
        Integer harmonyType = entity.getType();
        if (harmonyType != null) {
            record.d(2, harmonyType);
        }
 
        // The project id goes into HARMONY_CUSTOMER_ID and the color count into COMPANY_ID; the
        // column names do not match the getters, so moving a value to another slot changes which
        // column it lands in.
        Long harmonyCustomerId = entity.getProjectId();
        if (harmonyCustomerId != null) {
            record.d(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getColorCount();
        if (companyId != null) {
            record.d(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getSwatchPageId();
        if (referenceSwatchColorId != null) {
            record.d(5, referenceSwatchColorId);
        }
    }

    @Override
	public final void e(SQLiteStatement stmt, Harmony entity) {
        // Clearing the bindings keeps a null field from reusing a value bound for an earlier
        // entity, since null fields are skipped and never bound.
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
    public Long o(Harmony entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
	public Harmony J(Cursor cursor, int offset) {
        // Each column is read at offset plus its index, so with offset 3 the id comes from cursor
        // column 3 and the reference swatch color id from column 7.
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
	public void K(Cursor cursor, Harmony entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProjectId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setColorCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSwatchPageId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
	public final Long S(Harmony entity, long rowId) {
        // Once a row is inserted, its row id becomes the entity key, so later saves update that
        // row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long L(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public boolean t(Harmony entity) {
        // An entity with no id counts as never stored.
        return entity.getId() != null;
    }

    @Override
    public final boolean y() {
        return true;
    }
    
}
