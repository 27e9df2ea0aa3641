/*
 * Entity for a harmony row that loads its ordered HarmonyColor list through the session on first
 * use and turns that list into SwatchColors. attachDaoSession must have run before
 * getHarmonyColors can query. On a detached instance getHarmonyColors throws, and
 * getHarmonyColorsSafe turns that into null. getSwatchColors walks the loaded list and keeps each
 * color that resolves.
 */
package com.renrito.colorcatch.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Harmony {

    public Long id;
    public Integer type;
    public Long projectId;
    public Integer colorCount;
    public Long swatchPageId;

    /**
     * Marked transient so Java serialization skips the session links; attachDaoSession sets them.
     */
    public transient DaoSession daoSession;
    public transient HarmonyDao myDao;

    /**
     * Cached result of getHarmonyColors; null means the list has not been loaded yet.
     */
    public List<HarmonyColor> harmonyColors;

    public Harmony() {
    }

    public Harmony(Long id, Integer type, Long projectId, Integer colorCount, Long swatchPageId) {
        this.id = id;
        this.type = type;
        this.projectId = projectId;
        this.colorCount = colorCount;
        this.swatchPageId = swatchPageId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHarmonyDao() : null;
    }

    public Integer getColorCount() {
        return this.colorCount;
    }

    /** To-many relationship, resolved on first access. */
    public List<HarmonyColor> getHarmonyColors() {
        // The query runs outside the lock, and only the first finished result is stored, so
        // concurrent first calls may both query but every caller then sees the same list.
        if (harmonyColors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
            // Needs a non-null id, because id is unboxed to long here; the rows come back ordered
            // by color position.
            List<HarmonyColor> harmonyColorsNew = targetDao.findByHarmonyId(id);
            synchronized (this) {
                if (harmonyColors == null) {
                    harmonyColors = harmonyColorsNew;
                }
            }
        }
        return harmonyColors;
    }

    public List<HarmonyColor> getHarmonyColorsSafe() {
        try {
            return getHarmonyColors();
        } catch (DaoException e) {
            // Only the detached case is caught; other runtime errors still propagate.
            return null;
        }
    }

    public List<SwatchColor> getSwatchColors() {

        // Throws DaoException when the entity is detached, unlike getHarmonyColorsSafe.
        List<HarmonyColor> mHarmonyColors = getHarmonyColors();
        // Stays null unless at least one color resolves, so a harmony with no resolvable colors
        // gives null, not an empty list.
        List<SwatchColor> mSwatchColors = null;

        if (mHarmonyColors != null && !mHarmonyColors.isEmpty()) {
            for (HarmonyColor harmonyColor : mHarmonyColors) {
                SwatchColor swatchColor = harmonyColor.resolveSwatchColor();
                if (swatchColor != null) {
                    if (mSwatchColors == null) {
                        mSwatchColors = new ArrayList<>();
                    }
                    mSwatchColors.add(swatchColor);
                }
            }
        }

        return mSwatchColors;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setColorCount(Integer colorCount) {
        this.colorCount = colorCount;
    }

    public Long getSwatchPageId() {
        return this.swatchPageId;
    }

    public void setSwatchPageId(Long swatchPageId) {
        this.swatchPageId = swatchPageId;
    }

}
