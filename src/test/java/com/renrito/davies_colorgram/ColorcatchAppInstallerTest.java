/*
 * Runs the app installer against the Robolectric database. Each test starts as a new user with the
 * application started, then sets the stored app version or selected country, reruns the
 * installer's swatch steps and reads the results back through the DAO session. swatch() looks a
 * swatch up by the server id held in an integer resource, and active() collects the server ids of
 * every swatch with status 1.
 */
package com.renrito.davies_colorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import unnamed.PrefsUtils;
import unnamed.SwatchManager;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchAppInstallerTest {
    ColorcatchApplication app;

    @Before
    public void start() {
        app = ColorcatchApplication.getInstance();
        // The user is reset before startApplication, and the assertTrue stops the test at once if
        // startup fails, before any upgrade check runs.
        AppRun.newUser();
        assertTrue(app.startApplication());
    }

    Swatch swatch(int idRes) {
        // The id is read from a resource, so the test follows whatever id the build defines; a
        // missing swatch comes back null, as the check below relies on.
        return Swatch.findByServerId(app.getResources().getInteger(idRes));
    }

    /** Server ids of the active swatches. */
    Set<Long> active() {
        // A TreeSet keeps the ids sorted, so failure messages list them in order.
        Set<Long> ids = new TreeSet<>();
        for (Swatch swatch : app.daoSession.getSwatchDao().loadAll()) {
            if (swatch.getStatus() == 1) {
                ids.add(swatch.getServerId());
            }
        }
        return ids;
    }

    /** Each upgrade step runs when the installed version is below its own. */
    @Test
    public void upgradeRunsTheStepsBelowTheInstalledVersion() {
        // Expected results are v < 38104, v < 38206 and v < 387400: 38103 expects all three steps,
        // 38205 the last two, 387399 only the texture step and 387400 none.
        for (double v : new double[] {38103, 38205, 387399, 387400}) {
            // Each pass first undoes what the steps would restore (it renames the gallery, deletes
            // Harmonie Indo and clears textures), so any restored state can only come from this
            // pass's run.
            Swatch gallery = swatch(R.integer.davies_color_gallery);
            gallery.setName("renamed");
            gallery.update();
            if (swatch(R.integer.davies_harmonie_indo) != null) {
                Swatch.deleteSwatch(swatch(R.integer.davies_harmonie_indo));
            }
            app.daoSession.getTextureDao().deleteAll();
            app.applicationState.setAppVersion(v);
            app.appInstaller.updateSwatchesFromAssets(app.getResources());
            assertEquals("v" + v, v < 38104, "Color Gallery".equals(swatch(R.integer.davies_color_gallery).getName()));
            assertEquals("v" + v, v < 38206, swatch(R.integer.davies_harmonie_indo) != null);
            assertEquals("v" + v, v < 387400, app.daoSession.getTextureDao().count() > 0);
        }
    }

    /** Once a country is stored, every upgrade activates that country's swatches again. */
    @Test
    public void upgradeReactivatesTheChosenCountrysSwatches() {
        // At version 387400 no version step runs, so only the country logic acts; with no country
        // stored, 14 swatches end up active.
        app.applicationState.setAppVersion(387400.0);
        app.appInstaller.updateSwatchesFromAssets(app.getResources());
        assertEquals(14, active().size());
        // Once "ID" is stored, the same upgrade leaves exactly server ids 1201 to 1206 active.
        PrefsUtils.putString("SELECTED_COUNTRY", "ID");
        app.appInstaller.updateSwatchesFromAssets(app.getResources());
        assertEquals(new TreeSet<>(Arrays.asList(1201L, 1202L, 1203L, 1204L, 1205L, 1206L)), active());
    }

    /**
     * A country activates its listed swatches and makes its first the only flagged one and the
     * stored default; shipped swatches of other countries go off, a swatch without hash stays.
     */
    @Test
    public void activateSwatchesForCountrySwitchesTheShippedSwatchesAndTheDefault() {
        // Server id 9001 must stay active for both countries, so the country switch must leave
        // this extra swatch on.
        SwatchManager.installSwatchFromAsset("davies_megacryl_nano2", 9001, 1, null);
        for (String country : new String[] {"ID", "PH"}) {
            PrefsUtils.putString("SELECTED_COUNTRY", country);
            app.appInstaller.activateSwatchesForCountry(true);
            // Expected active ids are the country's resource array plus 9001, and the array's
            // first entry is the expected default.
            int[] listed = app.getResources().getIntArray(country.equals("ID") ? R.array.country_swatches_id : R.array.country_swatches_ph);
            Set<Long> expected = new TreeSet<>(Collections.singleton(9001L));
            for (int id : listed) {
                expected.add((long) id);
            }
            long first = listed[0];
            assertEquals(expected, active());
            // Clears the session caches so the application state row and its swatch relation are
            // reloaded from the database rather than taken from memory.
            app.daoSession.clearCaches();
            assertEquals(first, (long) app.daoSession.getApplicationStateDao().loadAll().get(0).getSwatch().getServerId());
            assertEquals(first, (long) app.getDefaultSwatch().getServerId());
            // Exactly one swatch is flagged after each switch, so switching from ID to PH must
            // also unflag ID's first swatch.
            assertEquals(1, app.daoSession.getSwatchDao().loadAll().stream().filter(Swatch::isFlagged).count());
        }
    }
}
