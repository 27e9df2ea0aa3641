package com.renrito.colorcatch;

import android.app.Activity;

import com.renrito.colorcatch.datamodel.Swatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): launches the app in Robolectric through the manifest's
 * launcher intent, follows the splash screen, and prints the screen that shows and the swatches
 * installed. Not part of the test run (its name is not a test name); run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Activity screen = AppRun.launch();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Swatches installed:");
        for (Swatch swatch : app.daoSession.getSwatchDao().loadAll()) {
            System.out.println("  " + swatch.getServerId() + "  " + swatch.getName() + "  status " + swatch.getStatus()
                    + (swatch == app.getDefaultSwatch() ? "  (default)" : ""));
        }
    }
}
