/*
 * Represents one page of a swatch, stored in SWATCH_PAGE through SwatchPageDao, with a lazy link
 * to its owning Swatch by swatchId and a lazily loaded list of its SwatchColor entries. The
 * relation getters, delete and update use the session and dao set by attach, and throw
 * DaoException on a detached page. addColor creates a color for this page, fills its RGB and Lab
 * values from an info string and inserts it at once through the application-wide session.
 * findColor searches only the list already loaded by getSwatchColors.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.SwatchPageTitle;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import unnamed.StringChecks;
import unnamed.ColorScale;
import unnamed.ColorPoint;
import unnamed.ColorConverter;
import unnamed.RgbColor;

/**
 * Entity mapped to table "SWATCH_PAGE".
 */
public class SwatchPage {

    /**
     * Database id; null until the page is inserted.
     */
    public Long id;
    public Integer numberOfColors;
    public Integer pageNumber;
    /**
     * Id of the owning Swatch; the column is NOT NULL, so a page always carries a value, 0 if
     * never set.
     */
    public long swatchId;
    public String pageName;
    public String imageURL;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient SwatchPageDao dao;

    /**
     * Cached owner together with the swatchId it was loaded for; getSwatch reloads whenever
     * swatchKey differs from swatchId.
     */
    public Swatch swatch;
    public transient Long swatchKey;

    /**
     * Null means not loaded yet or reset; getSwatchColors fills it on demand.
     */
    public List<SwatchColor> swatchColors;
    
    public SwatchPage() {
    }

    public SwatchPage(Long id, Integer numberOfColors, Integer pageNumber, long swatchId, String pageName, String imageURL) {
        this.id = id;
        this.numberOfColors = numberOfColors;
        this.pageNumber = pageNumber;
        this.swatchId = swatchId;
        this.pageName = pageName;
        this.imageURL = imageURL;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        // Passing null clears both the session and the dao, leaving the page detached.
        this.daoSession = daoSession;
        this.dao = daoSession != null ? daoSession.getSwatchPageDao() : null;
    }

    /**
     * Sets code and name and assigns the color to this page; if swatchColorInfos has text it is
     * reduced by StringChecks.extractColorInfo and read by prefix, with "RGB" data parsed and
     * converted to Lab and "LAB" data parsed and converted to RGB. For any other prefix, or blank
     * info, addColor sets no color values. The color is inserted through the application session,
     * and this page's cached swatchColors list is left as is, so resetSwatchColors is needed for
     * getSwatchColors to include it.
     */
    public SwatchColor addColor(String colorCode, String colorName, String swatchColorInfos) {

        SwatchColor newColor = new SwatchColor();

        String.format("We create SwatchColor with names : 1=%s - 2=%s", colorCode, colorName);

        newColor.setCode(colorCode);
        newColor.setName(colorName);

        newColor.assignToPage(this);

        if (StringChecks.hasText(swatchColorInfos)) {

            swatchColorInfos = StringChecks.extractColorInfo(swatchColorInfos);


            if (swatchColorInfos != null) {

                if (swatchColorInfos.startsWith("RGB")) {

                    RgbColor rgb = SwatchColor.parseRgbInfos(swatchColorInfos);

                    newColor.setRgbRed((int) rgb.red);
                    newColor.setRgbGreen((int) rgb.green);
                    newColor.setRgbBlue((int) rgb.blue);

                    ColorPoint lab = ColorConverter.rgbToLab(rgb);

                    // Converted Lab components go through ColorScale.normalizeLab, with the flag
                    // true only for lightness.
                    newColor.setLabL(ColorScale.normalizeLab(lab.lightness, true));
                    newColor.setLabA(ColorScale.normalizeLab(lab.greenRed, false));
                    newColor.setLabB(ColorScale.normalizeLab(lab.blueYellow, false));

                }
                else if (swatchColorInfos.startsWith("LAB")) {
                    ColorPoint lab = SwatchColor.parseLabInfos(swatchColorInfos);

                    newColor.setLabL(lab.lightness);
                    newColor.setLabA(lab.greenRed);
                    newColor.setLabB(lab.blueYellow);

                    RgbColor rgb = ColorConverter.labToRgb(lab);

                    // Each converted channel is truncated to int before ColorScale.clamp is
                    // applied.
                    newColor.setRgbRed(ColorScale.clamp((int)rgb.red));
                    newColor.setRgbGreen(ColorScale.clamp((int)rgb.green));
                    newColor.setRgbBlue(ColorScale.clamp((int)rgb.blue));

                }
            }
        }

        ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().insert(newColor);

        return newColor;
    }
    public String getTitle() {
        // Needs an attached page, since getSwatch may have to load the owner.
        String pageNumber = SwatchPageTitle.format(getPageNumber(),getSwatch().getName());

        return pageNumber;

    }

    /** Returns the page number as text, or null for swatches whose pages are not numbered. */
    public String getPageNumberText() {
        // Exact, case-sensitive name matches; for the five listed swatch names null is returned.
        // Any other swatch with a null pageNumber gives the text "null" through String.valueOf.
        if (getSwatch().getName().equals("TOLLENS FACADE")) {
            return null;
        }

        if (getSwatch().getName().equals("Eléments de Tollens")) {
            return null;
        }

        if (getSwatch().getName().equals("Etats d'esprit")) {
            return null;
        }

        if (getSwatch().getName().equals("Prestige Premium")) {
            return null;
        }

        if (getSwatch().getName().equals("Urban Color")) {
            return null;
        }

        return String.valueOf(getPageNumber());

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getNumberOfColors() {
        return numberOfColors;
    }

    public void setNumberOfColors(Integer numberOfColors) {
        this.numberOfColors = numberOfColors;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public long getSwatchId() {
        return swatchId;
    }

    public void setSwatchId(long swatchId) {
        this.swatchId = swatchId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /** To-one relationship, resolved on first access. */
    public Swatch getSwatch() {
        long __key = this.swatchId;
        // Comparing the cached key with swatchId makes the next call load the new owner after
        // setSwatchId changes it.
        if (swatchKey == null || !swatchKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchDao targetDao = daoSession.getSwatchDao();
            // AbstractDao.load returns null when no Swatch has this id, and that null is cached
            // like a found swatch.
            Swatch swatchNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment is synchronized, so
            // swatch and swatchKey change together.
            synchronized (this) {
                swatch = swatchNew;
                swatchKey = __key;
            }
        }
        return swatch;
    }

    /**
     * Linear scan by getCodeValue over the loaded list; it never triggers loading, so it returns
     * null until getSwatchColors has run, and with duplicate codes the first match wins.
     */
    public SwatchColor findColor(int codeValue) {

        if (swatchColors == null || swatchColors.isEmpty()) {
            return null;
        }

        for (SwatchColor color : swatchColors) {

            if (color.getCodeValue() == codeValue) {
                return color;
            }
        }

        return null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SwatchColor> getSwatchColors() {
        // The query runs outside the lock.
        if (swatchColors == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            List<SwatchColor> swatchColorsNew = targetDao.loadColorsForPage(id);
            synchronized (this) {
                // The second null check keeps the list stored first when two threads load at the
                // same time.
                if(swatchColors == null) {
                    swatchColors = swatchColorsNew;
                }
            }
        }

        return swatchColors;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSwatchColors() {
        swatchColors = null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Deleting needs the dao from attach; a page built with new and never loaded or inserted
        // has none.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        dao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        dao.update(this);
    }

}
