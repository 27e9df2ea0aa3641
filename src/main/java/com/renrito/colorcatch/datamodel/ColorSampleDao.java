/*
 * Maps ColorSample entities to and from the COLOR_SAMPLE table through greenDAO's AbstractDao.
 * createTable and dropTable issue the DDL. The two bindValues overloads write an entity's fields
 * into statement slots 1 to 9, and the readEntity overloads read them back from cursor columns
 * offset + 0 to offset + 8, so the Properties ordinals, the DDL, the binders and the readers must
 * stay in the same order. After an insert the new row id is written back into the entity, and
 * attachEntity gives each attached entity this DAO's session. findByProjectId builds one shared
 * query per DAO the first time it is called and then runs a per-thread copy of it.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;

public class ColorSampleDao extends AbstractDao<ColorSample, Long> {

    public static final String TABLENAME = "COLOR_SAMPLE";

    /**
     * Properties of entity ColorSample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its cursor column index relative to the read offset and is
         * one less than its bind slot. Id maps to the _id column and is the only property flagged
         * as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreationDate = new Property(2, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Harmony = new Property(3, String.class, "harmony", false, "HARMONY");
        public final static Property Notes = new Property(4, String.class, "notes", false, "NOTES");
        public final static Property SampleType = new Property(5, Integer.class, "sampleType", false, "SAMPLE_TYPE");
        /**
         * HarmonyType is declared as primitive int, matching its NOT NULL column, so it is bound
         * and read without a null check.
         */
        public final static Property HarmonyType = new Property(6, int.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property ImageURL = new Property(7, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property ProjectId = new Property(8, Long.class, "projectId", false, "PROJECT_ID");
    }

    public DaoSession daoSession;

    /**
     * The session is kept so attachEntity can pass it on to every entity this DAO attaches.
     */
    public ColorSampleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR_SAMPLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATION_DATE\" INTEGER," + // 2: creationDate
                "\"HARMONY\" TEXT," + // 3: harmony
                "\"NOTES\" TEXT," + // 4: notes
                "\"SAMPLE_TYPE\" INTEGER," + // 5: sampleType
                "\"HARMONY_TYPE\" INTEGER NOT NULL ," + // 6: harmonyType
                "\"IMAGE_URL\" TEXT," + // 7: imageURL
                "\"PROJECT_ID\" INTEGER);"); // 8: projectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR_SAMPLE\"";
        db.execSQL(sql);
    }

    @Override
    public final void attachEntity(ColorSample entity) {
        // The base class handles the entity first; the entity then gets the session so that its
        // own lookups can reach other DAOs.
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, ColorSample entity) {
        // A compiled statement can be reused, so clearing first makes every slot skipped for a
        // null field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so on insert SQLite assigns the INTEGER PRIMARY KEY
        // itself.
        Long id = entity.getSampleId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The NAME column is filled from getColorsSummary, and NOTES below from getTitle;
        // readEntity uses the matching setters, so renaming a column mapping means changing both
        // directions.
        String name = entity.getColorsSummary();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates are stored as epoch milliseconds: a Date 1000 ms after the epoch is stored as
            // the integer 1000, and readEntity rebuilds it with new Date(long).
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getTitle();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        // Slot 7 is HARMONY_TYPE, which is NOT NULL, so getSequence is bound unconditionally.
        stmt.bindLong(7, entity.getSequence());
 
        String imageURL = entity.getImageName();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        // PROJECT_ID comes from getSourceId and is the column findByProjectId filters on.
        Long projectId = entity.getSourceId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload. Both must change together when a column is added.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ColorSample entity) {
        stmt.clearBindings();
 
        Long id = entity.getSampleId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getColorsSummary();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getTitle();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        stmt.bindLong(7, entity.getSequence());
 
        String imageURL = entity.getImageName();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        Long projectId = entity.getSourceId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id; calling Cursor.getLong on a NULL column would give 0
        // instead.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ColorSample readEntity(Cursor cursor, int offset) {
        // Column i of the row is at offset + i, so with offset 0 the id is column 0 and the
        // project id is column 8. Nullable columns are checked with isNull first, because getInt
        // and getLong turn NULL into 0.
        ColorSample entity = new ColorSample( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // harmony
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // notes
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sampleType
            cursor.getInt(offset + 6), // harmonyType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageURL
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // projectId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ColorSample entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the
        // constructor-based overload.
        entity.setSampleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorsSummary(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setHarmony(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSampleType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // HARMONY_TYPE is read without a null check because the column is NOT NULL.
        entity.setSequence(cursor.getInt(offset + 6));
        entity.setImageName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSourceId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ColorSample entity, long rowId) {
        // Copies the new row id into the entity so a later update or delete can find the row; an
        // insert that gets row 42 leaves getSampleId() returning 42.
        entity.setSampleId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ColorSample entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getSampleId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ColorSample entity) {
        // Unlike getKey, this dereferences the entity, so the argument must not be null.
        return entity.getSampleId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
 
    /**
     * Built once and shared; each call works on a forCurrentThread() copy, so parameters set on
     * one thread do not affect another thread.
     */
    public Query<ColorSample> projectSamplesQuery;

    /** Queries the samples of the given project, ordered by creation date. */
    public List<ColorSample> findByProjectId(Long projectId) {
        synchronized (this) {
            // The null check and the build happen under the DAO lock, so only one thread builds
            // the query. The ProjectId condition becomes parameter 0 of the built query, and each
            // call sets it below.
            if (projectSamplesQuery == null) {
                QueryBuilder<ColorSample> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ProjectId.eq(null));
                // Raw ORDER BY that uses the builder's table alias T, so the oldest samples come
                // first.
                queryBuilder.orderRaw("T.'CREATION_DATE' ASC");
                projectSamplesQuery = queryBuilder.build();
            }
        }
        Query<ColorSample> query = projectSamplesQuery.forCurrentThread();
        // Parameter 0 is the ProjectId condition from the where clause above.
        query.setParameter(0, projectId);
        return query.list();
    }

}
