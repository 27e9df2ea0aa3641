/*
 * Maps one texture row to a Java object, creates textures from XML attributes, and writes them
 * back out as XML. fromXmlAttributes first inserts a TextureGroup built from the same attributes,
 * then links the texture to that group's row id and inserts the texture through the shared DAO
 * session. The group is resolved lazily by getTextureGroup and cached against the key it was
 * loaded for. writeXml needs a texture attached to a session, because it reads the group's name.
 * The parseBlendingType and blendingTypeToName pair converts the blending code to and from its XML
 * name.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.FileUtils;
import unnamed.StringChecks;

public class Texture
 {

    /**
     * Status codes for textureStatus: 0 is active and 1 is inactive.
     */
    static public final int TEXTURE_STATUS_ACTIF = 0;

    static public final int TEXTURE_STATUS_INACTIVE = 1;

    /**
     * Blending codes stored in type; parseBlendingType gives 0, which matches neither constant,
     * for any name it does not know.
     */
    public static final int TEXTURE_ALPHA_BLENDING = 1;

    public static final int TEXTURE_GRAY_BLENDING = 2;

    public Long id;

    public String name;

    public String imageURL;

    public Integer position;

    public Integer type;

    /**
     * Holds the textureID value parsed from XML, separate from id, which is the row key the DAO
     * fills on insert.
     */
    public Long textureId;

    public Integer textureStatus;

    /**
     * Primitive, so it can never be null, matching the NOT NULL TEXTURE_GROUP_ID column; it is the
     * group's row id, and getTextureGroup loads by it.
     */
    public long textureGroupId;

    /**
     * Set only through attachDaoSession; transient because these are runtime links, not stored
     * columns.
     */
    public transient DaoSession daoSession;

    public transient TextureDao dao;

    public Texture()
     {
        }

    public static Texture fromXmlAttributes(final Attributes attributes)
     {
        // The group is built and inserted before the texture so that its row id exists to copy
        // into textureGroupId; each call inserts a new group row.
        final TextureGroup textureGroup = TextureGroup.fromXmlAttributes(attributes);

        final Texture texture = new Texture();

        texture.setName(attributes.getValue("textureName"));
        // Long.parseLong throws NumberFormatException when textureID is absent or not numeric; by
        // then the group row is already inserted but the texture is not.
        texture.setTextureId(Long.parseLong(attributes.getValue("textureID")));
        texture.setType(parseBlendingType(attributes.getValue("textureType")));
        texture.setTextureGroupId(textureGroup.getId());

        // Insert assigns id through TextureDao.updateKeyAfterInsert, so the returned texture
        // carries its row key.
        ColorcatchApplication.getInstance().daoSession.getTextureDao().insert(texture);

        return texture;
    }

    public static int parseBlendingType(final String type)
     {
        // Names match exactly, case included; switching on a null String throws
        // NullPointerException.
        switch (type)
         {
            case "AlphaBlending":
                return Texture.TEXTURE_ALPHA_BLENDING;
            case "GrayBlending":
                return Texture.TEXTURE_GRAY_BLENDING;
            default:
                return 0;
        }

    }

    public static String blendingTypeToName(final int type)
     {
        switch (type)
         {
            case Texture.TEXTURE_ALPHA_BLENDING:
                return "AlphaBlending";

            case Texture.TEXTURE_GRAY_BLENDING:
                return "GrayBlending";

            default:
                // Any other code, including 0, gives "", so type 0 round-trips:
                // blendingTypeToName(0) is "" and parseBlendingType("") is 0.
                return "";
        }
    }

    public static Texture findByName(final String name)
     {
        // Loads every row and scans linearly; the first match in loadAll order wins, and null is
        // returned when none matches.
        for (final Texture texture : ColorcatchApplication.getInstance().daoSession.getTextureDao().loadAll())
         {
            if (texture.getName().equals(name))
             {
                return texture;
            }
        }
        return null;
    }

    public static Texture findByXmlAttributes(final Attributes attributes)
     {
        final String textureName = StringChecks.normalize(attributes.getValue("textureName"));
        // An empty normalized name returns null without loading the table.
        return StringChecks.isNotEmpty(textureName) ? Texture.findByName(textureName) : null;
    }

    public static Texture findById(final Long id)
     {

        // greenDAO's load returns null when no row has this key.
        return ColorcatchApplication.getInstance().daoSession.getTextureDao().load(id);
    }

    public void update()
     {
        // dao is set only after attachDaoSession, which TextureDao.attachEntity calls for entities
        // it loads or inserts; a Texture made with new stays detached.
        if (this.dao == null)
         {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.dao.update(this);
    }

    public void attachDaoSession(final DaoSession daoSession)
     {
        this.daoSession = daoSession;
        this.dao = daoSession != null ? daoSession.getTextureDao() : null;
    }

    public transient Long textureGroup__resolvedKey;

    public TextureGroup textureGroup;

    public TextureGroup getTextureGroup()
     {
        final long __key = this.textureGroupId;
        // Reloads only when textureGroupId differs from the key last resolved, so changing
        // textureGroupId makes the next call fetch the new group.
        if (this.textureGroup__resolvedKey == null || !this.textureGroup__resolvedKey.equals(__key))
         {
            if (this.daoSession == null)
             {
                throw new DaoException("Entity is detached from DAO context");
            }
            final TextureGroupDao targetDao = this.daoSession.getTextureGroupDao();
            final TextureGroup textureGroupNew = targetDao.load(__key);
            // Group and resolved key are written together under the instance lock so they change
            // as a pair.
            synchronized (this)
             {
                this.textureGroup = textureGroupNew;
                this.textureGroup__resolvedKey = __key;
            }
        }
        return this.textureGroup;
    }

    public void writeXml(final XmlSerializer xmlSerializer)
     {
        try
         {
            xmlSerializer.startTag("", "texture");
            xmlSerializer.attribute("", "textureName", this.getName());
            // This attribute carries the row id from getId, not textureId.
            xmlSerializer.attribute("", "textureID", this.getId().toString());
            xmlSerializer.attribute("", "textureGroupName", this.getTextureGroup().getName());
            xmlSerializer.attribute("", "textureGroupID", String.valueOf(this.getTextureGroupId()));
            // getType is unboxed to int for blendingTypeToName, so a null type throws here and is
            // rethrown as RuntimeException.
            xmlSerializer.attribute("", "textureType", blendingTypeToName(this.getType()));

            final String path = FileUtils.getBasePath() + this.getImageURL();

            // Example: a path ending "wood.png" gives "png"; with no dot, lastIndexOf is -1, so
            // substring(0) writes the whole path.
            xmlSerializer.attribute("", "format", path.substring(path.lastIndexOf(".") + 1));
            xmlSerializer.text(StringChecks.encodeFile(path));
            xmlSerializer.endTag("", "texture");
        }
        catch (final Exception e)
         {
            // Serializer IOExceptions and other failures are rethrown unchecked; tags written
            // before the failure remain in the output.
            throw new RuntimeException(e);
        }
    }

    public String describeGlazedOver(final String swatchName)
     {
        // Plain concatenation with no spaces added, so any spacing must come from the string
        // resource.
        return swatchName + ColorcatchApplication.getAppContext().getString(R.string.texture_glazed_over_with) + this.getName();
    }

    /**
     * Full constructor used by TextureDao.readEntity; argument order follows the column order.
     */
    public Texture(final Long id, final String name, final String imageURL, final Integer position, final Integer type, final Long textureId, final Integer textureStatus, final long textureGroupId)
     {
        this.id = id;
        this.name = name;
        this.imageURL = imageURL;
        this.position = position;
        this.type = type;
        this.textureId = textureId;
        this.textureStatus = textureStatus;
        this.textureGroupId = textureGroupId;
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

    public String getImageURL()
     {
        return this.imageURL;
    }

    public void setImageURL(final String imageURL)
     {
        this.imageURL = imageURL;
    }

    public Integer getPosition()
     {
        return this.position;
    }

    public void setPosition(final Integer position)
     {
        this.position = position;
    }

    public Integer getType()
     {
        return this.type;
    }

    public void setType(final Integer type)
     {
        this.type = type;
    }

    public Long getTextureId()
     {
        return this.textureId;
    }

    public void setTextureId(final Long textureId)
     {
        this.textureId = textureId;
    }

    public Integer getTextureStatus()
     {
        return this.textureStatus;
    }

    public void setTextureStatus(final Integer textureStatus)
     {
        this.textureStatus = textureStatus;
    }

    public long getTextureGroupId()
     {
        return this.textureGroupId;
    }

    public void setTextureGroupId(final long textureGroupId)
     {
        this.textureGroupId = textureGroupId;
    }

}
