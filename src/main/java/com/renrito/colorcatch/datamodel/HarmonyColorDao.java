/*
 * Maps HarmonyColor entities to the HARMONY_COLOR table: it issues the DDL, binds fields into
 * slots 1 to 4, reads them back from cursor offsets 0 to 3, handles the key, and provides two
 * lookup queries that are built on first use. harmonyId and swatchColorId are primitive longs
 * backed by NOT NULL columns, so they are always bound and read directly, while id and
 * colorPosition go through null checks. findByHarmonyId serves Harmony.getHarmonyColors, and
 * findBySwatchColorId finds the rows that use a given swatch color. Both build their query once
 * per DAO under a lock and run a per-thread copy.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;

public class HarmonyColorDao extends AbstractDao<HarmonyColor, Long> {

    public static final String TABLENAME = "HARMONY_COLOR";

    /**
     * Properties of entity HarmonyColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column offset that readEntity uses and is one less than the bind
         * slot.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ColorPosition = new Property(1, Integer.class, "colorPosition", false, "COLOR_POSITION");
        public final static Property HarmonyId = new Property(2, long.class, "harmonyId", false, "HARMONY_ID");
        public final static Property SwatchColorId = new Property(3, long.class, "swatchColorId", false, "SWATCH_COLOR_ID");
    }

    /**
     * Kept so attachEntity can hand the session to each HarmonyColor, which needs it to resolve
     * its harmony and swatch color.
     */
    public DaoSession daoSession;

    public HarmonyColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creation into a no-op when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HARMONY_COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COLOR_POSITION\" INTEGER," + // 1: colorPosition
                "\"HARMONY_ID\" INTEGER NOT NULL ," + // 2: harmonyId
                "\"SWATCH_COLOR_ID\" INTEGER NOT NULL );"); // 3: swatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS stops the drop from failing when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY_COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void attachEntity(HarmonyColor entity) {
        super.attachEntity(entity);
        // Without this step the entity's to-one getters throw DaoException because the entity is
        // detached.
        entity.attachDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, HarmonyColor entity) {
        // Clears values left in a reused statement, so a null id or position binds as NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        // The foreign keys are primitives, so they are always bound, and an unset one is stored as
        // 0.
        stmt.bindLong(3, entity.getHarmonyId());
        stmt.bindLong(4, entity.getSwatchColorId());
    }

    /**
     * Mirrors the DatabaseStatement overload. Both must change together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, HarmonyColor entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        stmt.bindLong(3, entity.getHarmonyId());
        stmt.bindLong(4, entity.getSwatchColorId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key instead of the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HarmonyColor readEntity(Cursor cursor, int offset) {
        // Column i of the row sits at offset + i; only the nullable columns are checked with
        // isNull.
        HarmonyColor entity = new HarmonyColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // colorPosition
            cursor.getLong(offset + 2), // harmonyId
            cursor.getLong(offset + 3) // swatchColorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HarmonyColor entity, int offset) {
        // Refreshes an existing instance in place; a changed harmonyId or swatchColorId makes the
        // entity's cached relations reload on their next access.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHarmonyId(cursor.getLong(offset + 2));
        entity.setSwatchColorId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(HarmonyColor entity, long rowId) {
        // Writes the assigned row id back into the entity; an insert that gets row 12 leaves
        // getId() returning 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HarmonyColor entity) {
        // Accepts a null entity, whereas hasKey below does not.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(HarmonyColor entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
 
    /**
     * Shared query for findByHarmonyId, built the first time it is used.
     */
    public Query<HarmonyColor> harmonyIdQuery;

    /** Internal query to resolve the "harmonyColors" to-many relationship of Harmony. */
    public List<HarmonyColor> findByHarmonyId(long harmonyId) {
        synchronized (this) {
            // The null check and the build run under the DAO lock, so only one thread builds the
            // query.
            if (harmonyIdQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.HarmonyId.eq(null));
                // Orders by COLOR_POSITION through the builder's table alias T, so a harmony's
                // colors come back in position order; rows with a NULL position sort first in
                // SQLite's ascending order.
                queryBuilder.orderRaw("T.'COLOR_POSITION' ASC");
                harmonyIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting parameter 0
        // does not interfere with other callers.
        Query<HarmonyColor> query = harmonyIdQuery.forCurrentThread();
        // Parameter 0 is the HarmonyId condition from the where clause.
        query.setParameter(0, harmonyId);
        return query.list();
    }
 
    /**
     * Shared query for findBySwatchColorId, built the first time it is used under the same lock
     * pattern.
     */
    public Query<HarmonyColor> swatchColorIdQuery;

    /** Queries the harmony colors that use the given swatch color, ordered by harmony. */
    public List<HarmonyColor> findBySwatchColorId(long swatchColorId) {
        synchronized (this) {
            if (swatchColorIdQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SwatchColorId.eq(null));
                // Rows come back sorted by harmony id ascending, so rows that belong to the same
                // harmony are adjacent.
                queryBuilder.orderRaw("T.'HARMONY_ID' ASC");
                swatchColorIdQuery = queryBuilder.build();
            }
        }
        Query<HarmonyColor> query = swatchColorIdQuery.forCurrentThread();
        // Parameter 0 is the SwatchColorId condition; the result is empty when no harmony uses the
        // color.
        query.setParameter(0, swatchColorId);
        return query.list();
    }

}
