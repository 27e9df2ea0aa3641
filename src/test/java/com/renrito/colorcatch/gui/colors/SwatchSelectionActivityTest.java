/*
 * Holds the helpers that drive the swatch wheel and the closest-colours list, along with the tests
 * built on them. scrollTo moves the wheel with a touch drag sized to the rows between the current
 * and the wanted item. openWheel and giveBack start the wheel from the colour screen and hand its
 * result back, making the same round trip the app does, and swatchesInClosestList reports which
 * swatches supplied the matches. The tests cover adding a swatch to the closest search, choosing,
 * cancelling and favouriting a single swatch, keeping one swatch selected, and how status decides
 * whether a swatch is listed, active and counted.
 */
package com.renrito.colorcatch.gui.colors;

import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.click;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.openColorScreen;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.pickInField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class SwatchSelectionActivityTest {

    /** Drags the wheel of the screen until the named swatch is its current item. */
    static Swatch scrollTo(Activity screen, String name) {
        List<Swatch> swatches = ColorcatchApplication.getInstance().shopSwatches;
        int index = 0;
        // The index comes from the application's shopSwatches, so the wheel's items must follow
        // that order; a name not in the list runs the index past the end and throws
        // IndexOutOfBoundsException.
        while (!swatches.get(index).getName().equals(name)) {
            index++;
        }
        WheelView wheel = screen.findViewById(R.id.swatchWheelView);
        // Idling first lets the wheel lay out its rows, so the first child's height is the row
        // height.
        shadowOf(Looper.getMainLooper()).idle();
        // The drag length is the row height times the rows to move: with 50-pixel rows, going from
        // item 2 to item 5 gives 150; a negative result drags the other way.
        float step = wheel.getChildAt(0).getHeight() * (index - wheel.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // The pointer goes up at 400 - step, so the drag moves the content by exactly step pixels;
        // both events carry the same time.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400 - step, 0));
        // Idling again lets the wheel settle on an item before the index is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, wheel.getCurrentItem());
        return swatches.get(index);
    }

    static SwatchSelectionActivity openWheel(ColorSelectActivity screen, int textRes) {
        click(screen, textRes);
        return AppRun.follow(shadowOf(screen).getNextStartedActivity());
    }

    static void giveBack(ColorSelectActivity screen, Activity wheel) {
        // receiveResult needs the request that started the wheel, and a fresh intent to the wheel
        // class is enough to find it; only the wheel's result code and data are passed on.
        shadowOf(screen).receiveResult(new Intent(screen, SwatchSelectionActivity.class),
                shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
        // Lets the screen finish handling the result, such as rebuilding its closest list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Set<String> swatchesInClosestList(ColorSelectActivity screen) {
        Set<String> names = new HashSet<>();
        // Each ordered match traces back through its colour and page to a swatch; the set drops
        // repeats, so a swatch that supplies many matches counts once.
        ClosestColorsListView.ColorListAdapter adapter = (ClosestColorsListView.ColorListAdapter) screen.closestColorsList.getAdapter();
        for (unnamed.ColorMatch match : adapter.orderedColors) {
            names.add(match.swatchColor.getPage().getSwatch().getName());
        }
        return names;
    }

    @Test
    public void addsAnotherSwatchToTheClosestColours() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.3f, 0.6f);
        String current = ColorcatchApplication.getInstance().currentSwatch.getName();
        // Before anything is added, every match comes from the current swatch alone.
        assertEquals(Collections.singleton(current), swatchesInClosestList(screen));

        SwatchSelectionActivity wheel = openWheel(screen, R.string.colorselect_swatches);
        // Opened from the swatches button, the wheel lets several swatches be flagged.
        assertTrue(wheel.multiSelectMode);
        Swatch other = scrollTo(wheel, "Megacryl");
        click(wheel, R.string.swatch_selection_toggle);
        click(wheel, R.string.global_done);
        assertEquals(Activity.RESULT_OK, shadowOf(wheel).getResultCode());
        giveBack(screen, wheel);
        // After the round trip both the current and the newly flagged swatch supply matches.
        assertEquals(new HashSet<>(java.util.Arrays.asList(current, other.getName())), swatchesInClosestList(screen));
    }

    @Test
    public void choosesTheSwatchOfTheScreenCancelsAndKeepsAFavourite() {
        ColorSelectActivity screen = openColorScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Swatch first = app.currentSwatch;
        click(screen, R.string.colorselect_view_swatch);

        // another active swatch becomes the swatch of the screen
        screen.swatchNameButton.performClick();
        SwatchSelectionActivity wheel = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        Swatch other = scrollTo(wheel, "Bio Fresh");
        wheel.findViewById(R.id.selectOrShopButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(wheel).getResultCode());
        // The chosen swatch comes back as the newSwatchId extra; the default of -1 would fail the
        // comparison if the extra were missing.
        assertEquals(other.getDatabaseId(), (Long) shadowOf(wheel).getResultIntent().getLongExtra("newSwatchId", -1));
        giveBack(screen, wheel);
        assertEquals(other, app.currentSwatch);
        assertEquals("Bio Fresh", screen.swatchNameButton.getText().toString());
        pickInField(screen, 0.5f, 0.5f);
        // A colour sampled after the change resolves to the new swatch, so picking uses the swatch
        // the wheel returned.
        assertEquals(other, app.currentColorSample.getColorByPosition(1).resolveSwatchColor().getPage().getSwatch());

        // cancel goes back to the swatch the wheel was opened on
        screen.swatchNameButton.performClick();
        wheel = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        scrollTo(wheel, "Megacryl");
        wheel.findViewById(R.id.cancelButton).performClick();
        // Cancel gives RESULT_CANCELED and keeps currentSwatch as it was, although the wheel had
        // been scrolled elsewhere.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wheel).getResultCode());
        assertEquals(other, app.currentSwatch);

        // the favourite is the default swatch, also once read back from the database
        wheel = AppRun.follow(new Intent(screen, SwatchSelectionActivity.class));
        Swatch favourite = scrollTo(wheel, "Sun & Rain");
        wheel.findViewById(R.id.setAsFavoriteButton).performClick();
        assertEquals(favourite, app.getDefaultSwatch());
        // Detaching and reloading the application-state row shows that the favourite was saved,
        // not just held in memory.
        app.daoSession.getApplicationStateDao().detachAll();
        ApplicationState stored = app.daoSession.getApplicationStateDao().loadAll().get(0);
        assertEquals(favourite.getDatabaseId(), stored.getSwatch().getDatabaseId());
        // Compares references, so the favourite check can't pass just because the starting swatch
        // was already the default.
        assertTrue(first != favourite);
    }

    @Test
    public void oneSwatchStaysInTheClosestSearch() {
        ColorSelectActivity screen = openColorScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchSelectionActivity wheel = openWheel(screen, R.string.colorselect_swatches);
        scrollTo(wheel, app.currentSwatch.getName());
        click(wheel, R.string.swatch_selection_toggle);
        // After the current swatch is toggled the count is still one.
        assertEquals(1, app.countSelectedSwatches());
        // "all" flags every owned swatch, a second "all" keeps the current one only
        click(wheel, R.string.swatch_selection_all);
        // The count equals the active swatches in the list; listed swatches that are not active
        // are not counted.
        assertEquals(app.shopSwatches.stream().filter(Swatch::isActive).count(), app.countSelectedSwatches());
        click(wheel, R.string.swatch_selection_all);
        // A second "all" drops back to one swatch, and that one is the current swatch.
        assertEquals(1, app.countSelectedSwatches());
        assertTrue(app.currentSwatch.isFlagged());
    }

    @Test
    public void statusRules() {
        AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        String[] names = {"Megacryl", "Color Gallery", "Floor Coatings", "Bio Fresh"};
        // Paired by index with names, so each swatch gets one of the four statuses.
        int[] statuses = {0, 1, 3, 6};
        for (int i = 0; i < names.length; i++) {
            Swatch swatch = Swatch.findByName(names[i]);
            swatch.setStatus(statuses[i]);
            swatch.setFlagged(true);
            // update() writes the status and flag to the database before loadSwatches reads them
            // back.
            swatch.update();
            // 0 off, 1 active, 3 in the shop, 6 active from the web
            assertEquals(statuses[i] == 1 || statuses[i] == 6, swatch.isActive());
        }
        app.loadSwatches();
        // The swatch at 0 (off) is no longer in the list after the reload.
        assertFalse(app.shopSwatches.contains(Swatch.findByName("Megacryl")));
        // of the four flagged, the closest search takes the active ones in the list
        assertEquals(2, app.countSelectedSwatches());
    }
}
