/*
 * Drives the "my colours" tab. myColours saves one sample and waits until its row appears, and the
 * test taps and long-presses that row's grid, checking the started intents and the app's shared
 * state. The share and delete steps use the same row, so deleting has to come last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivityTest;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorsFragmentTest {

    /** Saves a sample of the default swatch's first colour and shows my colours; the tab. */
    public static ColorsFragment myColours(ColorcatchActivity main) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorSample saved = ColorSample.createEmpty(0);
        // The sample holds one colour from the default swatch and is saved before the tab opens,
        // so the list's first load includes it.
        saved.addColor(Color.fromSwatchColor(app.getDefaultSwatch().getFirstColor()));
        saved.save(app.daoSession);
        ColorsFragment tab = ColorcatchActivityTest.tab(main, 1);
        // Waits up to 5000 ms for the first row, because the list can fill after the tab is shown.
        AppRun.waitFor(() -> tab.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        return tab;
    }

    /** The user's saved sample is listed; a tap opens it, a long press shares or deletes it. */
    @Test
    public void savedSampleOpensSharesAndDeletes() {
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorsFragment tab = myColours(main);
        GridView row = ((ColorSampleViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(0)).gridView;
        assertEquals(View.VISIBLE, row.getVisibility());

        // Clicks position 0, the first colour in the sample's grid.
        row.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorSelectActivity.class.getName(), open.getComponent().getClassName());
        // Opening the sample sets the app's current sample and current swatch before
        // ColorSelectActivity starts.
        assertEquals(app.myColors.get(0).getSampleId(), app.currentColorSample.getSampleId());
        assertEquals(app.getDefaultSwatch().getServerId(), app.currentSwatch.getServerId());

        row.getOnItemLongClickListener().onItemLongClick(row, null, 0, 0);
        ProjectActivityTest.chooseItem(0);
        // The started intent is a chooser, and the ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        row.getOnItemLongClickListener().onItemLongClick(row, null, 0, 0);
        // Menu item 1 deletes: the sample leaves the in-memory list and the database, and the
        // empty placeholder shows.
        ProjectActivityTest.chooseItem(1);
        assertTrue(app.myColors.isEmpty());
        assertEquals(0, app.daoSession.getColorSampleDao().count());
        assertEquals(View.VISIBLE, tab.placeholderLayout.getVisibility());
    }
}
