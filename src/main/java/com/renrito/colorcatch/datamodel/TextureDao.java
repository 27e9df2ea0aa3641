/*
 * Maps Texture objects to the TEXTURE table through greenDAO. Properties fixes each field's
 * ordinal, and that ordinal drives both the 1-based statement bind index in bindValues and the
 * cursor offset in readEntity, so the two stay mirror images. After an insert,
 * updateKeyAfterInsert copies the SQLite rowid into the entity, and attachEntity hands the session
 * to each entity so its own update and relation lookups work. getTexturesByGroupId builds one
 * parameterized query lazily and reuses a per-thread copy of it for every group id.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TextureDao extends AbstractDao<Texture, Long>
 {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TEXTURE";

    /**
     * Kept so attachEntity can hand this session to each Texture.
     */
    public DaoSession daoSession;

    public TextureDao(final DaoConfig config, final DaoSession daoSession)
     {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Each Property's ordinal is its column position: readEntity reads offset + ordinal and
     * bindValues binds at ordinal + 1, so reordering one means reordering all three.
     */
    public static class Properties
     {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property Name = new Property(1, String.class, "name", false, "NAME");

        public final static Property ImageURL = new Property(2, String.class, "imageURL", false, "IMAGE_URL");

        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");

        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");

        public final static Property TextureId = new Property(5, Long.class, "textureId", false, "TEXTURE_ID");

        public final static Property TextureStatus = new Property(6, Integer.class, "textureStatus", false, "TEXTURE_STATUS");

        /**
         * The only primitive property, hence never null, matching NOT NULL in createTable.
         */
        public final static Property TextureGroupId = new Property(7, long.class, "textureGroupId", false, "TEXTURE_GROUP_ID");
    }

    /**
     * Null until the first getTexturesByGroupId call builds it; reused after that.
     */
    public Query<Texture> texturesByGroupQuery;

    public static void createTable(final Database db, final boolean ifNotExists)
     {
        // With ifNotExists true, creating over an existing table is a no-op instead of an SQL
        // error.
        final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid, so inserting with id unbound gets a
        // fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"TEXTURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: imageURL
                "\"POSITION\" INTEGER," + // 3: position
                "\"TYPE\" INTEGER," + // 4: type
                "\"TEXTURE_ID\" INTEGER," + // 5: textureId
                "\"TEXTURE_STATUS\" INTEGER," + // 6: textureStatus
                "\"TEXTURE_GROUP_ID\" INTEGER NOT NULL );"); // 7: textureGroupId
    }

    public static void dropTable(final Database db, final boolean ifExists)
     {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(final SQLiteStatement stmt, final Texture entity)
     {
        // The statement is reused and null fields are skipped rather than bound, so without
        // clearing, a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        final Long id = entity.getId();
        if (id != null)
         {
            // Bind indexes are 1-based: property ordinal 0 binds at 1.
            stmt.bindLong(1, id);
        }

        final String name = entity.getName();
        if (name != null)
         {
            stmt.bindString(2, name);
        }

        final String imageURL = entity.getImageURL();
        if (imageURL != null)
         {
            stmt.bindString(3, imageURL);
        }

        final Integer position = entity.getPosition();
        if (position != null)
         {
            stmt.bindLong(4, position);
        }

        final Integer type = entity.getType();
        if (type != null)
         {
            stmt.bindLong(5, type);
        }

        final Long textureId = entity.getTextureId();
        if (textureId != null)
         {
            stmt.bindLong(6, textureId);
        }

        final Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null)
         {
            stmt.bindLong(7, textureStatus);
        }
        // Always bound since the primitive cannot be null; an unset group id is stored as 0.
        stmt.bindLong(8, entity.getTextureGroupId());
    }

    @Override
    public final void bindValues(final DatabaseStatement stmt, final Texture entity)
     {
        // Same binding as the SQLiteStatement overload, through greenDAO's DatabaseStatement
        // wrapper; both must change together.
        stmt.clearBindings();

        final Long id = entity.getId();
        if (id != null)
         {
            stmt.bindLong(1, id);
        }

        final String name = entity.getName();
        if (name != null)
         {
            stmt.bindString(2, name);
        }

        final String imageURL = entity.getImageURL();
        if (imageURL != null)
         {
            stmt.bindString(3, imageURL);
        }

        final Integer position = entity.getPosition();
        if (position != null)
         {
            stmt.bindLong(4, position);
        }

        final Integer type = entity.getType();
        if (type != null)
         {
            stmt.bindLong(5, type);
        }

        final Long textureId = entity.getTextureId();
        if (textureId != null)
         {
            stmt.bindLong(6, textureId);
        }

        final Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null)
         {
            stmt.bindLong(7, textureStatus);
        }
        stmt.bindLong(8, entity.getTextureGroupId());
    }

    @Override
    public final void attachEntity(final Texture entity)
     {
        super.attachEntity(entity);
        // Gives each attached entity the session that Texture.update and getTextureGroup require.
        entity.attachDaoSession(this.daoSession);
    }

    @Override
    public Texture readEntity(final Cursor cursor, final int offset)
     {
        // offset is where this entity's columns start in the cursor row; isNull checks keep SQL
        // NULL as Java null instead of 0, except column 7, which is read straight into the
        // primitive group id.
        final Texture entity = new Texture(//
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageURL
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // textureId
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // textureStatus
                cursor.getLong(offset + 7) // textureGroupId
        );
        return entity;
    }

    @Override
    public void readEntity(final Cursor cursor, final Texture entity, final int offset)
     {
        // Refills an existing instance in place with the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageURL(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTextureId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTextureStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTextureGroupId(cursor.getLong(offset + 7));
    }

    @Override
    public final Long updateKeyAfterInsert(final Texture entity, final long rowId)
     {
        // Copies the SQLite rowid into id so an entity inserted with a null id knows its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(final Texture entity)
     {
        // Null-safe: a null entity gives a null key.
        if (entity != null)
         {
            return entity.getId();
        }
        else
         {
            return null;
        }
    }

    @Override
    public boolean hasKey(final Texture entity)
     {
        // True only once id is set, by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable()
     {
        // Tells greenDAO the entity may be changed after insert, so the key from
        // updateKeyAfterInsert is set on it.
        return true;
    }

    @Override
    public Long readKey(final Cursor cursor, final int offset)
     {
        // Reads only the key column, at ordinal 0 from offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public List<Texture> getTexturesByGroupId(final long textureGroupId)
     {
        // The lock covers only the lazy build, so two threads cannot both build the query.
        synchronized (this)
         {
            if (this.texturesByGroupQuery == null)
             {
                final QueryBuilder<Texture> queryBuilder = this.queryBuilder();
                // eq(null) is a placeholder condition whose value becomes parameter 0, replaced on
                // each call below.
                queryBuilder.where(Properties.TextureGroupId.eq(null));
                this.texturesByGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so setting parameter 0 here does not disturb
        // the same query running on another thread.
        final Query<Texture> query = this.texturesByGroupQuery.forCurrentThread();
        query.setParameter(0, textureGroupId);
        // Example: getTexturesByGroupId(7) lists every texture whose TEXTURE_GROUP_ID is 7, or an
        // empty list when none has it.
        return query.list();
    }

}
