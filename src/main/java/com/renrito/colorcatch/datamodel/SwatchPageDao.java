/*
 * Maps SwatchPage entities to the SWATCH_PAGE table for greenDAO, with the same positional rule as
 * SwatchDao: ordinal n is bound at index n+1 and read at offset+n. swatchId is a primitive in a
 * NOT NULL column, so it is bound and read with no null handling, unlike the other columns.
 * loadPagesBySwatchId builds a parameterised query once, caches it in pagesQuery and runs a
 * per-thread copy with the requested swatch id.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.internal.DaoConfig;

public class SwatchPageDao extends AbstractDao<SwatchPage, Long> {

    public static final String TABLENAME = "SWATCH_PAGE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NumberOfColors = new Property(1, Integer.class, "numberOfColors", false, "NUMBER_OF_COLORS");
        public final static Property PageNumber = new Property(2, Integer.class, "pageNumber", false, "PAGE_NUMBER");
        /**
         * long.class marks this as a primitive, non-nullable property.
         */
        public final static Property SwatchId = new Property(3, long.class, "swatchId", false, "SWATCH_ID");
        public final static Property PageName = new Property(4, String.class, "pageName", false, "PAGE_NAME");
        public final static Property ImageURL = new Property(5, String.class, "imageURL", false, "IMAGE_URL");
    }

    /**
     * Passed to every page in attachEntity so getSwatch and getSwatchColors can reach other DAOs.
     */
    public DaoSession daoSession;

    /**
     * Built on the first loadPagesBySwatchId call and reused afterwards; creation is guarded by
     * this DAO's monitor.
     */
    public Query<SwatchPage> pagesQuery;
    
    public SwatchPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SWATCH_ID is NOT NULL to match the primitive swatchId field.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH_PAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NUMBER_OF_COLORS\" INTEGER," + // 1: numberOfColors
                "\"PAGE_NUMBER\" INTEGER," + // 2: pageNumber
                "\"SWATCH_ID\" INTEGER NOT NULL ," + // 3: swatchId
                "\"PAGE_NAME\" TEXT," + // 4: pageName
                "\"IMAGE_URL\" TEXT);"); // 5: imageURL
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SwatchPage entity) {
        // Clearing first keeps values from an earlier entity out of slots this entity leaves null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer numberOfColors = entity.getNumberOfColors();
        if (numberOfColors != null) {
            stmt.bindLong(2, numberOfColors);
        }
 
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(3, pageNumber);
        }
        // Always bound because the field is primitive; an unset page binds 0.
        stmt.bindLong(4, entity.getSwatchId());
 
        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(5, pageName);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(6, imageURL);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload for a raw SQLiteStatement; keep both in step.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, SwatchPage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer numberOfColors = entity.getNumberOfColors();
        if (numberOfColors != null) {
            stmt.bindLong(2, numberOfColors);
        }
 
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(3, pageNumber);
        }
        stmt.bindLong(4, entity.getSwatchId());
 
        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(5, pageName);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(6, imageURL);
        }
    }

    @Override
    public final void attachEntity(SwatchPage entity) {
        // After AbstractDao's attach step, the page gets the session and its own dao for
        // relations, delete and update.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }
    
    @Override 
    public Long readKey(Cursor cursor, int rowOffset) {
        return cursor.isNull(rowOffset + 0) ? null : cursor.getLong(rowOffset + 0);
    }    
    
    @Override
    public SwatchPage readEntity(Cursor cursor, int offset) {
        // Column 3 is read without an isNull check because SWATCH_ID cannot be NULL.
        SwatchPage entity = new SwatchPage(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : Integer.valueOf(cursor.getInt(offset + 1)), // numberOfColors
            cursor.isNull(offset + 2) ? null : Integer.valueOf(cursor.getInt(offset + 2)), // pageNumber
            cursor.getLong(offset + 3), // swatchId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pageName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // imageURL
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SwatchPage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumberOfColors(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPageNumber(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSwatchId(cursor.getLong(offset + 3));
        entity.setPageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    public final Long updateKeyAfterInsert(SwatchPage entity, long rowId) {
        // Copies SQLite's rowid, which equals _id for an INTEGER PRIMARY KEY column, into the
        // page.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SwatchPage entity) {
        // Returns null both for a null entity and for a page not yet stored.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SwatchPage entity) {
        // A page counts as stored only once it has an id.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update operations be used for pages.
        return true;
    }
    
    /** Loads the pages of a swatch, ordered by page number. */
    public List<SwatchPage> loadPagesBySwatchId(long swatchId) {
        // Synchronized so two threads making the first call build only one query.
        synchronized (this) {
            if (pagesQuery == null) {
                QueryBuilder<SwatchPage> queryBuilder = queryBuilder();
                // eq(null) creates the SWATCH_ID condition with parameter slot 0, which
                // setParameter fills on every call.
                queryBuilder.where(Properties.SwatchId.eq(null));
                // T is the alias greenDAO gives the main table; in ascending order SQLite puts
                // pages with a NULL PAGE_NUMBER first.
                queryBuilder.orderRaw("T.'PAGE_NUMBER' ASC");
                pagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb a call running on another thread.
        Query<SwatchPage> query = pagesQuery.forCurrentThread();
        // For example, loadPagesBySwatchId(7) runs with SWATCH_ID = 7 and returns that swatch's
        // pages by page number.
        query.setParameter(0, swatchId);
        return query.list();
    }

}
