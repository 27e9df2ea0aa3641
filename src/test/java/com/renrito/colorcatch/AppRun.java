/*
 * Test helpers that drive the app through Robolectric the way a device would. launch resets
 * earlier-test state with newUser, creates the content providers the app needs, starts the
 * launcher activity and follows the first activity it starts. pastFirstRun and mainScreen write
 * preferences first, so launch goes straight to the main screen. waitFor polls while running the
 * main looper, and nextStarted and dialog waits build on it.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;


import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.inapp.BillingClientLifecycle;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import unnamed.PrefsUtils;

/**
 * Runs the app in Robolectric as a user would: from the launcher intent, following the activities
 * each screen starts. Shared by the tests and by the start command (AppStart).
 */
public final class AppRun {
    private AppRun() {}

    /** The launcher's intent for the app, resolved through the manifest as a tap on its icon. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives null when the manifest declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts (and shows) the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) {
        try {
            // The class comes from the intent's component; an intent without a component throws
            // NullPointerException here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the activity returned
            // is on screen.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets background tasks work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling the main looper before each check runs posted work, including results that
            // background threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            try {
                // The condition is checked before the deadline, so a condition that is already
                // true still returns even after the timeout has passed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another and returns that intent. */
    public static Intent nextStarted(Activity from, long timeoutMs) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it takes.
        // getNextStartedActivity removes that intent from the queue, so each start is seen only
        // once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** The message of the dialog on show, null while none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it shows. A dismissed dialog gives null, and so does
        // one without the standard message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The application seen by the last reset. Robolectric makes a new one for each test, so a
     * different instance means a new test.
     */
    private static Object lastApp;

    /**
     * Begins the test as a new install: PrefsUtils keeps the preferences it first met in a static
     * field, and Robolectric shares the class between tests, so they are cleared once per test.
     */
    public static void newUser() {
        // Later calls in the same test do nothing, so launch can call this again after
        // pastFirstRun without wiping the preferences just written.
        if (lastApp != RuntimeEnvironment.getApplication()) {
            lastApp = RuntimeEnvironment.getApplication();
            // commit rather than apply, so the clearing has finished before the app reads the
            // preferences.
            PrefsUtils.PREFS.edit().clear().commit();
            // so does FileProvider with the directories (of the first test) it shares files from
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            // and the swatch screens' billing client, made with an earlier test's application
            BillingClientLifecycle.instance = null;
        }
    }

    /** Taps the app's icon and follows the splash screen to the screen it forwards to. */
    public static Activity launch() {
        newUser();
        // Android creates the manifest's content providers before the app; Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renrito.davies_colorgram.com.squareup.picasso");
        Robolectric.buildContentProvider(FileProvider.class).create();
        Activity splash = follow(launcherIntent());
        // Waits up to 20 s for the splash activity to start its successor.
        Intent next = nextStarted(splash, 20000);
        // follow needs a component to load the activity class from.
        assertNotNull(next.getComponent());
        return follow(next);
    }

    /** A user who has already chosen the country, logged in and accepted the disclaimer. */
    public static void pastFirstRun(String country) {
        newUser();
        PrefsUtils.putString("SELECTED_COUNTRY", country);
        PrefsUtils.putBoolean("loginStatus", true);
        PrefsUtils.putBoolean("disclaimerAcceptStatus", true);
    }

    /** Starts the app past the first-run screens and returns its main screen. */
    public static ColorcatchActivity mainScreen() {
        // With the country, login and disclaimer already set, launch is expected to reach
        // ColorcatchActivity; any other screen makes this cast fail.
        pastFirstRun("PH");
        return (ColorcatchActivity) launch();
    }
}
