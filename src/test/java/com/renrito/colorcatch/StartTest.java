/*
 * Launches a new install through AppRun.launch and checks that the first screen it moves to is
 * SelectCountryActivity and that the swatch table then holds 14 rows.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renrito.colorcatch.gui.global.SelectCountryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** A new install, started from the launcher, installs the swatches and asks for the country. */
    @Test
    public void launcherInstallsSwatchesAndForwards() {
        Activity next = AppRun.launch();
        assertEquals(SelectCountryActivity.class, next.getClass());
        assertEquals(14, ColorcatchApplication.getInstance().daoSession.getSwatchDao().loadAll().size());
    }
}
