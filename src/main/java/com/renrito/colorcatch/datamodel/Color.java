/*
 * Represents one colour of a painting. It links a SwatchColor (the coloring agent) and a Texture
 * (the surface) by foreign key, and adds bleach, texture scale, sample coordinates, a note and a
 * creation type; it is stored through ColorDao. Every factory starts from createDefault, whether
 * it builds from a sample, a SwatchColor, an imported XML element or another Color, and writeXml
 * produces the matching export. Related objects are reached through resolveSwatchColor and
 * resolveTexture. These use an id lookup for unsaved colours and the session-backed lazy getters
 * for saved ones, and return null instead of throwing when detached. The note also stores a
 * surface name, laid out as name, then %@, then the note text.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

import java.util.Collections;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.RgbColor;
import unnamed.StringChecks;

/**
 * One color is the information about the coloring agent, its visual background,
 * and some more attributes.<br/>
 * It is one of the central tables, and only interconnects info from other tables.
 * <br/>
 * It holds no colorcode, but the id of a SwatchColor, which can create it.
 * It also does not hold any color of the swatch, but simply references one of
 * its textures.
 */
public class Color {

    /**
     * Bleach that createDefault gives every new colour. Import also uses it when luminosity is -1.
     */
    public static final double BLEACH_DEFAULT_VALUE = 40.0;
    public static final float TEXTURE_SCALE_NORMAL = 1.0f;
    /**
     * Values of bleachMode. adjustBleach moves a colour from NORMAL (or null) to DARK.
     */
    public static final int BLEACH_MODE_NORMAL = 0;
    public static final int BLEACH_MODE_DARK = 1;
    /**
     * DEFAULT equals SWATCH, so describeCreationType(COLOR_CREATION_TYPE_DEFAULT) reports SWATCH.
     */
    public static final int COLOR_CREATION_TYPE_WHEEL = 0;
    public static final int COLOR_CREATION_TYPE_SWATCH = 1;
    public static final int COLOR_CREATION_TYPE_COLORCATCH = 2;
    public static final int COLOR_CREATION_TYPE_SEARCH = 3;
    public static final int COLOR_CREATION_TYPE_DEFAULT = 1;
    public static final int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;
    /**
     * Only describeViewType knows this code; describeCreationType reports 5 as unknown.
     */
    public static final int COLOR_BY_PHOTO_PICKER = 5;

    public Long rowId;
    /**
     * Sample position and coordinates this colour came from. assignSwatchColor clears all three.
     */
    public Integer sampleIndex;
    public Integer sampleX;
    public Integer sampleY;
    public Integer bleachMode;
    public Double bleach;
    public String note;
    public Float textureScale;
    public Integer creationType;
    public Long swatchColorId;
    public SwatchColor swatchColor;  /// The actual coloring agent
    public Long pageId;
    public Long textureId;
    /**
     * When true, resolveSwatchColor returns null without looking at swatchColorId.
     */
    public boolean empty; /// has no associated swatch color
    public Texture texture;  /// the visual surface for the color
    
    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ColorDao dao;

    /**
     * Ids that the cached swatchColor and texture were loaded for. The lazy getters reload
     * whenever these differ from the current foreign keys.
     */
    public transient Long cachedSwatchColorId;
    public transient Long cachedTextureId;
    /** Identifies a colour that is not stored yet; kept in memory only. */
    public transient String uuid;

    /* Constructor */
    
    public Color(Long rowId, Integer sampleIndex, Integer sampleX, Integer sampleY, Integer bleachMode,
            Double bleach, String note, Float textureScale, Integer creationType, Long swatchColorId,
            Long textureId, Long pageId, boolean empty) {
        // textureId comes before pageId in the arguments, unlike the field declarations, so
        // callers must keep that order.
        this.rowId = rowId;
        this.sampleIndex = sampleIndex;
        this.sampleX = sampleX;
        this.sampleY = sampleY;
        this.bleachMode = bleachMode;
        this.bleach = bleach;
        this.note = note;
        this.textureScale = textureScale;
        this.creationType = creationType;
        this.swatchColorId = swatchColorId;
        this.textureId = textureId;
        this.pageId = pageId;
        this.empty = empty;
    }

