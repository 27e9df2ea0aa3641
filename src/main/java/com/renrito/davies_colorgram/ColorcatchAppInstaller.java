/*
 * Installs and upgrades the bundled swatch collections for this app, and activates the swatches
 * tied to the user's selected country. A fresh install adds fourteen swatch resources and a
 * texture effect. An upgrade uses the stored installed version to choose which collections to
 * refresh or add. Country activation maps an ISO code to an integer array of swatch server ids. It
 * then rewrites every swatch's status and flag, makes the first listed swatch the default, saves
 * the changes and reloads the application's swatches.
 */
package com.renrito.davies_colorgram;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.AppInstaller;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.SwatchManager;
import unnamed.StringChecks;
import unnamed.PrefsUtils;

public class ColorcatchAppInstaller extends AppInstaller {
    @Override
    public void installDefaults(Resources res) {

        // Each call pairs a resource name with an integer resource. The same pairs are repeated in
        // upgrade, so a new collection must be added in both places.
        this.installSwatchResource(res, "davies_aqua_gloss_it_nano2",
                R.integer.davies_aqua_gloss_it);


        this.installSwatchResource(res, "davies_bio_fresh_nano2",
                R.integer.davies_bio_fresh);

        this.installSwatchResource(res, "davies_color_gallery_nano2",
                R.integer.davies_color_gallery);

        this.installSwatchResource(res, "davies_floor_coatings_nano2",
                R.integer.davies_floor_coatings);

        this.installSwatchResource(res, "davies_gloss_it_nano2",
                R.integer.davies_gloss_it);

        this.installSwatchResource(res, "davies_megacryl_nano2",
                R.integer.davies_megacryl);

        this.installSwatchResource(res, "davies_roofshield_nano2",
                R.integer.davies_roofshield);

        this.installSwatchResource(res, "davies_sun_rain_nano2",
                R.integer.davies_sun_rain);

        this.installSwatchResource(res, "davies_gloss_it_indonesia_nano2",
            R.integer.davies_gloss_it_indo);

        this.installSwatchResource(res, "davies_harmonie_indonesia_nano2",
            R.integer.davies_harmonie_indo);

        this.installSwatchResource(res, "davies_megashield_pro_indonesia_nano2",
            R.integer.davies_megashield_pro_indo);

        this.installSwatchResource(res, "davies_megashield_ultra_indonesia_nano2",
            R.integer.davies_megashield_ultra_indo);

        this.installSwatchResource(res, "davies_pearlflex_indonesia_nano2",
            R.integer.davies_pearlflex_indo);

        this.installSwatchResource(res, "davies_stayclean_indonesia_nano2",
            R.integer.davies_stayclean_indo);


        SwatchManager.installTextureEffect("textures_effet_muraux");
    }

    @Override
    public void activateSwatchesForCountry(boolean forceActivation) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchDao sw = app.daoSession.getSwatchDao();
        List<Swatch> swatchs = sw.loadAll();

        // Falls back to "PH" when no country has been saved, so activation always has a code to
        // look up.
        String country = PrefsUtils.getString("SELECTED_COUNTRY","PH");


        int[] countrySwatchs = this.getCountrySwatchIds(country);

        // When the country is unknown or has no ids, statuses and flags are left as they are, but
        // the list is still saved and swatches are still reloaded below.
        if (countrySwatchs != null && countrySwatchs.length>0) {

            // Clears every flag first. Active swatches with a non-empty hash go to status 0, so
            // only the country's swatches end up at status 1.
            for (Swatch swatch : swatchs) {
                swatch.setFlagged(false);
                if (StringChecks.isNotEmpty(swatch.getHash()) && swatch.isActive()) {
                    swatch.setStatus(0);
                }
            }

            // Array order matters: the id at index 0 becomes the default and flagged swatch. Ids
            // with no matching swatch are skipped, and if the first id is missing, no new default
            // is set in this loop.
            for (int i=0; i < countrySwatchs.length;i++) {


                Swatch swatch = Swatch.findByServerId(countrySwatchs[i]);

                if (swatch != null) {
                    swatch.setStatus(1);
                    swatch.resetPages();
                    if (i == 0) {
                        app.setDefaultSwatch(swatch);
                        swatch.setFlagged(true);
                    }
                }
            }
        }
        // Saves the whole loaded list in one transaction.
        sw.updateInTx(swatchs);

