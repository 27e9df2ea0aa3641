/*
 * Exercises the login screen against WebServiceStandIn, a local server started before each test
 * and stopped after it, so no server outlives its test. loginScreen prepares a new user with a
 * chosen country so that launch lands on the login screen, and submit drives the two fields with
 * Enter as a user would. The tests cover a rejected and an accepted password, empty fields refused
 * before any call, and each server reply status fed straight into handleLoginResponse.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefsUtils;
import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startServer() throws Exception {
        // Port 8765 is where the login calls in these tests are sent.
        WebServiceStandIn.start(8765);
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    /** The start after the country choice shows the login screen. */
    static LoginActivity loginScreen() {
        AppRun.newUser();
        // With a country already chosen, the launch skips the country choice and shows the login.
        PrefsUtils.putString("SELECTED_COUNTRY", "PH");
        return (LoginActivity) AppRun.launch();
    }

    /**
     * In the code field, types the code and presses Enter, which moves to the password field; types
     * the password and presses Enter there, which sends the login.
     */
    public static void submit(LoginActivity login, String code, String password) {
        login.userNameEditText.requestFocus();
        ColorcatchPassRequestActivityTest.type(login, code);
        ColorcatchPassRequestActivityTest.pressEnter(login);
        ColorcatchPassRequestActivityTest.type(login, password);
        ColorcatchPassRequestActivityTest.pressEnter(login);
    }

    /**
     * A wrong password is refused with its message; the right one stores the login and opens the
     * main screen, and the next start goes straight there.
     */
    @Test
    public void loginAgainstTheServer() {
        LoginActivity login = loginScreen();
        // The disclaimer box must be ticked, or the login is refused before any call.
        login.findViewById(R.id.disclaimerCheckBox).performClick();
        submit(login, "painter01", "wrong");
        // The reply arrives asynchronously, so the test waits up to 10 seconds for the retry
        // message.
        AppRun.waitFor(() -> login.getString(R.string.login_page_please_retry).equals(AppRun.dialogMessage()), 10000);
        // A refused password is cleared from its field.
        assertEquals("", login.passwordEditText.getText().toString());
        assertFalse(PrefsUtils.contains("loginStatus"));

        submit(login, "painter01", "brush2026");
        Intent next = AppRun.nextStarted(login, 10000);
        assertEquals(ColorcatchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsUtils.getBoolean("loginStatus", false));
        // The stored code starts with the typed code and a hyphen; what follows is not checked.
        assertTrue(PrefsUtils.getString("loginCode", "").startsWith("painter01-"));
        assertTrue(PrefsUtils.getBoolean("professionalUser", false));
        // Once the login is stored, a new launch opens the main screen directly.
        assertTrue(AppRun.launch() instanceof ColorcatchActivity);
    }

    /** An empty code or password is refused before any call. */
    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.disclaimerCheckBox).performClick();
        submit(login, "", "brush2026");
        assertEquals(login.getString(R.string.login_page_empty_code), AppRun.dialogMessage());
        submit(login, "painter01", "");
        assertEquals(login.getString(R.string.login_page_empty_pass), AppRun.dialogMessage());
        assertNull(login.progressDialog2);
    }

    /** Each reply status of the server shows its message and stores no login. */
    @Test
    public void replyStatusesShowTheirMessages() {
        LoginActivity login = loginScreen();
        String[][] replies = {
                {"Error:02", login.getString(R.string.login_page_max_devices_message)},
                {"Error:03", login.getString(R.string.login_page_no_corresponding)},
                {"Error:", login.getString(R.string.login_page_error_occured) + " Error:"},
                {"<html>", login.getString(R.string.login_page_error_occured)},
        };
        for (String[] reply : replies) {
            // Replies are passed in directly, without the server; a bare "Error:" gets the raw
            // reply appended to the generic message, while an HTML page gets the generic message
            // alone.
            login.handleLoginResponse(reply[0]);
            assertEquals(reply[0], reply[1], AppRun.dialogMessage());
        }
        assertFalse(PrefsUtils.contains("loginStatus"));
        // None of these replies starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
