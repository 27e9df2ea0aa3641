/*
 * Robolectric tests drive the application's start against its stored database. Each test resets to
 * a new user with AppRun.newUser and starts the application once. It then edits the stored
 * ApplicationState or rows and calls restart to run the start again on the same data. restart and
 * storedState both clear the session caches first, so the start and the assertions read rows from
 * the database rather than entities held in memory. The tests cover the choice of default swatch,
 * the bleach adjustment for databases from before version 345, and moving photos' colour samples
 * to photo samples.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchApplicationTest {

    /** Runs the start again on the stored database, as a new process would. */
    static boolean restart(ColorcatchApplication app) {
        // Nulling these fields and clearing the session caches leaves startApplication nothing
        // from the previous run in memory, so it must look the DAO and the default swatch up
        // again; the boolean it returns tells whether the start succeeded.
        app.applicationStateDao = null;
        app.mDefaultSwatch = null;
        app.daoSession.clearCaches();
        return app.startApplication();
    }

    static ApplicationState storedState(ColorcatchApplication app) {
        app.daoSession.clearCaches();
        // The caches are cleared first so the test sees what the start wrote, not a cached entity;
        // get(0) throws if no state row has been stored.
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
        // A new install's start stores the swatch whose server id equals the default_swatch_id
        // resource.
        assertEquals(defaultId, (long) storedState(app).getSwatch().getServerId());

        // Pointing the stored state at another swatch checks that a restart keeps it instead of
        // falling back to the default.
        Swatch megacryl = Swatch.findByServerId(app.getResources().getInteger(R.integer.davies_megacryl));
        ApplicationState state = storedState(app);
        state.setSwatch(megacryl);
        state.update();
        assertTrue(restart(app));
        assertEquals(megacryl.getServerId(), app.getDefaultSwatch().getServerId());

        state = storedState(app);
        // With the stored swatch cleared, the restart falls back to the default id, flags that
        // swatch and writes it back to the state.
        state.setSwatch(null);
        state.update();
        assertTrue(restart(app));
        assertEquals(defaultId, (long) app.getDefaultSwatch().getServerId());
        assertTrue(app.getDefaultSwatch().isFlagged());
        assertEquals(defaultId, (long) storedState(app).getSwatch().getServerId());

        // A second swatch with the same default server id makes the lookup find two, so the
        // restart returns false; deleting it lets the next restart succeed again.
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

        // no swatch with the default id fails the start too
        Swatch standard = app.getDefaultSwatch();
        // Moving the standard swatch off the default id leaves no swatch for the start to fall
        // back to.
        standard.setServerId(-1L);
        standard.update();
        state = storedState(app);
        state.setSwatch(null);
        state.update();
        assertFalse(restart(app));
    }

    /** A database older than version 345 gets its colours' bleach adjusted, also a colour with no bleach mode. */
    @Test
    public void anUpgradeFromBefore345AdjustsTheBleach() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.newUser();
        assertTrue(app.startApplication());
        // The colour is inserted before the stored version is set back to 344, so the restart
        // treats the database as one from before 345 and adjusts this colour too.
        Color color = Color.createDefault();
        app.daoSession.getColorDao().insert(color);
        ApplicationState state = storedState(app);
        state.setAppVersion(344.0);
        state.update();
        assertTrue(restart(app));
        // The colour is reloaded by its rowId so the check reads the bleach mode the upgrade
        // stored, here BLEACH_MODE_DARK.
        assertEquals(Color.BLEACH_MODE_DARK, (int) app.daoSession.getColorDao().load(color.rowId).getBleachMode());
    }

    /**
     * Saves a photo in the project with the given colour and mask samples, either of which may be
     * null; the image file name comes from Photo.buildImageUrl on the photo once its creation date
     * is set.
     */
    static Photo storedPhoto(ColorcatchApplication app, Project project, ColorSample colours, ColorSample masks) {
        Photo photo = new Photo();
        photo.setCreationDate(new Date());
        photo.setImageFileName(Photo.buildImageUrl(photo));
        photo.setProject(project);
        photo.setColorSample(colours);
        photo.setMaskColorSample(masks);
        photo.updateWithSession(app.daoSession);
        return photo;
    }

    /**
     * An upgrade copies both older samples of a photo to photo samples; a photo without samples
     * gets them stored and linked at the start, once.
     */
    @Test
    public void photosGetBothSamplesMigratedAndMissingOnesStoredOnce() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.newUser();
        assertTrue(app.startApplication());
        SwatchColor colour = app.getDefaultSwatch().getFirstColor();
        Project project = new Project();
        app.daoSession.getProjectDao().insert(project);
        // Both samples of the first photo hold one colour built from the default swatch's first
        // colour, so the upgrade has content to copy.
        ColorSample colours = ColorSample.createEmpty(0);
        colours.addColor(Color.fromSwatchColor(colour));
        ColorSample masks = ColorSample.createEmpty(0);
        masks.addColor(Color.fromSwatchColor(colour));
        Photo old = storedPhoto(app, project, colours, masks);
        // The second photo has no samples at all, which the start must create and link.
        Photo bare = storedPhoto(app, project, null, null);
        ApplicationState state = storedState(app);
        // Setting the stored version back to 344 makes the restart run the migration.
        state.setAppVersion(344.0);
        state.update();
        assertTrue(restart(app));

        old = app.daoSession.getPhotoDao().load(old.getId());
        assertEquals(ColorSample.SAMPLE_TYPE_PHOTO, old.loadColorSample().getSampleType().intValue());
        assertEquals(ColorSample.SAMPLE_TYPE_PHOTO, old.loadMaskColorSample().getSampleType().intValue());
        bare = app.daoSession.getPhotoDao().load(bare.getId());
        assertNotNull(bare.loadColorSample());
        assertNotNull(bare.loadMaskColorSample());
        // The sample count taken before a second restart shows that the missing samples are not
        // stored again on every start.
        long samples = app.daoSession.getColorSampleDao().count();
        assertTrue(restart(app));
        assertEquals(samples, app.daoSession.getColorSampleDao().count());
    }
}
