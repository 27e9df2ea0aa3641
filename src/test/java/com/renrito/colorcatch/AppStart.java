/*
 * Runs a scripted start of the app under Robolectric and prints each screen it reaches. It starts
 * WebServiceStandIn, launches through AppRun and, depending on system properties, picks a country,
 * accepts the disclaimer and logs in, or runs NanoUsb on the main screen. After each first-run
 * step it launches again, as a restart of the app would. The service is always stopped in finally,
 * and the installed swatches are then read from the DAO.
 */
package com.renrito.colorcatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.directories.MapStandIn;
import com.renrito.colorcatch.gui.global.DisclaimerActivity;
import com.renrito.colorcatch.gui.global.LoginActivity;
import com.renrito.colorcatch.gui.global.LoginActivityTest;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import kankan.wheel.widget.WheelView;
import webservice.WebServiceStandIn;

/**
 * The start command (see the README): launches the app in Robolectric through the manifest's
 * launcher intent, with the web service stand-in running, follows the splash screen, and prints the
 * screen that shows and the swatches installed. Not part of the test run (its name is not a test
 * name); run it with {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 * A new user's first run can be walked with -Dcountry=ID (picks it on the country screen, saves, and
 * starts again) and -Dcode=... -Dpass=... (accepts the disclaimer from the login screen, logs in and
 * starts again); -Dnano=white|grey|red|blue then attaches the Nano sensor stand-in on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapStandIn.Availability.class, MapStandIn.MapFragment.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started before anything launches and stopped in finally, so a failed step doesn't leave
        // the port in use.
        WebServiceStandIn.start(8765);
        try {
            Activity screen = show(AppRun.launch());
            String country = System.getProperty("country");
            if (screen instanceof SelectCountryActivity && country != null) {
                // The wheel is moved to the position of the code in select.countries, then save is
                // clicked as a user would.
                SelectCountryActivity select = (SelectCountryActivity) screen;
                ((WheelView) select.findViewById(R.id.countryWheelView)).setCurrentItem(select.countries.indexOf(country));
                select.findViewById(R.id.saveButton).performClick();
                // Save starts another activity; it is followed and printed before the app is
                // launched again from its icon.
                show(AppRun.follow(shadowOf(select).getNextStartedActivity()));
                System.out.println("Started again:");
                screen = show(AppRun.launch());
            }
            String code = System.getProperty("code");
            if (screen instanceof LoginActivity && code != null) {
                LoginActivity login = (LoginActivity) screen;
                login.findViewById(R.id.showDisclaimerTextView).performClick();
                // The disclaimer opens for a result. That result is passed back to the login
                // screen by hand because Robolectric doesn't deliver results between activities on
                // its own.
                ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
                DisclaimerActivity disclaimer = show(AppRun.follow(opened.intent));
                disclaimer.findViewById(R.id.acceptTextView).performClick();
                shadowOf(login).receiveResult(opened.intent, shadowOf(disclaimer).getResultCode(), null);
                // Taken off the queue so the wait below only sees what the login step starts.
                shadowOf(login).getNextStartedActivity(); // the disclaimer's own start
                System.out.println("Disclaimer accepted; logging in as " + code);
                LoginActivityTest.submit(login, code, System.getProperty("pass", ""));
                Intent[] next = new Intent[1];
                // Either outcome ends the wait: a started activity when the login succeeds, or a
                // showing dialog message when it is refused.
                AppRun.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || AppRun.dialogMessage() != null, 10000);
                if (next[0] == null) {
                    System.out.println("Login refused: " + AppRun.dialogMessage());
                } else {
                    show(AppRun.follow(next[0]));
                    System.out.println("Started again:");
                    screen = show(AppRun.launch());
                }
            }
            String nano = System.getProperty("nano");
            if (screen instanceof ColorcatchActivity && nano != null) {
                // Runs only when the launch reached the main screen; unplug follows so the sensor
                // is detached before the service stops.
                NanoUsb.run((ColorcatchActivity) screen, nano);
                NanoUsb.unplug();
            }
        } finally {
            WebServiceStandIn.stop();
        }
        // Read after the service has stopped; the database still holds what the run installed.
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        System.out.println("Swatches installed:");
        for (Swatch swatch : app.daoSession.getSwatchDao().loadAll()) {
            System.out.println("  " + swatch.getServerId() + "  " + swatch.getName() + "  status " + swatch.getStatus()
                    + (swatch.getDatabaseId().equals(app.getDefaultSwatch().getDatabaseId()) ? "  (default)" : ""));
        }
    }

    private static <T extends Activity> T show(T screen) {
        // Prints the simple class name and returns the screen unchanged, so calls can wrap launch
        // and follow.
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        return screen;
    }
}
