/*
 * Launches the app's first screen, turns the country wheel to Indonesia and checks that the row
 * shown there has the name "Indonesia" and a flag. It then presses save and checks four results:
 * the next activity is the main screen, the preference holds "ID", the active swatches in the
 * database are exactly the country's listed ids, and the application state's swatch is the
 * country's default.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import kankan.wheel.widget.WheelView;
import unnamed.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    /**
     * A new user picks Indonesia on the wheel of country names and flags: its swatches become the
     * active ones, its first the stored default, and the main screen opens.
     */
    @Test
    public void chosenCountryActivatesItsSwatchesAndOpensTheMainScreen() {
        SelectCountryActivity screen = (SelectCountryActivity) AppRun.launch();
        WheelView wheel = screen.findViewById(R.id.countryWheelView);
        // The wheel is indexed by position, so the code "ID" is turned into its position in the
        // screen's list of country codes.
        wheel.setCurrentItem(screen.countries.indexOf("ID"));
        View shown = null;
        // The loop keeps the last child whose alpha is exactly 1. It relies on the current row
        // being the only fully opaque one, so `shown` stays null if no row is drawn opaque.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            shown = wheel.getChildAt(i).getAlpha() == 1f ? wheel.getChildAt(i) : shown;
        }
        assertEquals("Indonesia", ((TextView) shown.findViewById(R.id.countryName)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.flagImageView)).getDrawable());

        screen.findViewById(R.id.saveButton).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ColorcatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ID", PrefsUtils.getString("SELECTED_COUNTRY", ""));

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Clearing the session caches makes loadAll read the rows the save just wrote, not
        // entities cached before the click.
        app.daoSession.clearCaches();
        // Sorted sets make the comparison ignore order and duplicates. Two swatches that share a
        // server id count once.
        Set<Long> active = new TreeSet<>();
        for (Swatch swatch : app.daoSession.getSwatchDao().loadAll()) {
            if (swatch.isActive()) {
                active.add(swatch.getServerId());
            }
        }
        Set<Long> indonesian = new TreeSet<>();
        for (int id : app.getResources().getIntArray(R.array.country_swatches_id)) {
            // Resource ints are widened to long so they compare equal to the Long server ids
            // collected above.
            indonesian.add((long) id);
        }
        assertEquals(indonesian, active);
        assertEquals(app.getResources().getInteger(R.integer.davies_harmonie_indo),
                (long) app.daoSession.getApplicationStateDao().loadAll().get(0).getSwatch().getServerId());
        // Following the intent really starts the main screen, so its startup runs on the state the
        // save left behind.
        AppRun.follow(next);
    }
}
