/*
 * ColorSample is a greenDAO-style entity for a colour palette: an ordered list of Color entries
 * plus a harmony name, a type, a date and an optional captured image. Each colour's creationType
 * is used as its 1-based position, and renumberColors, addColor and setColorAt keep it in step
 * with list order. A new sample, with no sampleId, keeps its colours only in memory. A saved
 * sample loads them lazily through loadColors once attachDao has supplied a session. Removing a
 * persisted colour only queues it in removedColors; save then writes the sample row first, deletes
 * the queued colours, and inserts or updates the remaining colours under the sample's id. Static
 * factories build samples from XML attributes, defaults, a photo's CSV entry or a duplicate of
 * another sample, and writeXml and exportToFile serialise a sample.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;
import android.net.Uri;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorConverter;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.Logger;
import unnamed.RgbColor;
import unnamed.StringChecks;
import unnamed.XmlHelper;

/**
 * Persisted columns are the plain fields, from sampleId to sourceId; the transient fields hold the
 * DAO link and the in-memory editing state, and colors is a cache of the to-many relation.
 */
public class ColorSample {
    public static final int SAMPLE_TYPE_MY_COLORS = 0;
    public static final int SAMPLE_TYPE_PROJECTS = 1;
    public static final int SAMPLE_TYPE_PHOTO = 2;
    public static final int SAMPLE_TYPE_SHARE = 3;

    /**
     * Both constructors set this to false, and because it is final it cannot change afterwards.
     */
    public final boolean loaded;
    /**
     * Null until the DAO inserts the row; isNew, getColors and setColorAt all branch on whether it
     * is null.
     */
    public Long sampleId;

    public String colorsSummary;
    public Date creationDate;
    public String harmony;
    public String title;

    public Integer sampleType;

    public int sequence;

    public String imageName;

    public Long sourceId;

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    public transient ColorSampleDao colorSampleDao;
    /**
     * Keep the list of colors in memory
     */
    public List<Color> colors;
    /** A saved palette is not editable; kept in memory only. */
    public transient boolean editable = true;
    /** Whether the sample still matches the painted mask colours; kept in memory only. */
    public transient boolean linked = true;

    /**
     * Leaves every field at its default, so sampleType and creationDate stay null until a factory
     * or caller sets them.
     */
    public ColorSample() {
        loaded = false;
    }

    /**
     * Fills only the column fields; colors stays null and is loaded on the first getColors call
     * once a session is attached.
     */
    public ColorSample(Long sampleId, String colorsSummary,
                       Date creationDate, String harmony, String title,
                       Integer sampleType, int sequence, String imageName,
                       Long sourceId) {
        this.loaded = false;
        this.sampleId = sampleId;
        this.colorsSummary = colorsSummary;
        this.creationDate = creationDate;
        this.harmony = harmony;
        this.title = title;
        this.sampleType = sampleType;
        this.sequence = sequence;
        this.imageName = imageName;
        this.sourceId = sourceId;
    }

    /**
     * Reads only the creationDate attribute; colours are not parsed here. isPhoto takes priority
     * over isWiping, so passing both as true gives SAMPLE_TYPE_PHOTO.
     */
    public static ColorSample fromXml(Attributes attributes, boolean isPhoto, boolean isWiping) {
        ColorSample colorSample = new ColorSample();

        String creationDateString = attributes.getValue("creationDate");
        colorSample.setCreationDate(StringChecks.parseDate(creationDateString));

        if (isPhoto) {
            colorSample.setSampleType(SAMPLE_TYPE_PHOTO);
        } else if (isWiping) {
            colorSample.setSampleType(SAMPLE_TYPE_PROJECTS);
        } else {

            colorSample.setSampleType(SAMPLE_TYPE_MY_COLORS);
        }

        return colorSample;
    }

    /**
     * Returns true if at least one sample lost a colour. A changed sample has its cached list
     * dropped, so a saved sample rereads its colours from the database on the next access.
     */
    public static boolean clearNullSwatchColors(List<ColorSample> colorSamples, boolean toSave) {
        boolean colorCleared = false;
        Logger.log(3, "ColorSample", "We check if there is no null swatchColor in colorSamples list");
        for (ColorSample colorSample : colorSamples) {
            boolean cleared = colorSample.removeInvalidColors(toSave);
            if (cleared) {
                colorSample.resetColorList();
                colorCleared = true;
            }
        }

        return colorCleared;
    }

