/*
 * Maps swatch color rows between the SQLite table SWATCH_COLOR and SwatchColor objects for
 * greenDAO, whose AbstractDao base class drives the callbacks here. On write, the base class asks
 * bindValues to copy the entity's 28 fields into a prepared statement by position, and
 * updateKeyAfterInsert then stores the new row id back on the entity. On read, readKey, and either
 * form of readEntity, turn a cursor row into a key or an entity, and attachEntity hands the shared
 * DaoSession to each attached entity. The same column order is repeated in Properties,
 * createTable, both bindValues methods and both readEntity methods, so it must be changed in all
 * of them together. loadColorsForPage builds one query for a page's colors the first time it runs
 * and reuses it on later calls.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;

/** 
 * DAO for table "SWATCH_COLOR".
*/
public class SwatchColorDao extends AbstractDao<SwatchColor, Long> {

    /**
     * Same name as the quoted table used by createTable and dropTable; the SQL there spells the
     * name out instead of reading this constant.
     */
    public static final String TABLENAME = "SWATCH_COLOR";

    /**
     * Properties of entity SwatchColor.<br/>
     * Can be used for query building and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which must match its place in createTable,
         * its read index (offset + position) and its bind index (position + 1). Only Id passes
         * true, marking it as the primary key, and the last argument is the SQL column name used
         * when building queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Name2 = new Property(2, String.class, "name2", false, "NAME2");
        public final static Property CR = new Property(3, Integer.class, "cR", false, "C_R");
        public final static Property CG = new Property(4, Integer.class, "cG", false, "C_G");
        public final static Property CB = new Property(5, Integer.class, "cB", false, "C_B");
        public final static Property SR = new Property(6, Integer.class, "sR", false, "S_R");
        public final static Property SG = new Property(7, Integer.class, "sG", false, "S_G");
        public final static Property SB = new Property(8, Integer.class, "sB", false, "S_B");
        /**
         * The Double properties here map to REAL columns, and the Integer ones map to INTEGER
         * columns read back with getInt.
         */
        public final static Property NanoR = new Property(9, Double.class, "nanoR", false, "NANO_R");
        public final static Property NanoG = new Property(10, Double.class, "nanoG", false, "NANO_G");
        public final static Property NanoB = new Property(11, Double.class, "nanoB", false, "NANO_B");
        public final static Property Nano2R = new Property(12, Double.class, "nano2R", false, "NANO2_R");
        public final static Property Nano2G = new Property(13, Double.class, "nano2G", false, "NANO2_G");
        public final static Property Nano2B = new Property(14, Double.class, "nano2B", false, "NANO2_B");
        public final static Property CmykC = new Property(15, Integer.class, "cmykC", false, "CMYK_C");
        public final static Property CmykM = new Property(16, Integer.class, "cmykM", false, "CMYK_M");
        public final static Property CmykY = new Property(17, Integer.class, "cmykY", false, "CMYK_Y");
        public final static Property CmykK = new Property(18, Integer.class, "cmykK", false, "CMYK_K");
        public final static Property LabL = new Property(19, Double.class, "labL", false, "LAB_L");
        public final static Property LabA = new Property(20, Double.class, "labA", false, "LAB_A");
        public final static Property LabB = new Property(21, Double.class, "labB", false, "LAB_B");
        public final static Property Reflectance = new Property(22, Integer.class, "reflectance", false, "REFLECTANCE");
        public final static Property NameForSearch = new Property(23, String.class, "nameForSearch", false, "NAME_FOR_SEARCH");
        public final static Property Name2ForSearch = new Property(24, String.class, "name2ForSearch", false, "NAME2_FOR_SEARCH");
        public final static Property TextureImageURL = new Property(25, String.class, "textureImageURL", false, "TEXTURE_IMAGE_URL");
        public final static Property SwatchPagePosition = new Property(26, Integer.class, "swatchPagePosition", false, "SWATCH_PAGE_POSITION");
        /**
         * The only property with a primitive type, which matches the NOT NULL column
         * SWATCH_PAGE_ID; bindValues and readEntity handle it without any null check.
         */
        public final static Property SwatchPageId = new Property(27, long.class, "swatchPageId", false, "SWATCH_PAGE_ID");
    }

    /**
     * Kept so that attachEntity can give the same session to every entity this DAO attaches.
     */
    public DaoSession daoSession;

    /**
     * Stays null until the first call to loadColorsForPage, which builds it once inside a
     * synchronized block; later calls only derive per-thread copies from it.
     */
    public Query<SwatchColor> pageQuery;

    public SwatchColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists = true gives CREATE TABLE IF NOT EXISTS "SWATCH_COLOR" (...),
        // which does nothing if the table already exists; false makes SQLite fail when the table
        // is present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines positions 0 to 27, which all bind and read code depends
        // on. Changing it without changing Properties, bindValues and readEntity would shift
        // values into the wrong columns.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH_COLOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME2\" TEXT," + // 2: name2
                "\"C_R\" INTEGER," + // 3: cR
                "\"C_G\" INTEGER," + // 4: cG
                "\"C_B\" INTEGER," + // 5: cB
                "\"S_R\" INTEGER," + // 6: sR
                "\"S_G\" INTEGER," + // 7: sG
                "\"S_B\" INTEGER," + // 8: sB
                "\"NANO_R\" REAL," + // 9: nanoR
                "\"NANO_G\" REAL," + // 10: nanoG
                "\"NANO_B\" REAL," + // 11: nanoB
                "\"NANO2_R\" REAL," + // 12: nano2R
                "\"NANO2_G\" REAL," + // 13: nano2G
                "\"NANO2_B\" REAL," + // 14: nano2B
                "\"CMYK_C\" INTEGER," + // 15: cmykC
                "\"CMYK_M\" INTEGER," + // 16: cmykM
                "\"CMYK_Y\" INTEGER," + // 17: cmykY
                "\"CMYK_K\" INTEGER," + // 18: cmykK
                "\"LAB_L\" REAL," + // 19: labL
                "\"LAB_A\" REAL," + // 20: labA
                "\"LAB_B\" REAL," + // 21: labB
                "\"REFLECTANCE\" INTEGER," + // 22: reflectance
                "\"NAME_FOR_SEARCH\" TEXT," + // 23: nameForSearch
                "\"NAME2_FOR_SEARCH\" TEXT," + // 24: name2ForSearch
                "\"TEXTURE_IMAGE_URL\" TEXT," + // 25: textureImageURL
                "\"SWATCH_PAGE_POSITION\" INTEGER," + // 26: swatchPagePosition
                "\"SWATCH_PAGE_ID\" INTEGER NOT NULL );"); // 27: swatchPageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists = false the statement is DROP TABLE "SWATCH_COLOR", and SQLite reports an
        // error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void attachEntity(SwatchColor entity) {
        // The base class attaches the entity first, and then the entity receives the session this
        // DAO was built with.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SwatchColor entity) {
        // Bindings on a reused SQLite statement persist between executions, so without clearing
        // them a null field here would keep the previous entity's value instead of being written
        // as NULL.
        stmt.clearBindings();

        // Bind positions are 1-based, so column position k is bound at k + 1; here the id at
        // position 0 goes to slot 1. A null id is left unbound, so NULL is inserted into the
        // INTEGER PRIMARY KEY column, and SQLite then assigns a new row id.
        Long id = entity.getDatabaseId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Positions, not names, decide the column: getCode() fills slot 2, which is the NAME
        // column at position 1, and getName() fills slot 3, which is NAME2.
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // Integer values are widened to long for bindLong and stored in INTEGER columns; for
        // example, a channel value of 200 is bound at slot 4 as 200L into C_R.
        Integer channelOne = entity.getChannelOne();
        if (channelOne != null) {
            stmt.bindLong(4, channelOne);
        }
 
        Integer channelTwo = entity.getChannelTwo();
        if (channelTwo != null) {
            stmt.bindLong(5, channelTwo);
        }
 
        Integer channelThree = entity.getChannelThree();
        if (channelThree != null) {
            stmt.bindLong(6, channelThree);
        }
 
        Integer rgbRed = entity.getRgbRed();
        if (rgbRed != null) {
            stmt.bindLong(7, rgbRed);
        }
 
        Integer rgbGreen = entity.getRgbGreen();
        if (rgbGreen != null) {
            stmt.bindLong(8, rgbGreen);
        }
 
        Integer rgbBlue = entity.getRgbBlue();
        if (rgbBlue != null) {
            stmt.bindLong(9, rgbBlue);
        }
 
        // Double values go to the REAL columns at slots 10 to 15; a null value leaves its slot
        // cleared, so the column is written as NULL.
        Double coordX = entity.getCoordX();
        if (coordX != null) {
            stmt.bindDouble(10, coordX);
        }
 
        Double coordY = entity.getCoordY();
        if (coordY != null) {
            stmt.bindDouble(11, coordY);
        }
 
        Double coordZ = entity.getCoordZ();
        if (coordZ != null) {
            stmt.bindDouble(12, coordZ);
        }
 
        Double coord2X = entity.getCoord2X();
        if (coord2X != null) {
            stmt.bindDouble(13, coord2X);
        }
 
        Double coord2Y = entity.getCoord2Y();
        if (coord2Y != null) {
            stmt.bindDouble(14, coord2Y);
        }
 
        Double coord2Z = entity.getCoord2Z();
        if (coord2Z != null) {
            stmt.bindDouble(15, coord2Z);
        }
 
        Integer extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindLong(16, extraOne);
        }
 
        Integer extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindLong(17, extraTwo);
        }
 
        Integer extraThree = entity.getExtraThree();
        if (extraThree != null) {
            stmt.bindLong(18, extraThree);
        }
 
        Integer extraFour = entity.getExtraFour();
        if (extraFour != null) {
            stmt.bindLong(19, extraFour);
        }
 
        // The three Lab values fill slots 20 to 22, which are the LAB_L, LAB_A and LAB_B columns.
        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(20, labL);
        }
 
        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(21, labA);
        }
 
        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(22, labB);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(23, sortOrder);
        }
 
        String alternateCode = entity.getAlternateCode();
        if (alternateCode != null) {
            stmt.bindString(24, alternateCode);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(25, description);
        }
 
        // The image file name is bound at slot 26, which is the TEXTURE_IMAGE_URL column.
        String imageFileName = entity.getImageFileName();
        if (imageFileName != null) {
            stmt.bindString(26, imageFileName);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(27, position);
        }
        // The page id is a primitive, so it is always bound, at slot 28 (column position 27), and
        // this satisfies the NOT NULL constraint on SWATCH_PAGE_ID.
        stmt.bindLong(28, entity.getSwatchPageId());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SwatchColor entity) {
        // The same binding as the DatabaseStatement overload, but for Android's SQLiteStatement
        // type; both methods use the same slot for each field and must be edited together.
        stmt.clearBindings();
 
        Long id = entity.getDatabaseId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer channelOne = entity.getChannelOne();
        if (channelOne != null) {
            stmt.bindLong(4, channelOne);
        }
 
        Integer channelTwo = entity.getChannelTwo();
        if (channelTwo != null) {
            stmt.bindLong(5, channelTwo);
        }
 
        Integer channelThree = entity.getChannelThree();
        if (channelThree != null) {
            stmt.bindLong(6, channelThree);
        }
 
        Integer rgbRed = entity.getRgbRed();
        if (rgbRed != null) {
            stmt.bindLong(7, rgbRed);
        }
 
        Integer rgbGreen = entity.getRgbGreen();
        if (rgbGreen != null) {
            stmt.bindLong(8, rgbGreen);
        }
 
        Integer rgbBlue = entity.getRgbBlue();
        if (rgbBlue != null) {
            stmt.bindLong(9, rgbBlue);
        }
 
        Double coordX = entity.getCoordX();
        if (coordX != null) {
            stmt.bindDouble(10, coordX);
        }
 
        Double coordY = entity.getCoordY();
        if (coordY != null) {
            stmt.bindDouble(11, coordY);
        }
 
        Double coordZ = entity.getCoordZ();
        if (coordZ != null) {
            stmt.bindDouble(12, coordZ);
        }
 
        Double coord2X = entity.getCoord2X();
        if (coord2X != null) {
            stmt.bindDouble(13, coord2X);
        }
 
        Double coord2Y = entity.getCoord2Y();
        if (coord2Y != null) {
            stmt.bindDouble(14, coord2Y);
        }
 
        Double coord2Z = entity.getCoord2Z();
        if (coord2Z != null) {
            stmt.bindDouble(15, coord2Z);
        }
 
        Integer extraOne = entity.getExtraOne();
        if (extraOne != null) {
            stmt.bindLong(16, extraOne);
        }
 
        Integer extraTwo = entity.getExtraTwo();
        if (extraTwo != null) {
            stmt.bindLong(17, extraTwo);
        }
 
        Integer extraThree = entity.getExtraThree();
        if (extraThree != null) {
            stmt.bindLong(18, extraThree);
        }
 
        Integer extraFour = entity.getExtraFour();
        if (extraFour != null) {
            stmt.bindLong(19, extraFour);
        }
 
        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(20, labL);
        }
 
        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(21, labA);
        }
 
        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(22, labB);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(23, sortOrder);
        }
 
        String alternateCode = entity.getAlternateCode();
        if (alternateCode != null) {
            stmt.bindString(24, alternateCode);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(25, description);
        }
 
        String imageFileName = entity.getImageFileName();
        if (imageFileName != null) {
            stmt.bindString(26, imageFileName);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(27, position);
        }
        // As in the other overload, the page id is bound without a null check.
        stmt.bindLong(28, entity.getSwatchPageId());
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated in place.
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this DAO's columns start partway through a wider cursor row; for
        // example, with offset 5 the key is read from cursor column 5. A NULL id gives null
        // instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SwatchColor readEntity(Cursor cursor, int offset) {
        // Passes the constructor arguments in column order, reading each at offset + position. The
        // isNull check turns SQL NULL into a Java null, because getInt and getDouble alone would
        // not return null. Only swatchPageId, at offset + 27, is read without a check, since its
        // column is NOT NULL.
        SwatchColor entity = new SwatchColor(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name2
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cR
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cG
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // cB
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sR
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sG
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sB
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // nanoR
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // nanoG
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // nanoB
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // nano2R
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // nano2G
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // nano2B
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // cmykC
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // cmykM
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // cmykY
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // cmykK
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // labL
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // labA
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // labB
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // reflectance
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // nameForSearch
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // name2ForSearch
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // textureImageURL
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // swatchPagePosition
            cursor.getLong(offset + 27) // swatchPageId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SwatchColor entity, int offset) {
        // Refills an existing entity instead of creating a new one, using the same positions as
        // the constructor; for example, cursor column offset + 1 (NAME) goes to setCode, and
        // offset + 2 (NAME2) goes to setName.
        entity.setDatabaseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannelOne(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChannelTwo(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setChannelThree(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRgbRed(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRgbGreen(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRgbBlue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCoordX(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCoordY(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setCoordZ(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setCoord2X(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setCoord2Y(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setCoord2Z(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setExtraOne(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setExtraTwo(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setExtraThree(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setExtraFour(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setLabL(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setLabA(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setLabB(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setSortOrder(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        // Position 23 (NAME_FOR_SEARCH) goes to setAlternateCode, and position 24 goes to
        // setDescription.
        entity.setAlternateCode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDescription(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setImageFileName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPosition(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        // Read without a null check; the NOT NULL column always holds a value for the page id.
        entity.setSwatchPageId(cursor.getLong(offset + 27));
     }
    
    @Override
    public final Long updateKeyAfterInsert(SwatchColor entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so later updates and deletes can
        // find the row; for example, an insert that returns rowId 42 leaves getDatabaseId()
        // returning 42, and 42 is also the return value.
        entity.setDatabaseId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SwatchColor entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getDatabaseId();
        } else {
            return null;
        }
    }

    @Override 
    public boolean hasKey(SwatchColor entity) {
        // True only when the entity already has a database id. Unlike getKey, this method calls a
        // method on the entity directly.
        return entity.getDatabaseId() != null;
    }

    /** Loads the colors of a swatch page, ordered by their position on the page. */
    public List<SwatchColor> loadColorsForPage(long swatchPageId) {
        // Locks on the DAO so that two threads calling for the first time build only one shared
        // query.
        synchronized (this) {
            if (pageQuery == null) {
                QueryBuilder<SwatchColor> queryBuilder = queryBuilder();
                // Filters on SWATCH_PAGE_ID; the value of this condition's parameter, index 0, is
                // set on each call by setParameter below.
                queryBuilder.where(Properties.SwatchPageId.eq(null));
                // T is the alias greenDAO's query builder gives the main table, so this sorts by
                // each color's position within its page.
                queryBuilder.orderRaw("T.'SWATCH_PAGE_POSITION' ASC");
                pageQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance owned by the calling thread, so setting its
        // parameter does not affect other threads using pageQuery.
        Query<SwatchColor> query = pageQuery.forCurrentThread();
        // For example, swatchPageId 7 selects the rows whose SWATCH_PAGE_ID is 7. SQLite sorts
        // NULL positions first in ascending order, so colors without a position come before
        // position 0.
        query.setParameter(0, swatchPageId);
        // Loads all matching rows at once as entities, and returns an empty list when no row
        // matches the page id.
        return query.list();
    }

}
