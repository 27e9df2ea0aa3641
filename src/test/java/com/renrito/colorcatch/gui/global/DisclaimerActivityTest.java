/*
 * Checks the disclaimer round trip from the login screen: the link starts DisclaimerActivity for a
 * result, the test taps a button, and the result is handed back by hand as the framework would on
 * return. Refusing must leave the box unticked and nothing stored, which then blocks a login
 * before any call; accepting ticks the box and stores the acceptance.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.renrito.colorcatch.AppRun;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

    /** Opens the disclaimer from the login screen's link and taps accept or refuse. */
    static void answer(LoginActivity login, int button) {
        login.findViewById(R.id.showDisclaimerTextView).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        // The login must start the disclaimer for a result with request code 1347; a plain start
        // would fail here.
        assertEquals(1347, opened.requestCode);
        DisclaimerActivity disclaimer = AppRun.follow(opened.intent);
        disclaimer.findViewById(button).performClick();
        assertTrue(disclaimer.isFinishing());
        // Robolectric does not return results by itself, so the disclaimer's result code is passed
        // back to the login here, with no data.
        shadowOf(login).receiveResult(opened.intent, shadowOf(disclaimer).getResultCode(), null);
    }

    /**
     * Refusing stores nothing and leaves the login's box unticked, so the login is refused before
     * any call; accepting stores the acceptance and ticks the box.
     */
    @Test
    public void acceptingPassesAndRefusingDoesNot() {
        LoginActivity login = LoginActivityTest.loginScreen();
        CheckBox box = login.findViewById(R.id.disclaimerCheckBox);

        answer(login, R.id.refuseTextView);
        assertFalse(box.isChecked());
        // Refusing must store no key at all, not even false.
        assertFalse(PrefsUtils.contains("disclaimerAcceptStatus"));
        LoginActivityTest.submit(login, "painter01", "brush2026");
        assertEquals(login.getString(R.string.disclaimer_must_accept), AppRun.dialogMessage());
        // No progress dialog means no login call was started.
        assertNull(login.progressDialog2);

        answer(login, R.id.acceptTextView);
        assertTrue(box.isChecked());
        assertTrue(PrefsUtils.getBoolean("disclaimerAcceptStatus", false));
    }
}