    /**
     * Builds an unsaved copy dated now and forces the photo type whatever type the source had.
     */
    public static ColorSample duplicate(ColorSample colorSample) {
        ColorSample newSample = new ColorSample();
        newSample.setCreationDate(new Date());
        newSample.copyFrom(colorSample);
        newSample.setSampleType(SAMPLE_TYPE_PHOTO);

        // A copy with fewer than five colours gets the five-colour custom harmony, applied with
        // the flag set to true.
        if (newSample.getColorCount() < 5) {
            String customHarmonyName = HarmonyPalettes.customHarmonyName(5);

            HarmonyPalettes.applyHarmonyName(newSample, customHarmonyName, true);
        }

        List<Color> colorList = newSample.getColors();
        if (colorList != null)
            for (Color color : colorList) {
                // Positions past the source's colour count are flagged empty. For example, a
                // three-colour source whose copy has five entries marks positions 4 and 5 as
                // empty.
                if (color.getCreationType() > colorSample.getColorCount()) {
                    color.setEmpty(true);
                }
                if (color.getTextureScale() == null) {
                    color.setTextureScale(1f);
                }
            }

        // The copy is saved through the application session only when the source itself is a saved
        // sample; a copy of a new sample stays in memory.
        if (!colorSample.isNew()) {
            DaoSession session = ColorcatchApplication.getInstance().daoSession;
            newSample.save(session);
        }

        return newSample;
    }

    /**
     * Picks swatch colours first, then looks up the photo's row in a CSV file to decide how many
     * colours to place and with what bleach. The result is a new photo-type sample and is never
     * saved here.
     */
    public static ColorSample createFromPhoto(Photo photo, Uri photoUri) {
        ColorSample colorSample = new ColorSample();
        colorSample.setSampleType(SAMPLE_TYPE_PHOTO);

        SwatchColorDao dao = ColorcatchApplication.getInstance().daoSession.getSwatchColorDao();

        List<SwatchColor> colorList = new ArrayList<>();
        String[] colorNames = ColorcatchApplication.getAppContext().getResources().getStringArray(R.array.custom_color_sample);

        if (colorNames.length > 0) {
            // Each resource name becomes a SQL LIKE pattern. Only the first match whose parent
            // swatch is active is kept, so a name with no active match adds nothing and shifts
            // later colours down one index.
            for (String name : colorNames) {
                name = "%" + name + "%";
                List<SwatchColor> partialList = dao.queryBuilder().where(SwatchColorDao.Properties.Name.like(name)).list();

                for (SwatchColor color : partialList) {
                    Swatch parentSwatch;
                    parentSwatch = color.getPage().getSwatch();

                    if (parentSwatch.isActive()) {
                        colorList.add(color);
                        break;
                    }
                }
            }
        } else {
            int[] defaultColors = ColorcatchApplication.getAppContext().getResources().getIntArray(R.array.default_color_sample);

            // With no names configured, each default int colour is converted to Lab and matched to
            // the closest colour in the application's default swatch.
            for (int intColor : defaultColors) {
                RgbColor rgbColor = new RgbColor(intColor);
                List<Swatch> swatchList = Collections.singletonList(ColorcatchApplication.getInstance().getDefaultSwatch());
                SwatchColor foundColor = SwatchColor.findClosestInSwatches(ColorConverter.rgbToLab(rgbColor), swatchList, true, false);
                Logger.log(2, "ColorSample", "We try to find swatch color for int value " + intColor);
                Logger.log(2, "ColorSample", "Obtained " + rgbColor);
                Logger.log(2, "ColorSample", "for swatchColor = " + foundColor);
                colorList.add(foundColor);
            }
        }

        String path = photoUri.getPath();
        // The substring keeps the leading slash. For "/IMG_0042.jpg", splitting once at "_" gives
        // "/IMG" and "0042.jpg", and the CSV read is the gallery folder plus "/IMG.csv".
        String filename = path.substring(path.lastIndexOf("/"));
        Logger.log(4, "ColorSample", "The filename is : " + filename);
        String splitBy = ",";
        String pictureArray = "_";
        // The name must contain an underscore, because trimmedFilename[1] is read for every CSV
        // row.
        String[] trimmedFilename = filename.split(pictureArray, 2);
        filename = trimmedFilename[0] + ".csv";

        String filepath = ColorcatchApplication.getAppContext().getString(R.string.gallery_csv_src_folder);
        String data = FileUtils.readText(filepath + filename);

        if (data != null) {

            String splitLines = "\r\n|\r|\n";
            String[] lines = data.split(splitLines);

            for (String line : lines) {
                Logger.log(2, "ColorSample", "Row content is : " + line);
                // Row layout: column 1 is the text after the underscore, column 2 is the colour
                // count, and columns 3 onward are bleach values. Every row needs at least two
                // fields.
                String[] fields = line.split(splitBy);
                Logger.log(2, "ColorSample", "FileName column[1] is : " + fields[1]);
                Logger.log(2, "ColorSample", "FileName to compare is : " + trimmedFilename[1]);

                // We got a match
                if (fields[1].equals(trimmedFilename[1])) {
                    // For the row "x,0042.jpg,3,0.1,0.2,0.3", three colours are built with bleach
                    // 0.1, 0.2 and 0.3. colorList must hold at least that many entries, and the
                    // row needs that many bleach columns.
                    int harmonyValue = Integer.valueOf(fields[2]);
                    String harmonyName = HarmonyPalettes.customHarmonyName(harmonyValue);
                    colorSample.setHarmony(harmonyName);

                    for (int i = 0; i < harmonyValue; i++) {
                        int arrayIndex = i + 3;

                        Color color = Color.createDefault();
                        color.setSwatchColor(colorList.get(i));
                        color.setBleach(Double.valueOf(fields[arrayIndex]));

                        // Because the sample is new, setColorAt appends each colour and numbers it
                        // 1, 2, 3 and so on.
                        colorSample.setColorAt(color, i + 1);
                    }

                    return colorSample;
                }
            }

        } else {

            // Without a CSV file, or when no row matches, the sample is returned with no colours,
            // no harmony and no creation date.
            return colorSample;
        }

        return colorSample;
    }

