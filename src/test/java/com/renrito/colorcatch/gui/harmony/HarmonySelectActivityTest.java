/*
 * Drives the harmony screen from the colour screen and checks three paths. Confirming a built-in
 * harmony rewrites the shared current colour sample and returns RESULT_OK. Cancelling the dialog,
 * or leaving with back, leaves the sample untouched. A harmony stored in the swatch's own tables
 * is offered in a second grid and, once confirmed, fills the sample in its stored order. The
 * static helpers are shared with other tests, so any change to them affects those tests too.
 */
package com.renrito.colorcatch.gui.harmony;

import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.click;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.openColorScreen;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.pickInField;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.slot;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.HarmonyPalettes;

@RunWith(RobolectricTestRunner.class)
public class HarmonySelectActivityTest {

    /** Picks a colour on the colour screen and opens its harmonies. */
    static HarmonySelectActivity openHarmonies(ColorSelectActivity screen) {
        pickInField(screen, 0.3f, 0.4f);
        click(screen, R.string.colorselect_harmony);
        // The harmony screen exists only after the intent the colour screen started is followed,
        // so this must come after the click.
        return AppRun.follow(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Presses the dialog's positive button, then runs the main looper until idle, so that work
     * posted by the click (the result code, the sample change) is done before the caller asserts.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliesTheComplementaryHarmony() {
        ColorSelectActivity screen = openColorScreen();
        HarmonySelectActivity harmonies = openHarmonies(screen);
        SwatchColor picked = slot(1);
        // Seven cells are expected, one per entry of the harmony list the grid is built from.
        assertEquals(7, harmonies.harmoniesGrid.getAdapter().getCount());
        // the grid follows harmonies_array: Complement is the fourth
        touch(harmonies.harmoniesGrid.getChildAt(3).findViewById(R.id.harmonyView), 5, 5);
        // Each touch opens a dialog; nothing changes in the sample until the dialog is confirmed.
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(harmonies).getResultCode());
        ColorSample sample = ColorcatchApplication.getInstance().currentColorSample;
        assertEquals("Complement", sample.getHarmony());
        assertEquals(2, sample.getColorCount());
        // The picked colour must be the very same object in slot 1, not a copy, so the harmony
        // adds to the sample rather than rebuilding it.
        assertSame(picked, slot(1));
        // For a two-colour complement, slot 2 must be the same object as the second entry
        // HarmonyPalettes computes from the picked colour.
        assertSame(HarmonyPalettes.complementHarmony(picked).get(1), slot(2));
        // Delivering RESULT_OK back by hand makes the colour screen refresh, and its grid then
        // shows the two colours.
        shadowOf(screen).receiveResult(new Intent(screen, HarmonySelectActivity.class), Activity.RESULT_OK, null);
        assertEquals(2, screen.gridAdapter.getCount());
    }

    @Test
    public void backRestoresTheSample() {
        ColorSelectActivity screen = openColorScreen();
        HarmonySelectActivity harmonies = openHarmonies(screen);
        SwatchColor picked = slot(1);
        // Child 6 is the seventh and last cell. Its dialog is dismissed with the negative button,
        // so the sample keeps its single colour.
        touch(harmonies.harmoniesGrid.getChildAt(6).findViewById(R.id.harmonyView), 5, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, ColorcatchApplication.getInstance().currentColorSample.getColorCount());
        // a chip chosen in the harmony screen, then back: the sample is as it was
        harmonies.onColorClick(0);
        // Back must report RESULT_CANCELED and undo the chip choice made just before it, so the
        // count stays 1 and slot 1 is still the picked object.
        harmonies.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(harmonies).getResultCode());
        assertEquals(1, ColorcatchApplication.getInstance().currentColorSample.getColorCount());
        assertSame(picked, slot(1));
    }

    @Test
    public void appliesATollensHarmonyOfTheSwatch() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.3f, 0.4f);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // a harmony of the swatch's Harmony and HarmonyColor tables that holds the picked colour
        SwatchColor picked = slot(1);
        List<SwatchColor> colors = app.currentSwatch.getColors();
        // The 9 given here comes back as the sample's sequence. The row is tied to the page of the
        // picked colour so that it is offered for this swatch.
        Harmony harmony = new Harmony(null, 9, null, 3, picked.getPage().getId());
        app.daoSession.getHarmonyDao().insert(harmony);
        // The order matters: member i is stored at position i + 1, and the final loop expects slot
        // i + 1 to hold the same member.
        SwatchColor[] members = {colors.get(7), picked, colors.get(11)};
        for (int i = 0; i < members.length; i++) {
            // harmony.getId() is only set once the insert above has run, so the Harmony row must
            // be inserted before its HarmonyColor rows.
            app.daoSession.getHarmonyColorDao().insert(new HarmonyColor(null, i + 1, harmony.getId(), members[i].getDatabaseId()));
        }

        click(screen, R.string.colorselect_harmony);
        HarmonySelectActivity harmonies = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        // Exactly one cell is expected, since only the inserted harmony is stored for this swatch
        // page.
        assertEquals(1, harmonies.tollensHarmoniesGrid.getAdapter().getCount());
        touch(harmonies.tollensHarmoniesGrid.getChildAt(0).findViewById(R.id.harmonyView), 5, 5);
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(harmonies).getResultCode());
        ColorSample sample = app.currentColorSample;
        assertEquals(9, (int) sample.getSequence());
        assertEquals(HarmonyPalettes.harmonyNames[12], sample.getHarmony());
        for (int i = 0; i < members.length; i++) {
            assertNotNull(slot(i + 1));
            // The sample holds its own colour objects, so slots are compared to the members by
            // database id rather than by identity.
            assertEquals(members[i].getDatabaseId(), slot(i + 1).getDatabaseId());
        }
    }
}