    public Color() {
    }

    /* Factories */
    
    public static Color colorFromSample(ColorSample colorSample, int i) {
        // Position i may hold nothing. The fallback then tries the position equal to
        // getColorCount, then position 1, and finally a new default colour.
        Color sampleColor = colorSample.getColorByPosition(i);
        if (sampleColor == null) {
            sampleColor = colorSample.getColorByPosition(colorSample.getColorCount());
            if (sampleColor != null) {
                sampleColor = Color.copy(sampleColor);
            } else {
                sampleColor = colorSample.getColorByPosition(1);
                if (sampleColor != null) {
                    sampleColor = Color.copy(sampleColor);
                } else {
                    sampleColor = Color.createDefault();
                }
            }
            // Whichever fallback was used, the result has no swatch colour. Only the texture,
            // sample fields and defaults carry over.
            sampleColor.setSwatchColor(null);  // the fallback keeps no swatch color
        } else {
            // A colour found at position i is copied, never returned itself, so edits do not reach
            // the sample's own colour.
            sampleColor = Color.copy(sampleColor);
        }
        return sampleColor;
    }

    /**
     * Only for import/export.
     */
    public static Color fromXmlAttributes(Attributes attributes,
            boolean createPainting) {
        // Starts with bleach 40.0 and texture scale 1.0, so any attribute that is missing keeps
        // these values.
        Color target = Color.createDefault();
        String swatchName = StringChecks.nullToEmpty(attributes.getValue("swatchName")).trim();
        String swatchIdString = StringChecks.nullToEmpty(attributes.getValue("swatchServerID"));
        String color = StringChecks.nullToEmpty(attributes.getValue("swatchColorCode")).trim();
        String name = StringChecks.nullToEmpty(attributes.getValue("swatchColorName")).trim();
        String colorInfo = attributes.getValue("swatchColorInfos");
        SwatchColor swatchColor = null;
        // Bleach, texture scale and surface name are read only for painting imports. Plain colour
        // imports take only the swatch colour.
        if (createPainting) {
            // Looking for painting specific Colors

            if (StringChecks.isEmpty(swatchName)
                    && StringChecks.isEmpty(color)) {
                target.setSwatchColor(null);
            }

            String bleachValue = StringChecks
                    .nullToEmpty(attributes.getValue("luminosity"));
            if (StringChecks.isNotEmpty(bleachValue)) {
                double value = StringChecks.parseDouble(bleachValue);
                // -1 means use the default: luminosity -1 gives bleach 40.0, and textureScale -1
                // likewise gives 1.0.
                if (value == -1) {
                    target.setBleach(Color.BLEACH_DEFAULT_VALUE);
                } else {
                    target.setBleach(value);
                }
            }

            String textureScaleValue = attributes
                    .getValue("textureScale");
            if (StringChecks.isNotEmpty(textureScaleValue)) {
                float value = StringChecks.parseFloat(textureScaleValue);
                if (value == -1) {
                    target.setTextureScale(TEXTURE_SCALE_NORMAL);
                } else {
                    target.setTextureScale(value);
                }
            }

            // The note is rebuilt in the name%@note layout that writeXml splits apart. For
            // example, name Canvas and note rough give Canvas%@rough.
            String textureName = StringChecks.nullToEmpty(attributes.getValue("name"));
            String textureNote = StringChecks.nullToEmpty(attributes.getValue("note"));
            if (!"".equals(textureName)) {
                // wenn im xml keine surface angegeben ist, dann wird die surface name
                // vorbelegung überschrieben. ich sollte das also nur machen wenn wirklich was da war.
                target.setNote(textureName + "%@" + textureNote);
            }
        }

        // Looking for swatchColor ...
        if (StringChecks.isNotEmpty(swatchName)) {
            // The swatch is looked up by server id first, then by name. A new swatch is created
            // only if both lookups fail.
            int swatchId = StringChecks.parseInt(swatchIdString);
            Swatch swatch = Swatch.findByServerId(swatchId);
            if (swatch == null) {
                swatch = Swatch.findByName(swatchName);
            }
            if (swatch == null) {
                // not existent, create it ...
                swatch = Swatch.createSwatch(swatchName, swatchId);
                // A newly created swatch gets one page for the imported colour. The page is
                // inserted before the colour is added to it.
                SwatchPage page = new SwatchPage(null, 1, 0, swatch.getDatabaseId(), "import", null);
                ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().insert(page);
                swatchColor = page.addColor(color, name, colorInfo);
            }

            // For an existing swatch, an exact code match wins. Otherwise a swatch with status 5
            // gets the colour added to its page 0. Any other swatch gets its nearest colour by a
            // Lab value taken from the RGB or LAB part of swatchColorInfos.
            if (swatchColor == null) {
                swatchColor = swatch.findColorByCode(color);
                if (swatchColor == null) {
                    if (swatch.getStatus() == 5) {
                        SwatchPage page = swatch.findPageByNumber(0);
                        swatchColor = page.addColor(color, name, colorInfo);
                    } else if (StringChecks.isNotEmpty(colorInfo)) {
                        String matchString = StringChecks.extractColorInfo(colorInfo);
                        if (StringChecks.isNotEmpty(matchString)) {
                            if (matchString.startsWith("RGB")) {
                                RgbColor rgb = SwatchColor.parseRgbInfos(matchString);
                                ColorPoint lab = ColorConverter.rgbToLab(rgb);
                                // Only this one swatch is searched. The RGB value is converted
                                // first, so both branches search with a ColorPoint.
                                swatchColor = SwatchColor.findClosestInSwatches(lab, Collections.singletonList(swatch), false, false);
                            } else if (matchString.startsWith("LAB")) {
                                ColorPoint lab = SwatchColor.parseLabInfos(matchString);
                                // todo: null pruefen
                                swatchColor = SwatchColor.findClosestInSwatches(lab, Collections.singletonList(swatch), false, false);
                            }
                        }
                    }
                }
            }
            // This may set null when nothing matched, which leaves the colour without a swatch
            // colour.
            target.setSwatchColor(swatchColor);
        }
        final ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Every import is inserted at once, so the returned colour already has a row id.
        app.daoSession.getColorDao().insert(target);
        return target;
    }