        // The state switches only when both it and a default swatch exist, and is stored first so
        // that the refresh, done only if a sample is current, keeps the new default.
        if (app.applicationState != null && app.getDefaultSwatch() != null) {
            app.applicationState.setSwatch(app.getDefaultSwatch());
            app.applicationState.update();

            if (app.applicationState.getCurrentSample() != null) {
                app.applicationState.refresh();
            }
        }

        // Runs on every path, so the in-memory swatches match the database after any change above.
        ColorcatchApplication.getInstance().loadSwatches();

    }

    @Override
    public void upgrade(Resources res) {

        // Each threshold applies to its own block separately, so an older install runs every block
        // whose version it is below.
        double v = this.getInstalledVersion();
        // Below this version, the eight original collections are upgraded in place rather than
        // installed.
        if (v < 38104) {
            this.upgradeSwatchResource(res, "davies_aqua_gloss_it_nano2",
                    R.integer.davies_aqua_gloss_it);

            this.upgradeSwatchResource(res, "davies_bio_fresh_nano2",
                    R.integer.davies_bio_fresh);

            this.upgradeSwatchResource(res, "davies_color_gallery_nano2",
                    R.integer.davies_color_gallery);

            this.upgradeSwatchResource(res, "davies_floor_coatings_nano2",
                    R.integer.davies_floor_coatings);

            this.upgradeSwatchResource(res, "davies_gloss_it_nano2",
                    R.integer.davies_gloss_it);

            this.upgradeSwatchResource(res, "davies_megacryl_nano2",
                    R.integer.davies_megacryl);

            this.upgradeSwatchResource(res, "davies_roofshield_nano2",
                    R.integer.davies_roofshield);

            this.upgradeSwatchResource(res, "davies_sun_rain_nano2",
                    R.integer.davies_sun_rain);
        }

        // The six Indonesian collections did not exist earlier, so they are installed here instead
        // of upgraded.
        if (v <  38206.0) {

            this.installSwatchResource(res, "davies_gloss_it_indonesia_nano2",
                    R.integer.davies_gloss_it_indo);

            this.installSwatchResource(res, "davies_harmonie_indonesia_nano2",
                    R.integer.davies_harmonie_indo);

            this.installSwatchResource(res, "davies_megashield_pro_indonesia_nano2",
                    R.integer.davies_megashield_pro_indo);

            this.installSwatchResource(res, "davies_megashield_ultra_indonesia_nano2",
                    R.integer.davies_megashield_ultra_indo);

            this.installSwatchResource(res, "davies_pearlflex_indonesia_nano2",
                    R.integer.davies_pearlflex_indo);

            this.installSwatchResource(res, "davies_stayclean_indonesia_nano2",
                    R.integer.davies_stayclean_indo);

        }

        // Country activation runs on every upgrade, but only once a country has been chosen.
        // Otherwise the defaults from installation stay in effect.
        if (PrefsUtils.contains("SELECTED_COUNTRY")) {
            this.activateSwatchesForCountry(true);
        }

        if (v < 387400) {
            SwatchManager.installTextureEffect("textures_effet_muraux");
        }

    }

    /* this method return the list of swatch ids for a specific country */
    public final int[] getCountrySwatchIds(String pCountryIso) {

        // countries_iso and country_res are parallel arrays: the position of a code in the first
        // is the index of its id array in the second.
        List<String> countryIso = Arrays.asList(ColorcatchApplication.getAppContext().getResources().getStringArray(R.array.countries_iso));

        // The code is upper-cased with Locale.US so that "ph" and "PH" match the same entry. An
        // unknown code returns null.
        int idIso = countryIso.indexOf(pCountryIso.toUpperCase(Locale.US));
        if (idIso == -1) {
            return null;
        }

        // get the list of ressources array of the country
        TypedArray resources = ColorcatchApplication.getAppContext().getResources().obtainTypedArray(R.array.country_res);

        // retreive the ints teyed array from actual id
        int actualId = resources.getResourceId(idIso, -1);
        // A -1 resource id means that row of country_res holds no array reference, and the method
        // returns null after recycling.
        if (actualId != -1) {
            final int[] config_intList = ColorcatchApplication.getAppContext().getResources().getIntArray(actualId);
            // The TypedArray is recycled on both return paths, after its resource id has been
            // read.
            resources.recycle();
            return config_intList;
        }

        // Don't forget that you need to recycle the TypedArray.
        resources.recycle();
        return null;
    }

    @Override
    public boolean isAutoRefresh() {
        // Always true for this installer.
        return true;
    }
}
