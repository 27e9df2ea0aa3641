/*
 * Keeps the app-wide settings that must survive a restart in one greenDAO row, along with a lazily
 * loaded link to the default Swatch. ApplicationStateDao reads and writes the plain fields. Once
 * attachToSession has supplied a session, getSwatch loads the swatch by defaultSwatchId and caches
 * it, and update and refresh write or reload the row. setSwatch keeps the swatch object and its id
 * in step. getCurrentSample reads from the running application and is never stored.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;

import org.greenrobot.greendao.DaoException;

/*
 * These are basically global variable that are set while the app is running and 
 * which should be present when you open it again.

 * This is used by the dao class as Entity. (Data Transfer Object)
 */
public class ApplicationState {

    /**
     * These creation-type codes match the ones in Color, which also defines COLOR_BY_PHOTO_PICKER
     * as 5.
     */
    public static int COLOR_CREATION_TYPE_WHEEL = 0;
    public static int COLOR_CREATION_TYPE_SWATCH = 1;
    public static int COLOR_CREATION_TYPE_DEFAULT = 1;  // same value as COLOR_CREATION_TYPE_SWATCH
    public static int COLOR_CREATION_TYPE_COLORCATCH = 2; // color from colorcatch
    public static int COLOR_CREATION_TYPE_SEARCH = 3;
    public static int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;
    
    // Keys are automatically generated unique ids.
	public Long rowId;
    public Double appVersion;
    public String colorcatchPass;
    public String colorcatchSN;
    public Boolean didInAppRestore;
    public Integer workingColorPos;
    /**
     * Foreign key of the default swatch. getSwatch compares it with swatch__resolvedKey to decide
     * whether the cached swatch is stale.
     */
    public Long defaultSwatchId;

    /**
     * Cache for getSwatch, not a column. Read it through getSwatch, because it may be empty or
     * stale.
     */
    public Swatch swatch;
    
    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ApplicationStateDao dao;

    /**
     * Id that the cached swatch was loaded for. While it is null, the first getSwatch call always
     * goes to the database.
     */
    public transient Long swatch__resolvedKey;


    /**
     * ApplicationStateDao.attachEntity calls this. Passing null detaches the entity, after which
     * update, refresh and a getSwatch cache miss throw DaoException.
     */
    public void attachToSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getApplicationStateDao() : null;
    }

    /** To-one relationship, resolved on first access. */
    public Swatch getSwatch() {
        Long defaultSwatchId = this.defaultSwatchId;
        // Reloads when nothing is cached or when defaultSwatchId changed since the last load. For
        // example, after setDefaultSwatchId(7) while the cache holds key 3, the next call reloads,
        // because setDefaultSwatchId alone does not clear the cache.
        if (swatch__resolvedKey == null
                || !swatch__resolvedKey.equals(defaultSwatchId)) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            // The database read happens outside the lock. Only the assignment of the object and
            // its key is synchronized, so the two change together.
            Swatch swatchNew = daoSession.getSwatchDao().load(
                    defaultSwatchId);
            synchronized (this) {
                swatch = swatchNew;
                swatch__resolvedKey = defaultSwatchId;
            }
        }
        return swatch;
    }

    public void setSwatch(Swatch swatch) {
        synchronized (this) {
            this.swatch = swatch;
            // Makes the foreign key and the cache key both equal the new swatch's id, so the next
            // getSwatch returns this object without a database read.
            defaultSwatchId = (swatch == null) ? null : swatch
                    .getDatabaseId();
            swatch__resolvedKey = defaultSwatchId;
        }
    }

    public void update() {
        if (dao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        dao.update(this);
    }

    /** Makes the swatch the default one; a stored state is saved now, a new one when inserted. */
    public void saveDefaultSwatch(Swatch swatch) {
        setSwatch(swatch);
        if (dao != null) {
            update();
        }
    }

    public void refresh() {
        if (dao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

    /** The colour sample the user is working on, held by the application while it runs. */
    public ColorSample getCurrentSample() {
        // Not backed by a column: each call returns whatever the application singleton holds at
        // that moment.
        return ColorcatchApplication.getInstance().currentColorSample;
    }

    public ApplicationState() {
    }

    /**
     * The argument order follows the column order used by ApplicationStateDao.readEntity. Swapping
     * two Long or String arguments still compiles but puts values in the wrong fields.
     */
    public ApplicationState(Long rowId, Double appVersion,
            String colorcatchPass, String colorcatchSN,
            Boolean didInAppRestore, Integer workingColorPos,
            Long defaultSwatchId) {
        this.rowId = rowId;
        this.appVersion = appVersion;
        this.colorcatchPass = colorcatchPass;
        this.colorcatchSN = colorcatchSN;
        this.didInAppRestore = didInAppRestore;
        this.workingColorPos = workingColorPos;
        this.defaultSwatchId = defaultSwatchId;
    }

    public Double getAppVersion() {
        return appVersion;
    }

    public String getColorcatchPass() {
        return colorcatchPass;
    }

    public String getColorcatchSN() {
        return colorcatchSN;
    }

    public Long getDefaultSwatchId() {
        return defaultSwatchId;
    }


    public Boolean getDidInAppRestore() {
        return didInAppRestore;
    }

    public Long getRowId() {
        return rowId;
    }

    public Integer getWorkingColorPos() {
        return workingColorPos;
    }

    public void setAppVersion(Double appVersion) {
        this.appVersion = appVersion;
    }

    public void setColorcatchPass(String colorcatchPass) {
        this.colorcatchPass = colorcatchPass;
    }

    public void setColorcatchSN(String colorcatchSN) {
        this.colorcatchSN = colorcatchSN;
    }

    public void setDefaultSwatchId(Long defaultSwatchId) {
        this.defaultSwatchId = defaultSwatchId;
    }


    public void setDidInAppRestore(Boolean didInAppRestore) {
        this.didInAppRestore = didInAppRestore;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setWorkingColorPos(Integer workingColorPos) {
        this.workingColorPos = workingColorPos;
    }

}
