/*
 * Drives the first connection of a sensor whose calibration is recent: the connection screen skips
 * its calibration dialog and opens the password request, whose Enter key first rejects an empty
 * password, then finishes with RESULT_OK and stores the serial and password in the application
 * state. pressEnter and type send keys and text through the window so the focused view reacts as
 * to a user, and the login tests reuse them. The unplug after each test keeps the sensor
 * simulation from reaching into the next test.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.NanoUsb;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CalibrationConfig;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchPassRequestActivityTest {

    @After
    public void unplug() throws InterruptedException {
        NanoUsb.unplug();
    }

    /** Presses Enter on the keyboard: the key goes through the window to the focused view. */
    public static void pressEnter(Activity activity) {
        // The key goes down and then up, as a real press sends both events.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Types the text into the focused field. */
    public static void type(Activity activity, String text) {
        ((EditText) activity.getWindow().getDecorView().findFocus()).setText(text);
    }

    @Test
    public void newSensorAsksForItsPasswordAndStoresBoth() {
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // calibrated 5 minutes ago: the calibration is kept and the sensor is ready at once
        CalibrationConfig earlier = new CalibrationConfig(NanoUsb.SERIAL);
        // Five minutes before now, inside the window in which a calibration is still accepted.
        earlier.lastCalibrationTime = System.currentTimeMillis() - 5 * 60000;
        earlier.saveCalibrationDate();
        NanoConnectionAndCalibrationActivity connection = NanoUsb.attach(main, NanoUsb.WHITE);
        Intent next = NanoUsb.passRequest(connection);
        // No dialog: with a recent calibration, the connection goes straight to the password
        // request.
        assertNull(NanoUsb.dialog(connection));
        assertEquals(1, next.getIntExtra("viewType", 0));

        ColorcatchPassRequestActivity request = AppRun.follow(next);
        assertEquals(NanoUsb.SERIAL, request.serialEditText.getText().toString());
        // The field is still empty here, so Enter only shows the empty-password message and the
        // screen stays open.
        pressEnter(request);
        assertEquals(request.getString(R.string.colorcatch_manager_empty_pass), AppRun.dialogMessage());
        assertFalse(request.isFinishing());

        type(request, "nano2026");
        pressEnter(request);
        assertTrue(request.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // The stored state is read again, so the assertions check what was saved, not values held
        // in memory.
        app.applicationState.refresh();
        assertEquals(NanoUsb.SERIAL, app.applicationState.getColorcatchSN());
        assertEquals("nano2026", app.applicationState.getColorcatchPass());
    }
}