    public static Color copy(Color sourceColor) {
        // Only the swatch colour, texture and sample position carry over. Bleach, texture scale,
        // note, creation type, page and the empty flag keep the defaults, and the copy has no row
        // id.
        Color targetColor = Color.createDefault();
        // the copy looks its swatch colour and texture up in the source's session
        targetColor.daoSession = sourceColor.daoSession;
        try {
            targetColor.setSwatchColor(sourceColor.resolveSwatchColor());
            targetColor.setTexture(sourceColor.resolveTexture());

            targetColor.setSampleIndex(sourceColor.getSampleIndex());
            targetColor.setSampleX(sourceColor.getSampleX());
            targetColor.setSampleY(sourceColor.getSampleY());
            return targetColor;
        } catch (NullPointerException e) {
            // If any step throws NullPointerException, the source itself is returned, so the
            // caller may get the original instance rather than a copy.
            return sourceColor;
        }
    }

    public static Color fromSwatchColor(SwatchColor swatchColor) {
        Color newColor = Color.createDefault();
        newColor.setSwatchColor(swatchColor);
        return newColor;
    }

    public static Color createDefault() {
        Color result = new Color();
        result.setBleach(BLEACH_DEFAULT_VALUE);
        result.setTextureScale(TEXTURE_SCALE_NORMAL);
        return result;
    }

