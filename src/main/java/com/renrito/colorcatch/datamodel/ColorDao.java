/*
 * Maps Color entities to and from rows of the COLOR table through greenDAO. createTable and
 * dropTable manage the schema, the two bindValues methods write an entity's fields into statement
 * parameters 1 to 13, and the readEntity methods build or refill an entity from a cursor, starting
 * at a column offset. The ordinals in Properties, the column list in createTable, the bind indexes
 * and the cursor offsets must all agree, so adding or moving a column means changing every one of
 * them. Entities that greenDAO attaches get the shared DaoSession, and findBySampleId builds one
 * query on first use and reuses it.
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

/** 
 * DAO for table "COLOR".
*/
public class ColorDao extends AbstractDao<Color, Long> {

    /**
     * greenDAO uses this as the table name; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "COLOR";

    /**
     * Set by the constructor and handed to each entity in attachEntity.
     */
    public DaoSession daoSession;


    /** Properties of entity Color.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its zero-based column ordinal, which is the cursor
         * offset added in readEntity and one less than the bind index in bindValues; Id is the
         * primary key stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MR = new Property(1, Integer.class, "mR", false, "M_R");
        public final static Property MG = new Property(2, Integer.class, "mG", false, "M_G");
        public final static Property MB = new Property(3, Integer.class, "mB", false, "M_B");
        public final static Property BleachMode = new Property(4, Integer.class, "bleachMode", false, "BLEACH_MODE");
        public final static Property BleachValue = new Property(5, Double.class, "bleachValue", false, "BLEACH_VALUE");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property TextureScale = new Property(7, Float.class, "textureScale", false, "TEXTURE_SCALE");
        public final static Property Position = new Property(8, Integer.class, "position", false, "POSITION");
        public final static Property SwatchColorId = new Property(9, Long.class, "swatchColorId", false, "SWATCH_COLOR_ID");
        public final static Property TextureId = new Property(10, Long.class, "textureId", false, "TEXTURE_ID");
        public final static Property ColorSampleId = new Property(11, Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID");
        /**
         * Declared with primitive boolean, matching the NOT NULL column, which is therefore always
         * bound as 1 or 0.
         */
        public final static Property IsNullSwatchColor = new Property(12, boolean.class, "isNullSwatchColor", false, "IS_NULL_SWATCH_COLOR");
    }

    /**
     * Null until the first findBySampleId call, which builds it under a lock on this DAO; later
     * calls reuse it.
     */
    public Query<Color> sample_ColorsQuery;

    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COLOR" (...), so
        // calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_R\" INTEGER," + // 1: mR
                "\"M_G\" INTEGER," + // 2: mG
                "\"M_B\" INTEGER," + // 3: mB
                "\"BLEACH_MODE\" INTEGER," + // 4: bleachMode
                "\"BLEACH_VALUE\" REAL," + // 5: bleachValue
                "\"NOTE\" TEXT," + // 6: note
                "\"TEXTURE_SCALE\" REAL," + // 7: textureScale
                "\"POSITION\" INTEGER," + // 8: position
                "\"SWATCH_COLOR_ID\" INTEGER," + // 9: swatchColorId
                "\"TEXTURE_ID\" INTEGER," + // 10: textureId
                "\"COLOR_SAMPLE_ID\" INTEGER," + // 11: colorSampleId
                "\"IS_NULL_SWATCH_COLOR\" INTEGER NOT NULL );"); // 12: isNullSwatchColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "COLOR"; with false the statement
        // fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Color entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound, so without this clear a skipped parameter would keep the previous entity's value
        // instead of becoming SQL NULL.
        stmt.clearBindings();
 
        // When the row id is null, parameter 1 stays unbound, so the INTEGER PRIMARY KEY column
        // receives NULL and SQLite assigns a new row id on insert.
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mR = entity.getSampleIndex();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }
 
        Integer mG = entity.getSampleX();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }
 
        Integer mB = entity.getSampleY();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }
 
        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }
 
        Double bleachValue = entity.getBleach();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        // The Float is widened to double because values for the REAL column are bound as doubles.
        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            stmt.bindDouble(8, textureScale);
        }
 
        Integer position = entity.getCreationType();
        if (position != null) {
            stmt.bindLong(9, position);
        }
 
        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }
 
        Long colorSampleId = entity.getPageId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        // isEmpty is bound without a null check, so parameter 13 is always set: true gives 1 and
        // false gives 0.
        stmt.bindLong(13, entity.isEmpty() ? 1L: 0L);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Color entity) {
        // Same mapping as the SQLiteStatement overload, for greenDAO's Database abstraction; both
        // overloads must change together to keep their parameter indexes equal.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mR = entity.getSampleIndex();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }
 
        Integer mG = entity.getSampleX();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }
 
        Integer mB = entity.getSampleY();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }
 
        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }
 
        Double bleachValue = entity.getBleach();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            stmt.bindDouble(8, textureScale);
        }
 
        Integer position = entity.getCreationType();
        if (position != null) {
            stmt.bindLong(9, position);
        }
 
        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }
 
        Long colorSampleId = entity.getPageId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        stmt.bindLong(13, entity.isEmpty() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor and is non-zero when the
        // entity is part of a wider row; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Color readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because the primitive cursor getters
        // cannot return null; column 12 has no such check and is read as a short, where any
        // non-zero value gives true.
        Color entity = new Color(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mR
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mG
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mB
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bleachMode
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // bleachValue
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // textureScale
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // position
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // swatchColorId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // textureId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // colorSampleId
            cursor.getShort(offset + 12) != 0 // isNullSwatchColor
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Color entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the constructor call above.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSampleIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSampleX(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSampleY(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBleachMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBleach(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextureScale(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setCreationType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSwatchColorId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTextureId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPageId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        // A stored 1 gives setEmpty(true) and 0 gives setEmpty(false).
        entity.setEmpty(cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Color entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Color entity) {
        // Requires a non-null entity; the result is true only once a row id is set, for example by
        // updateKeyAfterInsert after an insert.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for Color entities.
        return true;
    }
    
    /** Returns the colors of the given color sample, ordered by position. */
    public List<Color> findBySampleId(Long pageId) {
        // The lock makes concurrent first calls build only one shared query.
        synchronized (this) {
            if (sample_ColorsQuery == null) {
                QueryBuilder<Color> queryBuilder = queryBuilder();
                // The null passed to eq is a placeholder for parameter 0, which every call sets to
                // pageId below.
                queryBuilder.where(Properties.ColorSampleId.eq(null));
                // T is the alias the query builder gives the COLOR table, so rows come back in
                // ascending POSITION order.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                sample_ColorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the cached query, so setting the
        // parameter here does not disturb other threads using the same query.
        Query<Color> query = sample_ColorsQuery.forCurrentThread();
        // For pageId 5 this lists the rows whose COLOR_SAMPLE_ID is 5; a null pageId matches no
        // rows, because SQL equality with NULL is never true.
        query.setParameter(0, pageId);
        return query.list();
    }

    @Override
    public final Long updateKeyAfterInsert(Color entity, long rowId) {
        // greenDAO calls this after an insert with the row id SQLite assigned; storing it on the
        // entity makes hasKey true, so later updates and deletes can find the row.
        entity.setRowId(rowId);
        return rowId;
    }
    

    @Override
    public final void attachEntity(Color entity) {
        // The base class handling runs first; only then is this DAO's session passed to the
        // entity.
        super.attachEntity(entity);
        entity.attachToSession(daoSession);
    }

}
