/*
 * Maps TextureGroup objects to the TEXTURE_GROUP table through greenDAO. The ordinals in
 * Properties tie each field to its column, and they set both the 1-based bind index in bindValues
 * and the cursor offset in readEntity. On insert, the SQLite rowid is copied back into id, and
 * each attached entity receives the session so its getTextures lookup works.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TextureGroupDao extends AbstractDao<TextureGroup, Long>
 {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TEXTURE_GROUP";

    /**
     * Passed to each group by attachEntity.
     */
    public DaoSession daoSession;

    public TextureGroupDao(final DaoConfig config, final DaoSession daoSession)
     {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Each ordinal is a column position: readEntity reads offset + ordinal and bindValues binds at
     * ordinal + 1.
     */
    public static class Properties
     {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property Name = new Property(1, String.class, "name", false, "NAME");

        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");

        /**
         * A boxed Long and nullable, unlike the primitive group key on Texture.
         */
        public final static Property TextureGroupId = new Property(3, Long.class, "textureGroupId", false, "TEXTURE_GROUP_ID");

        public final static Property TextureGroupStatus = new Property(4, Integer.class, "textureGroupStatus", false, "TEXTURE_GROUP_STATUS");
    }

    public static void createTable(final Database db, final boolean ifNotExists)
     {
        final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is NOT NULL, so every field may be stored as NULL; _id as INTEGER PRIMARY KEY
        // is the SQLite rowid, assigned when id is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"TEXTURE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POSITION\" INTEGER," + // 2: position
                "\"TEXTURE_GROUP_ID\" INTEGER," + // 3: textureGroupId
                "\"TEXTURE_GROUP_STATUS\" INTEGER);"); // 4: textureGroupStatus
    }

    public static void dropTable(final Database db, final boolean ifExists)
     {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(final SQLiteStatement stmt, final TextureGroup entity)
     {
        // The statement is reused and null fields are skipped, so clearing is what turns them into
        // NULL instead of the previous entity's values.
        stmt.clearBindings();

        final Long id = entity.getId();
        if (id != null)
         {
            // Bind indexes are 1-based: ordinal 0 binds at 1.
            stmt.bindLong(1, id);
        }

        final String name = entity.getName();
        if (name != null)
         {
            stmt.bindString(2, name);
        }

        final Integer position = entity.getPosition();
        if (position != null)
         {
            stmt.bindLong(3, position);
        }

        final Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null)
         {
            stmt.bindLong(4, textureGroupId);
        }

        final Integer textureGroupStatus = entity.getTextureGroupStatus();
        // A null status is left unbound and stored as NULL.
        if (textureGroupStatus != null)
         {
            stmt.bindLong(5, textureGroupStatus);
        }
    }

    @Override
    public final void bindValues(final DatabaseStatement stmt, final TextureGroup entity)
     {
        // Same binding as the SQLiteStatement overload through greenDAO's DatabaseStatement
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

        final Integer position = entity.getPosition();
        if (position != null)
         {
            stmt.bindLong(3, position);
        }

        final Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null)
         {
            stmt.bindLong(4, textureGroupId);
        }

        final Integer textureGroupStatus = entity.getTextureGroupStatus();
        if (textureGroupStatus != null)
         {
            stmt.bindLong(5, textureGroupStatus);
        }
    }

    @Override
    public final void attachEntity(final TextureGroup entity)
     {
        super.attachEntity(entity);
        // Gives each attached group the session that getTextures requires.
        entity.attachDaoSession(this.daoSession);
    }

    @Override
    public TextureGroup readEntity(final Cursor cursor, final int offset)
     {
        // offset is where this entity's columns start in the cursor row; isNull checks keep SQL
        // NULL as Java null instead of 0.
        final TextureGroup entity = new TextureGroup( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // textureGroupId
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // textureGroupStatus
        );
        return entity;
    }

    @Override
    public void readEntity(final Cursor cursor, final TextureGroup entity, final int offset)
     {
        // Refills an existing instance in place with the same mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTextureGroupId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTextureGroupStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    public final Long updateKeyAfterInsert(final TextureGroup entity, final long rowId)
     {
        // Copies the SQLite rowid into id so a group inserted with a null id knows its key
        // afterwards; fromXmlAttributes relies on this.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(final TextureGroup entity)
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
    public boolean hasKey(final TextureGroup entity)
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

}