    /**
     * Gives an empty five-colour photo palette dated now; no colours are added, so callers fill
     * positions through setColorAt or addColor.
     */
    public static ColorSample createDefault() {
        ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(new Date());
        colorSample.setSampleType(SAMPLE_TYPE_PHOTO);
        colorSample.setHarmony(HarmonyPalettes.customHarmonyName(5));
        colorSample.setSequence(0);
        return colorSample;
    }

    public static ColorSample createEmpty(int sampleType) {
        ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(new Date());
        colorSample.setSampleType(sampleType);
        // "-" stands in as the summary until colours exist.
        colorSample.setColorsSummary("-");
        colorSample.setSequence(0);
        colorSample.setHarmony(HarmonyPalettes.defaultCustomName());
        return colorSample;
    }

    public boolean isNew() {
        return sampleId == null;
    }

    /** True while the sample or its colours hold changes not yet saved. */
    public boolean isModified() {
        // A new sample, a non-empty removal queue or any colour not yet inserted each count as
        // unsaved changes.
        if (isNew() || (removedColors != null && !removedColors.isEmpty()))
            return true;
        if (colors != null) {
            for (Color color : colors) {
                if (color.isTransient())
                    return true;
            }
        }
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /**
     * For a saved sample this can trigger a database load through getColors.
     */
    public int getColorCount() {
        if (getColors() != null)
            return getColors().size();
        else
            return 0;
    }

    /**
     * The date is assigned lazily. For a saved sample it is written back at once, which throws
     * DaoException when no DAO is attached.
     */
    public Date getOrCreateCreationDate() {
        if (creationDate == null) {
            creationDate = new Date();
            if (!isNew()) {
                this.updateInDao();
            }
        }
        return creationDate;
    }

    /**
     * SAMPLE_TYPE_SHARE has no case here, so a value of 3 prints as "UNKNOWN".
     */
    public String getSampleTypeName() {
        if (sampleType != null) {
            switch (sampleType.intValue()) {
                case SAMPLE_TYPE_MY_COLORS:
                    return "SAMPLE_TYPE_MY_COLORS";
                case SAMPLE_TYPE_PROJECTS:
                    return "SAMPLE_TYPE_PROJECTS";
                case SAMPLE_TYPE_PHOTO:
                    return "SAMPLE_TYPE_PHOTO";
                default:
                    return "UNKNOWN";
            }
        } else {
            return "sampleType is null";
        }
    }

    /**
     * Colours whose swatch does not resolve are skipped. The result is null, not an empty list,
     * when nothing resolves or the sample has no colours.
     */
    public List<SwatchColor> getSwatchColors() {
        List<Color> storedColors = getColors();
        if (storedColors == null || colors.isEmpty())
            return null;

        List<SwatchColor> swatchList = null;
        for (Color color : colors) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
                if (swatchList == null) {
                    swatchList = new ArrayList<>();
                }
                swatchList.add(swatchColor);
            }
        }

