/*
 * Entity that links one harmony to one swatch color at a given position, with to-one references to
 * both that are loaded on first access. Each getter caches the loaded target together with the key
 * it was loaded for, and reloads when the foreign-key field has changed since then.
 * resolveSwatchColor picks a lookup path based on whether this row has an id, and turns a
 * detached-session failure into null.
 */
package com.renrito.colorcatch.datamodel;

import org.greenrobot.greendao.DaoException;

public class HarmonyColor {

    public Long id;
    public Integer colorPosition;
    public long harmonyId;
    public long swatchColorId;

    public transient DaoSession daoSession;
    public transient HarmonyColorDao myDao;

    public Harmony harmony;
    /**
     * Key that the cached harmony was loaded for; null means it has not been resolved yet.
     */
    public transient Long harmony__resolvedKey;

    public SwatchColor swatchColor;
    public transient Long swatchColor__resolvedKey;

    public HarmonyColor() {
    }

    public HarmonyColor(Long id, Integer colorPosition, long harmonyId, long swatchColorId) {
        this.id = id;
        this.colorPosition = colorPosition;
        this.harmonyId = harmonyId;
        this.swatchColorId = swatchColorId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHarmonyColorDao() : null;
    }

    public long getHarmonyId() {
        return harmonyId;
    }

    public void setHarmonyId(long harmonyId) {
        this.harmonyId = harmonyId;
    }

    /** To-one relationship, resolved on first access. */
    public Harmony getHarmony() {
        long __key = this.harmonyId;
        // Changing harmonyId makes the next call reload: if the harmony was resolved for key 5 and
        // the field is then set to 7, this loads 7.
        if (harmony__resolvedKey == null || !harmony__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyDao targetDao = daoSession.getHarmonyDao();
            // load returns null when no row has the key, and that null is cached against the key
            // as well.
            Harmony harmonyNew = targetDao.load(__key);
            synchronized (this) {
                harmony = harmonyNew;
                harmony__resolvedKey = __key;
            }
        }
        return harmony;
    }

    public long getSwatchColorId() {
        return swatchColorId;
    }

    public void setSwatchColorId(long swatchColorId) {
        this.swatchColorId = swatchColorId;
    }

    /** To-one relationship, resolved on first access. */
    public SwatchColor getSwatchColor() {
        long __key = this.swatchColorId;
        // Same key check as getHarmony: a changed swatchColorId forces a reload on the next call.
        if (swatchColor__resolvedKey == null || !swatchColor__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            SwatchColor swatchColorNew = targetDao.load(__key);
            synchronized (this) {
                swatchColor = swatchColorNew;
                swatchColor__resolvedKey = __key;
            }
        }
        return swatchColor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(Integer colorPosition) {
        this.colorPosition = colorPosition;
    }

    public SwatchColor resolveSwatchColor() {

        // A row with no id, such as one not yet inserted, is resolved through SwatchColor.findById
        // instead of the session-based getter.
        if (getId() == null) {
            return SwatchColor.findById(getSwatchColorId());
        }

        SwatchColor mSwatchColor;

        // A detached instance yields null here instead of throwing.
        try {
            mSwatchColor = getSwatchColor();
        } catch (DaoException e) {
            mSwatchColor = null;
        }

        return mSwatchColor;
    }

}
