/*
 * Maps one texture group row to a Java object, creates groups from XML attributes, and lazily
 * loads the group's textures. getTextures goes through the session that
 * TextureGroupDao.attachEntity set, asks TextureDao for the rows whose group id equals this
 * group's row id, and caches that list on the object.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;

public class TextureGroup
 {

    /**
     * Status codes for textureGroupStatus: 0 is active and 1 is inactive.
     */
    static public final int TEXTURE_GROUP_STATUS_ACTIF = 0;

    static public final int TEXTURE_GROUP_STATUS_INACTIVE = 1;

    public Long id;

    public String name;

    public Integer position;

    /**
     * Holds textureGroupID from XML, separate from id, the row key that Texture.textureGroupId
     * refers to.
     */
    public Long textureGroupId;

    public Integer textureGroupStatus;

    public transient DaoSession daoSession;

    public transient TextureGroupDao dao;

    /**
     * Cache filled by getTextures; null means not loaded yet.
     */
    public List<Texture> textures;

    public TextureGroup()
     {
        }

    public static TextureGroup fromXmlAttributes(final Attributes attributes)
     {
        final TextureGroup textureGroup = new TextureGroup();

        textureGroup.setName(attributes.getValue("textureGroupName"));
        textureGroup.setTextureGroupId(Long.parseLong(attributes.getValue("textureGroupID")));
        // Every group created from XML starts as inactive.
        textureGroup.setTextureGroupStatus(TextureGroup.TEXTURE_GROUP_STATUS_INACTIVE);

        // Each call inserts a new row; no existing group is looked up first.
        ColorcatchApplication.getInstance().daoSession.getTextureGroupDao().insert(textureGroup);

        return textureGroup;
    }

    public void attachDaoSession(final DaoSession daoSession)
     {
        this.daoSession = daoSession;
        this.dao = daoSession != null ? daoSession.getTextureGroupDao() : null;
    }

    public List<Texture> getTextures()
     {
        // Loaded once and reused, so textures inserted later are not seen until textures is set
        // back to null.
        if (this.textures == null)
         {
            if (this.daoSession == null)
             {
                throw new DaoException("Entity is detached from DAO context");
            }
            final TextureDao targetDao = this.daoSession.getTextureDao();
            // id is unboxed to long here, so a group that was never inserted (null id) throws
            // NullPointerException.
            final List<Texture> textures_List = targetDao.getTexturesByGroupId(this.id);
            synchronized (this)
             {
                // Rechecked under the lock so that a list another thread stored first is kept and
                // both callers get the same list.
                if (this.textures == null)
                 {
                    this.textures = textures_List;
                }
            }
        }
        return this.textures;
    }

    /**
     * Used by TextureGroupDao.readEntity; argument order follows the column order.
     */
    public TextureGroup(final Long id, final String name, final Integer position, final Long textureGroupId, final Integer textureGroupStatus)
     {
        this.id = id;
        this.name = name;
        this.position = position;
        this.textureGroupId = textureGroupId;
        this.textureGroupStatus = textureGroupStatus;
    }

    public Long getId()
     {
        return this.id;
    }

    public void setId(final Long id)
     {
        this.id = id;
    }

    public String getName()
     {
        return this.name;
    }

    public void setName(final String name)
     {
        this.name = name;
    }

    public Integer getPosition()
     {
        return this.position;
    }

    public void setPosition(final Integer position)
     {
        this.position = position;
    }

    public Long getTextureGroupId()
     {
        return this.textureGroupId;
    }

    public void setTextureGroupId(final Long textureGroupId)
     {
        this.textureGroupId = textureGroupId;
    }

    public Integer getTextureGroupStatus()
     {
        return this.textureGroupStatus;
    }

    public void setTextureGroupStatus(final Integer textureGroupStatus)
     {
        this.textureGroupStatus = textureGroupStatus;
    }

}
