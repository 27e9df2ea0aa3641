/*
 * Maps Swatch entities to rows of the SWATCH table for greenDAO's AbstractDao, which drives
 * inserts, updates and loads through the overrides here. The column order in Properties, the
 * CREATE TABLE statement, the one-based bind indices and the zero-based cursor offsets must stay
 * in step: the property with ordinal n is bound at index n+1 and read at offset+n. A null field is
 * stored by leaving its bind slot empty after clearBindings, and is restored by an isNull check on
 * read. Dates travel as epoch milliseconds and Booleans as 0 or 1 integers, and each attached
 * Swatch receives the session so it can resolve its relations.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class SwatchDao extends AbstractDao<Swatch, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "SWATCH";

    /**
     * Each descriptor holds ordinal, Java type, property name, primary-key flag and column name;
     * the ordinal is the column's position in the row and the cursor offset readEntity uses, and
     * Id is the only key, stored in the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SwatchServerID = new Property(2, Long.class, "swatchServerID", false, "SWATCH_SERVER_ID");
        public final static Property CmykProfileICC = new Property(3, String.class, "cmykProfileICC", false, "CMYK_PROFILE_ICC");
        public final static Property SRGBProfileICC = new Property(4, String.class, "sRGBProfileICC", false, "S_RGBPROFILE_ICC");
        public final static Property PreColorName = new Property(5, String.class, "preColorName", false, "PRE_COLOR_NAME");
        public final static Property PostColorName = new Property(6, String.class, "postColorName", false, "POST_COLOR_NAME");
        public final static Property Logo = new Property(7, String.class, "logo", false, "LOGO");
        public final static Property SwatchDescription = new Property(8, String.class, "swatchDescription", false, "SWATCH_DESCRIPTION");
        public final static Property ColorsPerPage = new Property(9, Integer.class, "colorsPerPage", false, "COLORS_PER_PAGE");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        /**
         * Declared as Date but kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property UpdateDate = new Property(11, Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property SwatchInappID = new Property(12, String.class, "swatchInappID", false, "SWATCH_INAPP_ID");
        /**
         * The three Boolean properties are stored as INTEGER 0 or 1, with null kept as SQL NULL.
         */
        public final static Property HasNanoColors = new Property(13, Boolean.class, "hasNanoColors", false, "HAS_NANO_COLORS");
        public final static Property HasNano2Colors = new Property(14, Boolean.class, "hasNano2Colors", false, "HAS_NANO2_COLORS");
        public final static Property IsSelectedForSearch = new Property(15, Boolean.class, "isSelectedForSearch", false, "IS_SELECTED_FOR_SEARCH");

    }

    /**
     * Handed to every Swatch in attachEntity so the entity can resolve relations through the same
     * session.
     */
    public DaoSession daoSession;


    /**
     * Keeps its own reference to the session besides passing it to AbstractDao, because
     * attachEntity needs it.
     */
    public SwatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "SWATCH" (...), so
        // a repeat call on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the rowid: inserting with it
        // unbound makes SQLite assign one, which updateKeyAfterInsert then copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SWATCH_SERVER_ID\" INTEGER," + // 2: swatchServerID
                "\"CMYK_PROFILE_ICC\" TEXT," + // 3: cmykProfileICC
                "\"S_RGBPROFILE_ICC\" TEXT," + // 4: sRGBProfileICC
                "\"PRE_COLOR_NAME\" TEXT," + // 5: preColorName
                "\"POST_COLOR_NAME\" TEXT," + // 6: postColorName
                "\"LOGO\" TEXT," + // 7: logo
                "\"SWATCH_DESCRIPTION\" TEXT," + // 8: swatchDescription
                "\"COLORS_PER_PAGE\" INTEGER," + // 9: colorsPerPage
                "\"STATUS\" INTEGER," + // 10: status
                "\"UPDATE_DATE\" INTEGER," + // 11: updateDate
                "\"SWATCH_INAPP_ID\" TEXT," + // 12: swatchInappID
                "\"HAS_NANO_COLORS\" INTEGER," + // 13: hasNanoColors
                "\"HAS_NANO2_COLORS\" INTEGER," + // 14: hasNano2Colors
                "\"IS_SELECTED_FOR_SEARCH\" INTEGER);"); // 15: isSelectedForSearch
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Swatch entity) {
        // Clearing first means a value bound for an earlier entity on the same statement cannot
        // linger in a slot this entity leaves null.
        stmt.clearBindings();

        // A null id stays unbound, so an insert gets a fresh rowid from SQLite.
        Long id = entity.getDatabaseId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long swatchServerID = entity.getServerId();
        if (swatchServerID != null) {
            stmt.bindLong(3, swatchServerID);
        }
 
        // Column 4 (CMYK_PROFILE_ICC) is filled from getInappId; several columns here are fed by
        // getters whose names differ from the column, and readEntity writes each column back
        // through the setter of the same pairing, so any change must be made identically in both
        // bindValues overloads and both readEntity methods.
        String cmykProfileICC = entity.getInappId();
        if (cmykProfileICC != null) {
            stmt.bindString(4, cmykProfileICC);
        }
 
        String sRGBProfileICC = entity.getCategory();
        if (sRGBProfileICC != null) {
            stmt.bindString(5, sRGBProfileICC);
        }
 
        String preColorName = entity.getShopUrl();
        if (preColorName != null) {
            stmt.bindString(6, preColorName);
        }
 
        String postColorName = entity.getWebUrl();
        if (postColorName != null) {
            stmt.bindString(7, postColorName);
        }
 
        String logo = entity.getImportPath();
        if (logo != null) {
            stmt.bindString(8, logo);
        }
 
        String swatchDescription = entity.getSummary();
        if (swatchDescription != null) {
            stmt.bindString(9, swatchDescription);
        }
 
        // The Integer is widened to long for binding and read back with getInt.
        Integer colorsPerPage = entity.getVersion();
        if (colorsPerPage != null) {
            stmt.bindLong(10, colorsPerPage);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        // Stored as getTime(), so a Date one second after the epoch is bound as 1000.
        Date updateDate = entity.getModifiedDate();
        if (updateDate != null) {
            stmt.bindLong(12, updateDate.getTime());
        }
 
        String swatchInappID = entity.getHash();
        if (swatchInappID != null) {
            stmt.bindString(13, swatchInappID);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            // true binds 1 and false binds 0; on read any nonzero value becomes true.
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNano2Colors = entity.getHasNanoColorsSecondary();
        if (hasNano2Colors != null) {
            stmt.bindLong(15, hasNano2Colors ? 1L: 0L);
        }
 
        Boolean isSelectedForSearch = entity.getFlagged();
        if (isSelectedForSearch != null) {
            stmt.bindLong(16, isSelectedForSearch ? 1L: 0L);
        }
    }

    /**
     * Same column mapping as the DatabaseStatement overload but for a raw Android SQLiteStatement;
     * the two overloads have to be changed together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Swatch entity) {
        stmt.clearBindings();
 
        Long id = entity.getDatabaseId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long swatchServerID = entity.getServerId();
        if (swatchServerID != null) {
            stmt.bindLong(3, swatchServerID);
        }
 
        String cmykProfileICC = entity.getInappId();
        if (cmykProfileICC != null) {
            stmt.bindString(4, cmykProfileICC);
        }
 
        String sRGBProfileICC = entity.getCategory();
        if (sRGBProfileICC != null) {
            stmt.bindString(5, sRGBProfileICC);
        }
 
        String preColorName = entity.getShopUrl();
        if (preColorName != null) {
            stmt.bindString(6, preColorName);
        }
 
        String postColorName = entity.getWebUrl();
        if (postColorName != null) {
            stmt.bindString(7, postColorName);
        }
 
        String logo = entity.getImportPath();
        if (logo != null) {
            stmt.bindString(8, logo);
        }
 
        String swatchDescription = entity.getSummary();
        if (swatchDescription != null) {
            stmt.bindString(9, swatchDescription);
        }
 
        Integer colorsPerPage = entity.getVersion();
        if (colorsPerPage != null) {
            stmt.bindLong(10, colorsPerPage);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Date updateDate = entity.getModifiedDate();
        if (updateDate != null) {
            stmt.bindLong(12, updateDate.getTime());
        }
 
        String swatchInappID = entity.getHash();
        if (swatchInappID != null) {
            stmt.bindString(13, swatchInappID);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNano2Colors = entity.getHasNanoColorsSecondary();
        if (hasNano2Colors != null) {
            stmt.bindLong(15, hasNano2Colors ? 1L: 0L);
        }
 
        Boolean isSelectedForSearch = entity.getFlagged();
        if (isSelectedForSearch != null) {
            stmt.bindLong(16, isSelectedForSearch ? 1L: 0L);
        }
    }

    @Override
    public final void attachEntity(Swatch entity) {
        // After AbstractDao's own attach step, the session is passed to the entity so its relation
        // getters can work.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }
    
    @Override 
    public Long readKey(Cursor cursor, int rowOffset) {
        // The key is the first column of the row starting at rowOffset; a NULL id gives null
        // rather than 0.
        return cursor.isNull(rowOffset + 0) ? null : cursor.getLong(rowOffset + 0);
    }    

    @Override
    public Swatch readEntity(Cursor cursor, int offset) {
        // Builds a new Swatch from the 16 columns starting at offset, in constructor-argument
        // order, so this entity's columns may start later in a wider row. Each column is checked
        // with isNull first, because getLong or getInt on NULL would give 0 instead of null; flags
        // become true when getShort is nonzero.
        Swatch entity = new Swatch(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // swatchServerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cmykProfileICC
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sRGBProfileICC
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // preColorName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // postColorName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // logo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // swatchDescription
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // colorsPerPage
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)), // updateDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // swatchInappID
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // hasNanoColors
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // hasNano2Colors
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // isSelectedForSearch
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Swatch entity, int offset) {
        // Refreshes an existing entity in place from the row, with the same offsets and setter
        // pairing as the constructing readEntity.
        entity.setDatabaseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setInappId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShopUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWebUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImportPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // The stored milliseconds are turned back into a Date.
        entity.setModifiedDate(cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11)));
        entity.setHash(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHasNanoColors(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setHasNanoColorsSecondary(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setFlagged(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }
    
    @Override
    public final Long updateKeyAfterInsert(Swatch entity, long rowId) {
        // After an insert the SQLite rowid is the _id value, so an entity inserted without an id
        // receives its new id here.
        entity.setDatabaseId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Swatch entity) {
        // Returns null both for a null entity and for one not yet stored.
        if(entity != null) {
            return entity.getDatabaseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Swatch entity) {
        // An entity counts as stored only once it has a database id.
        return entity.getDatabaseId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update operations be used for Swatch rows.
        return true;
    }
    
}