    /* Output */
    
    public void writeXml(org.xmlpull.v1.XmlSerializer xmlSerializer, boolean createPainting)
    {
        try
        {
            // Painting exports use a mask element and add bleach, texture scale, name and note.
            // Both kinds then pass on to SwatchColor.writeXml and Texture.writeXml.
            String tagName = createPainting ? "mask" : "color";
            xmlSerializer.startTag("", tagName);
            SwatchColor swatchColor = resolveSwatchColor();
            if (createPainting)
            {
                if (swatchColor == null)
                {
                    // Without a swatch colour, these attributes are written empty.
                    // fromXmlAttributes skips empty luminosity and textureScale, so a re-import
                    // keeps its defaults.
                    xmlSerializer.attribute("", "luminosity", "");
                    xmlSerializer.attribute("", "textureScale", "");
                } else
                {
                    xmlSerializer.attribute("", "luminosity", StringChecks.formatDouble(getBleach()));
                    xmlSerializer.attribute("", "textureScale", StringChecks.formatFloat(getTextureScale()));
                }
                // getNoteWithSurface may rewrite and save the note before it is split. A note
                // without %@ gives an empty note attribute.
                String noteText = getNoteWithSurface();
                String values[] = noteText.split("%@");
                xmlSerializer.attribute("", "name", values[0]);
                if (values.length > 1)
                {
                    xmlSerializer.attribute("", "note", values[1]);
                } else
                {
                    xmlSerializer.attribute("", "note", "");
                }
                if (swatchColor == null)
                {
                    // These are the attributes fromXmlAttributes reads to find a swatch colour.
                    // Written empty, they make a re-import leave the colour without one.
                    xmlSerializer.attribute("", "swatchName", "");
                    xmlSerializer.attribute("", "swatchServerID", "");
                    xmlSerializer.attribute("", "swatchColorCode", "");
                    xmlSerializer.attribute("", "swatchColorInfos", "");
                    xmlSerializer.attribute("", "swatchColorName", "");
                }
            }
            if (swatchColor != null)
            {
                swatchColor.writeXml(xmlSerializer);
            }
            Texture texture = resolveTexture();
            if (texture != null)
            {
                texture.writeXml(xmlSerializer);
            }
            xmlSerializer.endTag("", tagName);
        } catch (Exception e)
        {
            // Serializer errors are rethrown unchecked, so callers need no IOException handling.
            throw new RuntimeException(e);
        }
    }

    /* Operations */
    
    public void delete() {
        // delete, update and refresh work only after attachToSession has given this colour a DAO.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    public void clearReferences() {
        // After assignSwatchColor, the colour no longer points to any sample position.
        setSampleIndex(null);
        setSampleX(null);
        setSampleY(null);
    }

