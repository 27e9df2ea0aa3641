/*
 * Tests the main screen's swatch update check against a local web service and against replies fed
 * straight to handleServerResponse. installedWith stores credentials and dates an installed swatch
 * to the epoch, so the server's dates look newer. Replies are a comma list of "id>date>date"
 * entries, a logo URL with a name while installingSwatch is set, or an "Error:" code; each leads
 * to pending updates, an activated swatch, a dialog or the credentials screen.
 */
package com.renrito.colorcatch.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivityTest;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ColorcatchActivitySwatchUpdateTest {

    @After
    public void stopTheWebService() {
        // The service is stopped after every test so the next one can start it on the same port.
        WebServiceStandIn.stop();
    }

    static AlertDialog dialogSaying(int messageRes, long timeoutMs) {
        String message = ColorcatchApplication.getInstance().getString(messageRes);
        // The message is matched by prefix because the dialog may add text after the resource
        // string. The wait allows up to timeoutMs ms for the dialog.
        AppRun.waitFor(() -> AppRun.dialogMessage() != null && AppRun.dialogMessage().startsWith(message), timeoutMs);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A first start, then the credentials of an earlier pass screen and a swatch installed long ago. */
    static ColorcatchApplication installedWith(String serial, String pass) {
        AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Swatch gallery = Swatch.findByServerId(1103);
        // A modified date of 0 ms makes any date the server sends for swatch 1103 newer, so it is
        // offered as an update.
        gallery.setModifiedDate(new Date(0));
        gallery.update();
        ApplicationState state = app.applicationState;
        state.setColorcatchSN(serial);
        state.setColorcatchPass(pass);
        state.update();
        return app;
    }

    @Test
    public void aNewSwatchIsInstalledAndAChangedOneUpdatedFromTheWeb() throws Exception {
        // Port 8765 is the one the logo URL in updateReplyRules points at.
        WebServiceStandIn.start(8765);
        ColorcatchApplication app = installedWith("CC100001", "wrong");
        assertNull(Swatch.findByServerId(1109));
        // the next start checks for updates: a wrong password brings back the credentials screen
        ColorcatchActivity main = (ColorcatchActivity) AppRun.launch();
        Intent request = AppRun.nextStarted(main, 10000);
        assertEquals(ColorcatchPassRequestActivity.class.getName(), request.getComponent().getClassName());
        // The pass screen is opened with viewType 2 here and with viewType 3 for an unknown serial
        // below.
        assertEquals(2, request.getIntExtra("viewType", 0));
        ColorcatchPassRequestActivity passScreen = AppRun.follow(request);
        assertEquals("CC100001", passScreen.serialEditText.getText().toString());
        ColorcatchPassRequestActivityTest.type(passScreen, "nano2026");
        ColorcatchPassRequestActivityTest.pressEnter(passScreen);
        assertEquals(Activity.RESULT_OK, shadowOf(passScreen).getResultCode());
        // The pass screen's RESULT_OK is delivered to the main screen by hand, and the main screen
        // then repeats the check with the new password.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);

        dialogSaying(R.string.colorcatch_manager_swatchs_update_request, 10000)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download of both swatches may take a while, so up to 20000 ms are allowed for the
        // success dialog.
        dialogSaying(R.string.colorcatch_swatch_update_succefull, 20000);
        Swatch island = Swatch.findByServerId(1109);
        assertNotNull(island);
        assertEquals("Island Colors", island.getName());
        assertEquals(1, (int) island.getStatus());
        assertTrue(island.getColors().size() > 0);
        SwatchColor islandColour = island.getColors().get(0);
        // A colour's display name is its name and its code joined by one space.
        assertEquals(islandColour.getName() + " " + islandColour.getCode(), islandColour.getDisplayName());
        Swatch gallery = Swatch.findByServerId(1103);
        // The changed swatch is moved to version 2, and its modified date is no longer the epoch
        // it was given.
        assertEquals(2, (int) gallery.getVersion());
        assertTrue(gallery.getModifiedDate().getTime() > 0);
        assertTrue(app.shopSwatches.contains(island));
    }

    @Test
    public void updateReplyRules() {
        // no credentials: no check at the start, the replies are given here
        ColorcatchApplication app = installedWith("", "");
        Swatch.findByServerId(1104).setStatus(3);
        // Setting status 3 is what makes 1104 count as a shop swatch, and 1103's stored date is
        // set between the old and the recent reply dates.
        Swatch.findByServerId(1103).setModifiedDate(new Date(1262304000000L)); // 2010
        ColorcatchActivity main = (ColorcatchActivity) AppRun.launch();
        String old = "2000-01-01T00:00:00.000+0000", recent = "2026-06-01T08:00:00.000+0000";
        // newer colours: U, newer logo: L, unknown: the bare id, a shop swatch: always, current: not
        main.handleServerResponse("1101>" + old + ">" + old + ",1103>" + recent + ">" + old + ",1104>" + old + ">" + old
                + ",1109>" + recent + ">" + recent + ",abc>x>y,");
        // Traced through the reply: 1101, with both dates old, is left out; 1103, whose colour
        // date of 2026 is after its 2010 date, gives "1103U"; 1104 appears bare despite old dates;
        // unknown 1109 appears bare; "abc>x>y" and the empty entry after the last comma add
        // nothing.
        assertEquals(java.util.Arrays.asList("1103U", "1104", "1109"), main.pendingSwatchUpdates);
        // a shop swatch that the web service sends is activated from the web
        main.installingSwatch = true;
        main.handleServerResponse("http://localhost:8765/renrito/webservice/logos/1104.png\nFloor Coatings");
        // Status 3 becomes 6, the swatch turns active, and its id is recorded as completed.
        assertEquals(6, (int) Swatch.findByServerId(1104).getStatus());
        assertTrue(Swatch.findByServerId(1104).isActive());
        assertEquals(java.util.Arrays.asList("1104"), main.completedSwatchIds);
        // a reply that is no swatch file ends the install with an error, as a failed download does
        main.handleServerResponse("Bad Gateway");
        assertNotNull(dialogSaying(R.string.colorcatch_swatch_update_error_unknown, 10000));

        // too many devices
        main.handleServerResponse("Error:02");
        assertNotNull(dialogSaying(R.string.colorcatch_device_limit_exceed, 10000));
        // an unknown serial: both are forgotten and asked for again
        app.applicationState.setColorcatchSN("CC100009");
        app.applicationState.setColorcatchPass("x");
        main.handleServerResponse("Error:03");
        assertEquals("", app.applicationState.getColorcatchSN());
        assertEquals("", app.applicationState.getColorcatchPass());
        dialogSaying(R.string.colorcatch_manager_serial_failed_user_advise, 10000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the advice dialog opens the credentials screen again, this time with viewType
        // 3.
        Intent request = AppRun.nextStarted(main, 10000);
        assertEquals(ColorcatchPassRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(3, request.getIntExtra("viewType", 0));
    }
}
