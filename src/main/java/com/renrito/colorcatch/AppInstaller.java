/*
 * Shared base for the flavour installers. It maps the application's installer interface onto two
 * abstract steps, installDefaults and upgrade, and onto the swatch helpers in SwatchManager. A
 * subclass supplies the flavour's swatch list through installSwatchResource and
 * upgradeSwatchResource, and decides through isAutoRefresh whether the swatch lists reload on
 * their own. It may also read getInstalledVersion to choose its upgrade steps. The debug and
 * pending flags are only stored here, for callers to set and read.
 */
package com.renrito.colorcatch;

import android.content.res.Resources;
import android.util.Log;

import unnamed.Logger;
import unnamed.PrefsUtils;
import unnamed.SwatchManager;

/**
 * Base of the flavour installers loaded by name at startup. A new database gets the flavour's
 * swatches from installDefaults, an upgraded one goes through upgrade; the swatch files are read
 * from assets/swatchs/.
 */
public abstract class AppInstaller implements ColorcatchApplication.AppInstaller {

    /**
     * Log tag used by the two database log messages below.
     */
    public final String tag = "AppInstaller";

    public boolean debugMode;
    public boolean pending;

    /**
     * Installs the flavour's swatches and textures into a new database.
     */
    public abstract void installDefaults(Resources res);

    /**
     * Brings the swatches and textures of an older install up to date.
     */
    public abstract void upgrade(Resources res);

    public abstract void activateSwatchesForCountry(boolean forceActivation);

    public abstract boolean isAutoRefresh();

    @Override
    public void updateSwatches(Resources resources) {
        // The interface's updateSwatches always runs the full default install, and
        // updateSwatchesFromAssets below always runs the upgrade path.
        installDefaults(resources);
    }

    @Override
    public void updateSwatchesFromAssets(Resources resources) {
        upgrade(resources);
    }

    /**
     * Installs the swatch file assets/swatchs/<name> as an active swatch whose server id is the
     * integer resource idRes. The asset name is kept as its hash: it marks the swatch as one the
     * app ships, which a country change may switch off.
     */
    public void installSwatchResource(Resources res, String name, int idRes) {
        // Resources.getInteger throws Resources.NotFoundException when idRes is not an integer
        // resource; arguments are evaluated first, so in that case SwatchManager is never called.
        SwatchManager.installSwatchFromAsset(name, res.getInteger(idRes), 1, name);
    }

    /**
     * Updates the pages and colours of an installed swatch from assets/swatchs/<name>.
     */
    public void upgradeSwatchResource(Resources res, String name, int idRes) {
        SwatchManager.updateSwatchFromFile(name, res.getInteger(idRes), name);
    }

    /**
     * The app version stored in the database, i.e. the version being upgraded from.
     */
    public double getInstalledVersion() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Returns 0 when there is no application state yet or no stored version, so a subclass
        // comparing versions treats that install as older than any positive version.
        return app.applicationState == null || app.applicationState.getAppVersion() == null
                ? 0 : app.applicationState.getAppVersion();
    }

    /**
     * A new database has been filled; its default swatch was set by the install of the swatch whose
     * server id is R.integer.default_swatch_id.
     */
    @Override
    public void onDatabaseUpgraded() {
        Logger.log(Log.INFO, tag, "Database filled with the default swatches");
    }

    @Override
    public void refreshColors(Resources resources) {
        // Never forced, so the lists reload here only when isAutoRefresh returns true.
        reloadSwatches(resources, false);
    }

    /**
     * Reloads the swatch lists of the application, when the flavour refreshes them itself or when
     * forced.
     */
    @Override
    public void reloadSwatches(Resources resources, boolean force) {
        if (force || isAutoRefresh()) {
            ColorcatchApplication.getInstance().loadSwatches();
        }
    }

    @Override
    public void onDatabaseCopied() {
        Logger.log(Log.INFO, tag, "Database copied from the bundled file");
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Stores the user type given by the login: true for a professional user.
     */
    @Override
    public void setUserType(Resources res, boolean professional) {
        // The value goes only to the preference professionalUser; res is not used.
        PrefsUtils.putBoolean("professionalUser", professional);
    }

    @Override
    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