    public void assignSwatchColor(SwatchColor swatchColor) {
        setSwatchColor(swatchColor);
        clearReferences();
    }

    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    public void attachToSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getColorDao() : null;
    }
    
    public void adjustBleach() {
        // The first call (mode null or NORMAL) sets bleach to 35.0 and the mode to DARK. Later
        // calls scale the current bleach: 35.0 becomes 11.0 + 35.0 × 0.469387 ≈ 27.43, and 27.43
        // then becomes about 23.87.
        if (bleachMode == null || bleachMode == BLEACH_MODE_NORMAL) {
            bleach = 35.0;
            bleachMode = BLEACH_MODE_DARK;
        }
        else {
            bleach = 11.0 + getBleach() * 0.469387;
        }
    }
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

    public String getNoteWithSurface() {
        // The surface prefix is added only once: a note that already holds %@ is returned
        // unchanged.
        if (this.note == null || !this.note.contains("%@")) {
            String surfaceName = ColorcatchApplication.getInstance().getString(R.string.painting_surface_text)+" ";

            // For example, with creation type 2 and note sky, the note becomes the surface text, a
            // space, then 2%@sky.
            surfaceName += ""+getCreationType() + "%@";
            if (this.note != null && this.note.length() > 0) {
                this.note = surfaceName + this.note;
            } else {
                this.note = surfaceName;
            }
            // A saved colour writes the new note to the database at once, so this getter has a
            // side effect. An unsaved colour changes only in memory.
            if (!this.isTransient()) {
                this.update();
            }

        }
        return this.note;
    }
    
    /** To-one relationship, resolved on first access. */
    public SwatchColor getSwatchColor() {
        Long __key = this.swatchColorId;
        // Loads from the database on first use, and again whenever swatchColorId was changed
        // through setSwatchColorId rather than setSwatchColor.
        if (cachedSwatchColorId == null || !cachedSwatchColorId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColor swatchColorNew = daoSession.getSwatchColorDao().load(__key);
            synchronized (this) {
                swatchColor = swatchColorNew;
                cachedSwatchColorId = __key;
            }
        }
        return swatchColor;
    }

    public SwatchColor resolveSwatchColor() {
        // The order matters. Empty colours never resolve, and unsaved ones look up by id. Saved
        // ones use the lazy getter, which yields null here when the colour is detached.
        if (isEmpty()) {
            return null;
        } else if (isTransient()) {
            return SwatchColor.findById(getSwatchColorId());
        } else {
            // Throws if detached from the DAO context
            try {
                return getSwatchColor();
            } catch (DaoException e) {
                return null;
            }
        }
    }

    public void setSwatchColor(SwatchColor swatchColor) {
        synchronized (this) {
            this.swatchColor = swatchColor;
            // Setting the cache key together with the foreign key marks this object as already
            // loaded for that id.
            swatchColorId = (swatchColor == null) ? null : swatchColor.getDatabaseId();
            cachedSwatchColorId = swatchColorId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Texture getTexture() {
        Long _key = this.textureId;
        if (cachedTextureId == null || !cachedTextureId.equals(_key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Texture textureNew = daoSession.getTextureDao().load(_key);
            synchronized (this) {
                texture = textureNew;
                cachedTextureId = _key;
            }
        }
        return texture;
    }

    public String getTextureName() {
        Texture texture = resolveTexture();
        // Null when no texture resolves.
        return texture != null ? texture.getImageURL() : null;
    }

    public Texture resolveTexture() {
        if (isTransient()) {
            // Unsaved colours resolve by id, as in resolveSwatchColor. There is no empty check
            // here, so an empty colour can still have a texture.
            return Texture.findById(getTextureId());
        } else {
            // Throws if detached from the DAO context
            try {
                return getTexture();
            } catch (DaoException e) {
                return null;
            }
        }
    }

    public void setTexture(Texture texture) {
        synchronized (this) {
            this.texture = texture;
            // Same pairing as setSwatchColor, so getTexture returns this object without a database
            // read.
            textureId = (texture == null) ? null : texture.getId();
            cachedTextureId = textureId;
        }
    }

    /* Status */

    public boolean isTransient() {
        // A colour counts as unsaved until it has a row id. resolveSwatchColor, resolveTexture and
        // getNoteWithSurface branch on this.
        return rowId == null;
    }
    
    public static String describeCreationType(int creationType) {
        // For example, 1 and COLOR_CREATION_TYPE_DEFAULT both give COLOR_CREATION_TYPE_SWATCH, and
        // 5 falls through to the unknown text.
        if (creationType == COLOR_CREATION_TYPE_WHEEL) {
            return "COLOR_CREATION_TYPE_WHEEL";
        } else if (creationType == COLOR_CREATION_TYPE_SWATCH) {
            return "COLOR_CREATION_TYPE_SWATCH";
        }if (creationType == COLOR_CREATION_TYPE_COLORCATCH) {
            return "COLOR_CREATION_TYPE_COLORCATCH";
        }if (creationType == COLOR_CREATION_TYPE_SEARCH) {
            return "COLOR_CREATION_TYPE_SEARCH";
        }if (creationType == COLOR_CREATION_TYPE_CLOSESTCOLOR) {
            return "COLOR_CREATION_TYPE_CLOSESTCOLOR";
        } else {
            return "Unkown COLOR_CREATION_TYPE " + creationType;
        }
    }

    public static String describeViewType(int viewType) {
        // Same codes as describeCreationType with a Color. prefix, plus COLOR_BY_PHOTO_PICKER.
        // DEFAULT cannot have its own case, because a switch rejects duplicate labels and it
        // equals SWATCH.
        switch (viewType) {
            case COLOR_CREATION_TYPE_WHEEL:
                return "Color.COLOR_CREATION_TYPE_WHEEL";
            case COLOR_CREATION_TYPE_SWATCH:
                return "Color.COLOR_CREATION_TYPE_SWATCH";
            case COLOR_CREATION_TYPE_SEARCH:
                return "Color.COLOR_CREATION_TYPE_SEARCH";
            case COLOR_CREATION_TYPE_COLORCATCH:
                return "Color.COLOR_CREATION_TYPE_COLORCATCH";
            case COLOR_BY_PHOTO_PICKER:
                return "Color.COLOR_BY_PHOTO_PICKER";
            case COLOR_CREATION_TYPE_CLOSESTCOLOR:
                return "Color.COLOR_CREATION_TYPE_CLOSESTCOLOR";
            default:
                return "Color - Unknown viewType " + viewType;
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    /** The texture of this colour is locked while the texture is inactive. */
    public boolean isTextureLocked() {
        Texture texture = resolveTexture();
        // A texture with a null status counts as unlocked.
        return texture != null && texture.getTextureStatus() != null
                && texture.getTextureStatus() == Texture.TEXTURE_STATUS_INACTIVE;
    }

    public void generateUuid() {
        // Each call replaces any earlier id with a fresh random one.
        uuid = java.util.UUID.randomUUID().toString();
    }

    /* Accessors */

    public Long getRowId() {
        return rowId;
    }

    public Integer getSampleIndex() {
        return sampleIndex;
    }

    public void setSampleIndex(Integer sampleIndex) {
        this.sampleIndex = sampleIndex;
    }

    public Integer getSampleX() {
        return sampleX;
    }

    public void setSampleX(Integer sampleX) {
        this.sampleX = sampleX;
    }

    public Integer getSampleY() {
        return sampleY;
    }

    public void setSampleY(Integer sampleY) {
        this.sampleY = sampleY;
    }

    public Integer getBleachMode() {
        return bleachMode;
    }

    public Double getBleach() {
        return bleach;
    }

    public Float getTextureScale() {
        return textureScale;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getCreationType() {
        return creationType;
    }

    public Long getPageId() {
        return pageId;
    }
    
    public void setBleachMode(Integer bleachMode) {
        this.bleachMode = bleachMode;
    }

    public void setBleach(Double bleach) {
        this.bleach = bleach;
    }

    public void setTextureScale(Float textureScale) {
        this.textureScale = textureScale;
    }

    public void setCreationType(Integer creationType) {
        this.creationType = creationType;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public Long getSwatchColorId() {
        return swatchColorId;
    }

    public void setSwatchColorId(Long swatchColorId) {
        // Changing the id here leaves the cached swatchColor in place until getSwatchColor sees
        // that the key differs and reloads.
        this.swatchColorId = swatchColorId;
    }

    public Long getTextureId() {
        return textureId;
    }

    public void setTextureId(Long textureId) {
        // As with setSwatchColorId, getTexture notices the changed key and reloads on its next
        // call.
        this.textureId = textureId;
    }

}
