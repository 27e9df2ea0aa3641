/*
 * Robolectric tests drive the colour screen through its views as a user would. The helpers open it
 * from the main screen's navigation, find views by their visible text, send taps and read the
 * chosen colour back from the application's current sample. A picked colour lands in the sample's
 * selected slot as the closest swatch colour, and slot reads a slot by its position, starting at
 * 1. The tests cover the field and photo pickers, the closest-colour list, the swatch pages,
 * saving to My Colours, the full-screen, hand and sharing screens, and the slot limits.
 */
package com.renrito.colorcatch.gui.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.views.NailsImageView;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.HarmonyPalettes;
import unnamed.PrefsUtils;
import unnamed.SwatchColorAdapter;

@RunWith(RobolectricTestRunner.class)
public class ColorSelectActivityTest {

    /** The main screen's Nano item opens the colour screen on a new sample. */
    public static ColorSelectActivity openColorScreen() {
        // Item id 2 of the bottom navigation starts the colour screen; the intent from
        // AppRun.nextStarted, given 5000, is handed to AppRun.follow to get the running screen.
        ColorcatchActivity main = AppRun.mainScreen();
        main.bottomNavigation.setSelectedItemId(2);
        return AppRun.follow(AppRun.nextStarted(main, 5000));
    }

    /** Clicks the shown view of the screen that bears the given text. */
    public static void click(Activity activity, int textRes) {
        // The search walks the whole window from its decor view; a missing text fails the test
        // with that text as the message, and so does a click that no listener takes.
        View view = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), view);
        assertTrue(view.performClick());
        // Idling the main looper runs whatever the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: a shown TextView, buttons included, whose text equals the string
     * matches; otherwise the children are searched in order and the first match wins, and null
     * means none matched.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void touch(View view, float x, float y) {
        // A down and an up at the same point and time make one tap, in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a colour in the HSL field at the given fractions of its size. */
    public static void pickInField(ColorSelectActivity screen, float fx, float fy) {
        // The wheel tab is selected first so the field is the one on show; the tap point scales
        // with the field, so for example fx 0.5 on a 300 px wide field taps at x 150.
        click(screen, R.string.colorselect_view_wheel);
        View field = screen.findViewById(R.id.colorPickerView);
        touch(field, field.getWidth() * fx, field.getHeight() * fy);
    }

    /** The swatch colour in this slot of the current sample. */
    public static SwatchColor slot(int position) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // resolveSwatchColor turns the colour stored in that slot back into its swatch colour, so
        // tests can compare it with swatch entries.
        return app.currentColorSample.getColorByPosition(position).resolveSwatchColor();
    }

    @Test
    public void picksAColourInTheFieldAndPutsTheClosestSwatchColourInTheSlot() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.3f, 0.4f);
        ColorPoint picked = screen.colorPicker.getPickedColor();
        SwatchColor chosen = slot(1);
        // Every colour of the current swatch must be at least as far in deltaE from the picked Lab
        // point as the chosen one, which is what closest means here.
        for (SwatchColor color : ColorcatchApplication.getInstance().currentSwatch.getColors()) {
            assertTrue(ColorConverter.deltaE(chosen.getLab(), picked) <= ColorConverter.deltaE(color.getLab(), picked));
        }
    }

    @Test
    public void picksAColourOnAGalleryPhoto() throws Exception {
        ColorcatchActivity main = AppRun.mainScreen();
        // A 40 by 40 bitmap filled with one opaque colour makes any touch point on the photo yield
        // that colour.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2060C0);
        java.io.File file = new java.io.File(main.getFilesDir(), "gallery.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The main screen is handed the gallery result directly, with request code 1338 and the
        // saved file's URI.
        main.onActivityResult(1338, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        Intent next = AppRun.nextStarted(main, 10000);
        // The started colour screen must carry colorViewType 5 and show its photo picker view.
        assertEquals(5, next.getIntExtra("colorViewType", 0));
        ColorSelectActivity screen = AppRun.follow(next);
        View photoView = screen.findViewById(R.id.photoPickerView);
        assertEquals(View.VISIBLE, photoView.getVisibility());
        touch(photoView, photoView.getWidth() / 2f, photoView.getHeight() / 2f);
        ColorPoint blue = ColorConverter.rgbToLab(new unnamed.RgbColor(0xFF2060C0));
        // The colour picked at the photo's centre must lie within 1 deltaE of the fill colour, and
        // slot 1 must be filled.
        assertTrue(ColorConverter.deltaE(screen.photoPicker.getPickedColor(), blue) < 1);
        assertNotNull(slot(1));
    }

    @Test
    public void closestColoursAreOrderedByDistanceAndOneCanBeChosen() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.5f, 0.5f);
        SwatchColor picked = slot(1);
        ClosestColorsListView list = screen.closestColorsList;
        ClosestColorsListView.ColorListAdapter adapter = (ClosestColorsListView.ColorListAdapter) list.getAdapter();
        // The adapter holds five closest colours, sorted by distance with no decrease from one to
        // the next.
        assertEquals(5, adapter.orderedColors.size());
        for (int i = 1; i < adapter.orderedColors.size(); i++) {
            assertTrue(adapter.orderedColors.get(i - 1).distance <= adapter.orderedColors.get(i).distance);
        }
        // The third closest colour is list row 4: the title is at 0, the swatch header at 1 and
        // the two closer colours at 2 and 3.
        SwatchColor third = adapter.orderedColors.get(2).swatchColor;
        assertTrue(third != picked);
        shadowOf(list).performItemClick(4); // title, swatch header, then the colours
        assertEquals(third, slot(1));
    }

    @Test
    public void browsesTheSwatchPagesAndPicksACode() {
        ColorSelectActivity screen = openColorScreen();
        click(screen, R.string.colorselect_view_swatch);
        // The swatch tab shows the current swatch's name on its button, and that button opens
        // SwatchSelectionActivity.
        assertEquals(ColorcatchApplication.getInstance().currentSwatch.getName(), screen.swatchNameButton.getText().toString());
        RecyclerView pages = screen.swatchPagesView;
        // The first page's grid is reached through the recycler's holder for position 0, which
        // must already be laid out.
        GridView firstPage = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swatchPageGridView);
        // Clicking grid item 1 puts that very adapter item into slot 1.
        shadowOf(firstPage).performItemClick(1);
        assertEquals(firstPage.getAdapter().getItem(1), slot(1));
        screen.swatchNameButton.performClick();
        Intent wheel = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwatchSelectionActivity.class.getName(), wheel.getComponent().getClassName());

        // a row that showed a colour's image shows a colour without one bare
        SwatchColorAdapter colours = (SwatchColorAdapter) firstPage.getAdapter();
        // Giving item 1 an image path makes its row load a drawable; the same row is then passed
        // back as convertView for item 2 and must be returned, so the check is on a reused row,
        // not a new one.
        colours.getItem(1).setImageFileName("imports/textures/chip.png");
        View row = colours.getView(1, null, firstPage);
        ImageView image = row.findViewById(R.id.swatchColorImageView);
        assertNotNull(image.getDrawable());
        assertSame(row, colours.getView(2, row, firstPage));
        assertNull(image.getDrawable());
    }

    @Test
    public void savesTwoColoursToMyColours() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.2f, 0.3f);
        ((ViewGroup) screen.findViewById(R.id.colorSampleFlipper)).getChildAt(0).performClick();
        // The first child of the colour sample flipper was tapped just above to add a slot, so
        // this pick fills slot 2.
        pickInField(screen, 0.7f, 0.6f);
        SwatchColor first = slot(1);
        SwatchColor second = slot(2);
        assertTrue(first != second);
        // Saving finishes the screen with RESULT_OK and stores the sample.
        click(screen, R.string.global_save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // loadMyColors reads the saved samples back into app.myColors; this new user has only the
        // one just saved.
        app.loadMyColors(screen);
        assertEquals(1, app.myColors.size());
        ColorSample saved = app.myColors.get(0);
        assertEquals(2, saved.getColorCount());
        // a colour's name reads as its name and code, with no web address
        assertEquals(first.getName() + " " + first.getCode(), saved.getColorsSummary());
        // The second slot is matched by database id, since the saved colour is a different object
        // after storage.
        assertEquals(second.getDatabaseId(), saved.getColorByPosition(2).resolveSwatchColor().getDatabaseId());
    }

    @Test
    public void showsTheSampleFullScreenOnTheHandAndByEmail() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.4f, 0.4f);
        // The full-screen screen's RGB profile line begins with its label text.
        click(screen, R.string.colorselect_full_screen);
        FullScreenColorSampleActivity full = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        TextView rgb = full.findViewById(R.id.textViewRGBProfile);
        assertTrue(rgb.getText().toString().startsWith(full.getString(R.string.colorselect_rgb)));

        click(screen, R.string.colorselect_hand);
        SkinAndNailLengthSelectActivity hand = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        NailsImageView nails = hand.findViewById(R.id.nailsImageView);
        // The nails are tinted by a MULTIPLY filter with the slot's swatch RGB colour.
        assertEquals(new PorterDuffColorFilter(slot(1).getRgb().toArgb(), PorterDuff.Mode.MULTIPLY),
                nails.nailColorPaint.getColorFilter());
        // Choosing skin tone 3 and pressing done returns RESULT_OK and stores the tone as
        // last_skin_tone.
        click(hand, R.string.skin_and_nail_skin_tone);
        hand.findViewById(R.id.skinTone3).performClick();
        assertEquals(3, nails.skinTone);
        click(hand, R.string.global_done);
        assertEquals(Activity.RESULT_OK, shadowOf(hand).getResultCode());
        assertEquals(3, PrefsUtils.getInt("last_skin_tone", 0));

        click(screen, R.string.colorselect_share);
        // Sharing starts a chooser whose wrapped intent is an ACTION_SEND with the slot's code in
        // its text.
        Intent chooser = AppRun.nextStarted(screen, 10000);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(slot(1).getCode()));
    }

    @Test
    public void slotRules() {
        ColorSelectActivity screen = openColorScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        View add = ((ViewGroup) screen.findViewById(R.id.colorSampleFlipper)).getChildAt(0);
        // Six picks and six add taps, at x fractions from 0.15 to 0.9, try to go past the slot
        // limit.
        for (int i = 1; i <= 6; i++) {
            pickInField(screen, 0.15f * i, 0.5f);
            add.performClick();
        }
        // at most five slots, each filled in turn
        assertEquals(5, app.currentColorSample.getColorCount());
        assertEquals(5, app.selectedColorPosition);
        assertNotNull(slot(5));
        // A sample of five custom colours gets the custom harmony name for five.
        assertEquals(HarmonyPalettes.customHarmonyName(5), app.currentColorSample.getHarmony());
        // tapping a filled slot makes it current
        touch(screen.colorsGrid.getChildAt(0), 5, 5);
        assertEquals(1, app.selectedColorPosition);
        // removing every slot leaves one empty slot
        for (int i = 0; i < 5; i++) {
            // Removing index 0 five times removes each filled slot in turn.
            screen.onItemRemoved(0);
        }
        assertEquals(1, app.currentColorSample.getColorCount());
        assertEquals(1, app.selectedColorPosition);
        // saving with no colour picked is refused
        click(screen, R.string.global_save);
        assertTrue(!screen.isFinishing());
    }
}