        return swatchList;
    }

    /**
     * position is the colour's 1-based creationType, not a list index.
     */
    public Swatch getSwatchAt(int position) {
        Color color = getColorByPosition(position);
        if (color != null) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null)
                return swatchColor.getPage().getSwatch();
        }

        return null;
    }

    /**
     * With compat set, only the "masks" tag and the colours are written. Otherwise a creationDate
     * attribute is added, which may assign and persist a date, and, when imageName is set, the PNG
     * from the app files directory is embedded as encoded text. Any failure is rethrown unchecked.
     */
    public void writeXml(XmlSerializer serializer, boolean compat) {

        try {
            String tagName;
            if (compat) {
                tagName = "masks";
            } else {
                tagName = "colorSample";
            }

            Logger.log(2, "ColorSample", "We start tag : " + tagName);
            serializer.startTag("", tagName);

            if (!compat) {
                serializer.attribute("", "creationDate", StringChecks.formatDate(getOrCreateCreationDate()));

                if (StringChecks.isNotEmpty(getImageName())) {
                    serializer.startTag("", "capturedImage");
                    serializer.attribute("", "format", "png");
                    Context context = ColorcatchApplication.getAppContext();
                    String filesFolder = context.getFilesDir().getAbsolutePath();
                    filesFolder = filesFolder + File.separator;
                    String imageContent = StringChecks.encodeFile(filesFolder + getImageName() + ".png");
                    serializer.text(imageContent);
                    serializer.endTag("", "capturedImage");
                }
            }

            if (getColors() != null) {
                for (Color color : colors) {
                    if (color != null) {
                        color.writeXml(serializer, compat);
                    }
                }
            }

            Logger.log(2, "ColorSample", "We end tag : " + tagName);
            serializer.endTag("", tagName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Colours are compared by list index and swatch code. A pair is skipped when either swatch
     * does not resolve, so two equal-length samples with no resolvable swatches compare as the
     * same; different counts give false.
     */
    public boolean hasSameSwatches(ColorSample that) {
        List<Color> thatColors = that.getColors();
        if (this.getColors() == null)
            return false;

        int maxLoop = getColorCount();
        if (that.getColorCount() == maxLoop) {
            for (int i = 0; i < maxLoop; i++) {
                Color colorA = colors.get(i);
                Color colorB = thatColors.get(i);

                SwatchColor swatchA = colorA.resolveSwatchColor();
                SwatchColor swatchB = colorB.resolveSwatchColor();

                if (swatchA == null || swatchB == null)
                    continue;

                String codeA = swatchA.getCode();
                String codeB = swatchB.getCode();


                if (!codeA.equals(codeB)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        Logger.log(false, 2, "ColorSample", "colorSamples are identical");
        return true;
    }

    /**
     * Requires attachDao to have been called first and reloads the column fields from the
     * database.
     */
    public void refresh() {
        if (colorSampleDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorSampleDao.refresh(this);
    }

    /**
     * Persisted colors, including those queued for removal, are deleted immediately, and the
     * pending-removal queue is then cleared.
     */
    public void clearColors() {
        // Only the colours already cached in the colors field are deleted; colours of a saved
        // sample that were never loaded are left in place.
        if (colors != null) {
            for (Color color : colors) {
                if (!color.isTransient())
                    color.delete();
            }
        }
        resetColorList();

        if (removedColors != null) {
            for (Color color : removedColors) {
                if (!color.isTransient())
                    color.delete();
            }
            removedColors.clear();
        }

        // A saved sample is then reloaded from its row, which needs an attached DAO.
        if (!this.isNew()) {
            this.refresh();
        }
    }

    /**
     * Persisted colours taken out of the list but not yet deleted; save deletes them and nulls the
     * queue.
     */
    public List<Color> removedColors;

    /**
     * position is a 0-based list index, while the lookup uses position + 1 as the creationType.
     * For example, position 0 removes the colour numbered 1.
     */
    public void removeColorAt(int position) {
        if (getColors() == null) {
            Logger.log(false, 3, "ColorSample", "colors list is null when trying to remove color at position " + position);
            return;
        }

        Color color = getColorByPosition(position + 1);
        if (color == null)
            return;

        // A colour never inserted is simply dropped, since there is no row to delete.
        if (!color.isTransient()) {
            if (removedColors == null)
                removedColors = new ArrayList<>();
            removedColors.add(color);
        }

        colors.remove(position);
        // Renumbering without saving closes the gap, so removing index 1 from colours numbered 1,
        // 2, 3 leaves 1, 2.
        renumberColors(false);
    }

    /**
     * Removes colours from the end until the count equals the harmony's colour count; removed
     * persisted colours are queued for deletion on the next save.
     */
    public void trimToSampleSize() {
        if (getColors() == null)
            return;

        // on supprime les couleurs à partir de la fin
        int colorListSize = colors.size();
        String harmonyName = getHarmony();
        int harmonySize = HarmonyPalettes.harmonyColorCount(harmonyName);

        // For example, seven colours under a five-colour harmony lose the entries at indexes 6 and
        // 5.
        while (colorListSize > harmonySize) {
            Color color = colors.get(--colorListSize);
            if (!color.isTransient()) {
                if (removedColors == null)
                    removedColors = new ArrayList<>();
                removedColors.add(color);
            }
            colors.remove(colorListSize);
        }
    }

    /**
     * Synchronised with the guarded assignment in loadColors, so a reset and a concurrent load do
     * not interleave their writes.
     */
    public synchronized void resetColorList() {
        colors = null;
    }

    /**
     * Renumbers every colour from 1 in list order. When toSave is true it also saves through the
     * application's session, but only if a list exists.
     */
    public void renumberColors(boolean toSave) {
        int position = 1;
        if (colors != null) {
            for (Color color : colors) {
                color.setCreationType(position++);
            }

            if (toSave) {
                DaoSession daoSession = ColorcatchApplication.getInstance().daoSession;
                this.save(daoSession);
            }
        }
    }

    /**
     * The sample row is written first so that sampleId exists before the colours are tied to it.
     * The update path uses the DAO set by attachDao, not the session passed in.
     */
    public void save(DaoSession daoSession) {

        ColorDao colorDao = daoSession.getColorDao();
        ColorSampleDao colorSampleDao = daoSession.getColorSampleDao();

        if (isNew()) {
            Logger.log(false, 2, "ColorSample", "New colorSample entity we save it");
            colorSampleDao.insert(this);
        } else {
            Logger.log(false, 2, "ColorSample", "Existing colorSample entity we update it");
            updateInDao();
        }

        // Colors queued by removeColorAt, trimToSampleSize and removeInvalidColors are deleted
        // here; the queue is nulled so a second save does not process them again.
        if (removedColors != null) {
            Logger.log(false, 4, "ColorSample", "Delete temp Colors");
            for (Color color : removedColors) {
                Logger.log(4, "ColorSample", "Delete temp Color" + color.getCreationType());
                if (!color.isTransient())
                    color.delete();
            }
            removedColors.clear();
            removedColors = null;
        }

        // Uses the cached field, so colours of a saved sample that were never loaded are neither
        // updated nor inserted.
        if (colors != null) {
            for (Color color : colors) {
                // Updating colors belonging to this colorSample
                // Simulate a cascade update
                color.setPageId(sampleId);

                if (!color.isTransient()) {
                    Logger.log(false, 2, "ColorSample", "We update Color with bleach value = " + color.getBleach());
                    color.update();
                } else {
                    Logger.log(false, 2, "ColorSample", "We insert new Color with bleach value = " + color.getBleach());
                    Logger.log(false, 3, "ColorSample", "SwatchColor is " + color.resolveSwatchColor());
                    colorDao.insert(color);
                }
            }
        }
    }

    /**
     * Only new samples are changed; on a saved sample the call does nothing. A position past the
     * list size appends, even if that leaves a gap: position 5 on a two-colour list lands at index
     * 2 but is numbered 5. Otherwise the colour replaces index position - 1.
     */
    public void setColorAt(Color color, int position) {
        if (this.isNew()) {
            if (colors == null)
                colors = new ArrayList<>();

            color.setCreationType(position);
            if (sampleId != null)
                color.setPageId(sampleId);

            if (position > colors.size()) {
                colors.add(color);
            } else {
                int index = position - 1;
                colors.set(index, color);
            }
        }
    }

    public void addDefaultPhotoColor() {
        Context ctxt = ColorcatchApplication.getAppContext();
        String defaultString = "default_photo_color";
        // With a null package, getIdentifier returns 0 when no such colour resource is found, and
        // the default swatch's first colour is used in its place.
        int id = ctxt.getResources().getIdentifier(defaultString, "color", null);

        SwatchColor defaultSwatchColor = ColorcatchApplication.getInstance().getDefaultSwatch().getFirstColor();
        SwatchColor bestColor = id != 0 ? SwatchColor.getDefaultPhotoColor() : defaultSwatchColor;

        Color color = Color.createDefault();
        color.assignSwatchColor(bestColor);

        // Goes through setColorAt, so the colour is placed only while the sample is unsaved.
        this.setColorAt(color, 1);
    }

    /**
     * Passing null detaches the entity, after which loadColors, refresh, updateInDao and
     * deleteFromDao throw DaoException.
     */
    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
        colorSampleDao = daoSession != null ? daoSession.getColorSampleDao() : null;
    }

    /**
     * A saved sample loads its list first, so the new colour is numbered after the persisted ones
     * (count + 1) and tied to sampleId.
     */
    public void addColor(Color color) {
        if (!isNew()) {
            colors = getColors();
        }
        if (colors == null) {
            colors = new ArrayList<>();
        }
        color.setCreationType(colors.size() + 1);
        if (!isNew())
            color.setPageId(sampleId);
        colors.add(color);
    }

    /**
     * Returns true if any colour without a resolvable swatch was removed.
     */
    public boolean removeInvalidColors(boolean toSave) {
        boolean colorRemoved = false;
        colors = getColors();
        if (colors != null) {
            int size = colors.size() - 1;
            // The loop walks backwards so that removing an entry never shifts an index the loop
            // has still to visit.
            for (int i = size; i >= 0; i--) {
                Color color = colors.get(i);
                SwatchColor swatchColor = color.resolveSwatchColor();
                if (swatchColor == null) {
                    if (!color.isTransient()) {
                        if (removedColors == null)
                            removedColors = new ArrayList<>();
                        removedColors.add(color);
                    }
                    colors.remove(color);
                    colorRemoved = true;
                }
            }

            // Renumbering runs, and saves when toSave is true, even when nothing was removed.
            this.renumberColors(toSave);

            // If the count no longer fits the harmony, the custom harmony for the current size is
            // applied, with the flag set to false.
            if (getColorCount() != HarmonyPalettes.harmonyColorCount(getHarmony())) {
                HarmonyPalettes.applyHarmonyName(this, HarmonyPalettes.customHarmonyName(colors.size()), false);
            }
        }

        return colorRemoved;
    }

    /**
     * Writes the column fields through the attached DAO; colours are not touched.
     */
    public void updateInDao() {
        if (colorSampleDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorSampleDao.update(this);
    }

    public boolean copyFrom(ColorSample colorSample) {
        return this.copyFromSample(colorSample, false);
    }

    /**
     * Returns false and changes nothing when the source is null or has no colour numbered 1.
     * Otherwise it copies the harmony (or falls back to the default custom one when unknown), the
     * type, a positive sequence and each colour's settings, then dates the sample now.
     */
    public boolean copyFromSample(ColorSample originalSample, boolean copyNotes) {

        if (originalSample == null)
            return false;

        Color originalColor = originalSample.getColorByPosition(1);
        if (originalColor == null)
            return false;

        // Lets copy harmony name
        String harmonyName = originalSample.getHarmony();
        if (harmonyName != null && Arrays.asList(HarmonyPalettes.harmonyNames).contains(harmonyName)) {
            this.setHarmony(harmonyName);
        } else {
            this.setHarmony(HarmonyPalettes.defaultCustomName());
        }

        int sampleSequence = originalSample.getSequence();
        if (sampleSequence > 0) {
            this.setSequence(sampleSequence);
        }

        this.setSampleType(originalSample.getSampleType());

        // The loop runs over the positions of the harmony just set. For example, with a
        // three-colour harmony and a five-colour target, positions 1 to 3 are copied, and
        // trimToSampleSize then removes 4 and 5.
        for (int position = 1, maxLoop = HarmonyPalettes.harmonyColorCount(this.getHarmony());
             position <= maxLoop; position++) {
            Color originalColor1 = originalSample.getColorByPosition(position);
            Color color = this.getColorByPosition(position);
            // A missing target position is filled with a new colour that uses the source's first
            // swatch colour, appended through addColor.
            if (color == null) {
                color = Color.createDefault();
                color.setSwatchColor(originalSample.getColorByPosition(1).resolveSwatchColor());
                this.addColor(color);
            }

            if (originalColor1 != null) {
                if (StringChecks.isNotEmpty(originalColor1.getNote()) && copyNotes)
                    color.setNote(originalColor1.getNote());

                color.setTexture(originalColor1.resolveTexture());
                color.setSwatchColor(originalColor1.resolveSwatchColor());

                if (originalColor1.getTextureScale() != null)
                    color.setTextureScale(originalColor1.getTextureScale());
                else color.setTextureScale(1f);

                // A null bleach in the source keeps whatever bleach the target colour already had.
                if (originalColor1.getBleach() != null) {
                    Logger.log(false, 2, "ColorSample", "We copy bleach mode value " + originalColor1.getBleach());
                    color.setBleach(originalColor1.getBleach());
                }

                // If reading the empty flag throws, the colour counts as empty exactly when its
                // swatch does not resolve.
                try {
                    color.setEmpty(originalColor1.isEmpty());
                } catch (Exception ex) {
                    color.setEmpty(color.resolveSwatchColor() == null);
                }
            } else {
                Logger.log(false, 5, "ColorSample", "Original color is null in copyFromColorSample method");
            }

            // We don't keep the color sample reference
            color.setSampleIndex(null);
            color.setSampleX(null);
            color.setSampleY(null);
        }

        if (originalSample.getColorByPosition(1).resolveSwatchColor() != null) {
            this.setColorsSummary(originalSample.getColorByPosition(1).resolveSwatchColor().getDisplayName());
        }
        this.setCreationDate(new Date());

        this.trimToSampleSize();

        return true;
    }

    public void deleteFromDao() {

        if (colorSampleDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorSampleDao.delete(this);
    }

    /**
     * Clearing the cache first makes getColors reread the persisted colours, so rows that were
     * never loaded are deleted too before the sample row. The caller must ensure getColors returns
     * a list here.
     */
    public void deleteWithColors() {
        this.resetColorList();

        List<Color> colorList = this.getColors();
        for (Color color : colorList) {
            if (!color.isTransient())
                color.delete();
        }

        deleteFromDao();
    }

    // Export to Xml File
    public boolean exportToFile(File colorSampleFile, String notes) {

        StringWriter colorSampleWriter = new StringWriter();
        XmlSerializer compatSerializer = XmlHelper.createSerializer(colorSampleWriter, this.getColorsSummaryKey(), notes);
        writeXml(compatSerializer, false);
        XmlHelper.finish(compatSerializer, colorSampleWriter);

        try {
            // FileWriter encodes with the platform's default charset.
            FileWriter colorSerializeWriter = new FileWriter(colorSampleFile);
            colorSerializeWriter.write(colorSampleWriter.toString());
            colorSerializeWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Matches on creationType, not list index, and returns the first match or null. A saved sample
     * loads its colours on first use.
     */
    public Color getColorByPosition(int position) {
        if (this.colors == null) {
            this.colors = this.getColors();
        }

        if (this.colors == null) {
            Logger.log(false, 3, "ColorSample", "getColorByColorPosition - Colors list is null - return");
            return null;
        }

        for (Color color : this.colors) {
            if (color.getCreationType() == position) {
                return color;
            }
        }

        return null;
    }

    /**
     * Concatenates code and swatch name, with no separator, for each non-empty colour with a
     * resolved swatch. For example, codes "A1" and "B2" in swatch "Base" give "A1BaseB2Base".
     * Returns null when there is no list and "" when no colour qualifies.
     */
    public String getColorsSummaryKey() {
        StringBuilder summary = new StringBuilder();

        List<Color> colors = getColors();
        if (colors == null)
            return null;

        for (Color color : colors) {
            SwatchColor swatchColor = color.resolveSwatchColor();

            if (!color.isEmpty() && swatchColor != null) {
                Swatch swatch = swatchColor.getPage().getSwatch();
                summary.append(swatchColor.getCode() + swatch.getName());
            }
        }

        return summary.toString();
    }

    /**
     * The query runs outside the lock. If another thread fills colors first, its list is kept and
     * this result is discarded.
     */
    public List<Color> loadColors() {
        if (colors == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorDao targetDao = daoSession.getColorDao();
            // Any list already set, including an empty one, is returned without querying again.
            List<Color> colorsNew = targetDao.findBySampleId(sampleId);
            synchronized (this) {
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    /**
     * Colors are read through getColors(), so a saved sample loads them first.
     */
    public List<String> getSwatchNames() {
        // Returns swatch codes, skipping empty colours and unresolved swatches.
        List<String> codes = new ArrayList<>();

        for (Color color : getColors()) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (!color.isEmpty() && swatchColor != null) {
                codes.add(swatchColor.getCode());
            }
        }

        return codes;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * A new entity returns its in-memory list.
     */
    public List<Color> getColors() {
        // A saved but detached sample gets null instead of an exception, because loadColors'
        // DaoException is caught.
        if (isNew()) {
            Logger.log(false, 2, "ColorSample", "This a new entity, return the current colors list");
            return colors;
        } else {
            try {
                Logger.log(false, 2, "ColorSample", "This is an existing entity, return the entity colors list");
                return this.loadColors();
            } catch (DaoException ex) {
                return null;
            }
        }
    }

    public Long getSourceId() {
        return this.sourceId;
    }

    public Integer getSampleType() {
        return this.sampleType;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public String getHarmony() {
        return this.harmony;
    }

    public int getSequence() {
        return this.sequence;
    }

    public Long getSampleId() {
        return this.sampleId;
    }

    public String getImageName() {
        return this.imageName;
    }

    public String getColorsSummary() {
        return this.colorsSummary;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setHarmony(String harmony) {
        this.harmony = harmony;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSampleId(Long sampleId) {
        this.sampleId = sampleId;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setColorsSummary(String colorsSummary) {
        this.colorsSummary = colorsSummary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSampleType(Integer sampleType) {
        this.sampleType = sampleType;
    }

    /**
     * getColorCount may load a saved sample's colours, but the per-colour part reads only the
     * cached field.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ColorSample:");
        sb.append("[");
        sb.append("harmony-");
        sb.append(getHarmony());
        sb.append(", ");
        sb.append("nb of colors ");
        sb.append(getColorCount());
        sb.append("]");
        sb.append("\n");

        if (colors != null) {
            int indice = 1;
            for (Color color : colors) {

                SwatchColor swatchColor = color.resolveSwatchColor();

                sb.append(indice == 1 ? "[" : ", ");
                sb.append(indice);
                sb.append(" - ");
                if (swatchColor != null) {
                    sb.append(swatchColor.getCode());
                } else {
                    sb.append("swatchColor null");
                }
                // The closing brackets are added only after the last colour.
                sb.append(indice == colors.size() ? "]]" : "");
                indice++;
            }
        } else {
            sb.append("--- colors is null");
            sb.append("]");
        }

        return sb.toString();
    }
}
