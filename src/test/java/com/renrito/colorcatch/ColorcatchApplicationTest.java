/*
 * Checks how ColorcatchApplication.startApplication picks and stores the default swatch and
 * upgrades old data, across simulated restarts. Each test begins with AppRun.newUser and one
 * start, edits the stored ApplicationState row directly, then calls restart and reads the outcome
 * back. Both helpers clear the session caches first, so the start and the assertions see what is
 * in the database rather than cached entities.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchApplicationTest {

    /** Runs the start again on the stored database, as a new process would. */
    static boolean restart(ColorcatchApplication app) {
        // Dropping the DAO, the default swatch and the caches means the next start has nothing
        // left over from the earlier one and must work from the database alone.
        app.applicationStateDao = null;
        app.mDefaultSwatch = null;
        app.daoSession.clearCaches();
        return app.startApplication();
    }

    static ApplicationState storedState(ColorcatchApplication app) {
        app.daoSession.clearCaches();
        // Reads the first row of loadAll, which throws if the start stored no state row; with
        // several rows only the first is seen.
        return app.daoSession.getApplicationStateDao().loadAll().get(0);
    }

    /**
     * The default swatch is the stored one; without one, the swatch of R.integer.default_swatch_id
     * (also the new install's), which is flagged and stored; two such swatches fail the start
     * until it is called again on a sound database.
     */
    @Test
    public void defaultSwatchIsTheStoredOneElseTheDefaultId() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.newUser();
        long defaultId = app.getResources().getInteger(R.integer.default_swatch_id);
        assertTrue(app.startApplication());
        // A fresh start stores the swatch whose server id equals R.integer.default_swatch_id.
        assertEquals(defaultId, (long) storedState(app).getSwatch().getServerId());

        Swatch megacryl = Swatch.findByServerId(app.getResources().getInteger(R.integer.davies_megacryl));
        ApplicationState state = storedState(app);
        state.setSwatch(megacryl);
        state.update();
        // restart returns startApplication's own result, so a failed start shows here as false.
        assertTrue(restart(app));
        assertEquals(megacryl.getServerId(), app.getDefaultSwatch().getServerId());

        state = storedState(app);
        state.setSwatch(null);
        state.update();
        assertTrue(restart(app));
        assertEquals(defaultId, (long) app.getDefaultSwatch().getServerId());
        assertTrue(app.getDefaultSwatch().isFlagged());
        assertEquals(defaultId, (long) storedState(app).getSwatch().getServerId());

        // A second swatch with the default server id, saved while the stored state names no
        // swatch, forces the start to look the default up among two matches, so it returns false;
        // once the twin is deleted the next start succeeds.
        Swatch twin = new Swatch();
        twin.setName("twin");
        twin.setServerId(defaultId);
        twin.setStatus(1);
        app.daoSession.getSwatchDao().insert(twin);
        state = storedState(app);
        state.setSwatch(null);
        state.update();
        assertFalse(restart(app));
        app.daoSession.getSwatchDao().delete(twin);
        assertTrue(restart(app));
        assertEquals(defaultId, (long) app.getDefaultSwatch().getServerId());
    }

    /** A database older than version 345 gets its colours' bleach adjusted, also a colour with no bleach mode. */
    @Test
    public void anUpgradeFromBefore345AdjustsTheBleach() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.newUser();
        assertTrue(app.startApplication());
        Color color = Color.createDefault();
        app.daoSession.getColorDao().insert(color);
        ApplicationState state = storedState(app);
        // 344.0 is one step below 345, so this restart takes the upgrade path, and the colour
        // saved without a bleach mode comes back as BLEACH_MODE_DARK.
        state.setAppVersion(344.0);
        state.update();
        assertTrue(restart(app));
        assertEquals(Color.BLEACH_MODE_DARK, (int) app.daoSession.getColorDao().load(color.rowId).getBleachMode());
    }
}
