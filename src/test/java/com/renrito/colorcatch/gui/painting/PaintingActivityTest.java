/*
 * Tests the painting screen end to end under Robolectric, through the app's own flow: a new
 * project, a gallery photo, then the painting screen. The helpers turn image pixels into view
 * coordinates through the painting view's image matrix. They synthesise taps, drags,
 * drag-and-drop, seek bar slides and dialog choices. After each step they run the paused main
 * looper and wait for canUsePainting, so background processing is done before anything is
 * asserted. State passes between steps through the ColorcatchApplication singleton: the current
 * photo, its palette, its mask slots and the selected slot.
 */
package com.renrito.colorcatch.gui.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColorSelectActivityTest;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;
import com.renrito.colorcatch.gui.textures.TextureSelectActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ColorGridAdapter;

@RunWith(RobolectricTestRunner.class)
public class PaintingActivityTest {
    /**
     * Three greys, from light to dark. The magic bucket tests rely on WALL and STRIP being close
     * enough that a wider threshold joins them, while DOOR stays apart.
     */
    static final int WALL = 0xFFC8C8C8, STRIP = 0xFFAAAAAA, DOOR = 0xFF141414;

    /** From the app's start: a new project, a 20x20 photo picked in the gallery (a light wall in
     *  columns 0-9, a darker strip in 10-14, a dark door in 15-19), the painting screen past its
     *  first-run helper, with the toolbox of colour 1 open. */
    static PaintingActivity openPainting() throws Exception {
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                // Bands by column, whatever the row: for example x=12 is STRIP and x=17 is DOOR.
                photo.setPixel(x, y, x < 10 ? WALL : x < 15 ? STRIP : DOOR);
            }
        }
        // The intent the project page sends after the photo is added is followed into a live
        // PaintingActivity.
        PaintingActivity painting = AppRun.follow(ProjectActivityTest.addFilePhoto(ProjectActivityTest.newProject(), photo));
        AppRun.waitFor(painting::canUsePainting, 10000);
        View helper = painting.findViewById(R.id.helperLinearLayout);
        // A tap anywhere on the first-run helper gets past it; the idle lets what it posts run.
        touch(helper, MotionEvent.ACTION_DOWN, 5, 5);
        touch(helper, MotionEvent.ACTION_UP, 5, 5);
        idle(2000);
        return painting;
    }

    static void idle(long ms) {
        // The main looper is paused under Robolectric, so posted and delayed work runs only when
        // its clock is advanced this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static float[] onScreen(PaintingActivity painting, int x, int y) {
        // The pixel's centre is mapped rather than its corner, so the touch lands inside the
        // pixel: pixel (5,10) becomes (5.5,10.5) before the matrix scales and shifts it.
        float[] p = {x + 0.5f, y + 0.5f};
        painting.paintingView.imageMatrix.mapPoints(p);
        return p;
    }

    /** Touches the photo at the image pixels given, one drag through them (one point: a tap). */
    static void touchPhoto(PaintingActivity painting, int... xy) {
        // The numbers are x,y pairs. The first pair is a DOWN and later pairs are MOVEs, and the
        // last pair also gets an UP. For 12,2,12,5,12,8 that is DOWN at (12,2), MOVEs to (12,5)
        // and (12,8), then UP. A single pair gives DOWN then UP, which is a tap.
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = onScreen(painting, xy[i], xy[i + 1]);
            touch(painting.paintingView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
            if (i == xy.length - 2) {
                touch(painting.paintingView, MotionEvent.ACTION_UP, p[0], p[1]);
            }
        }
        // The first idle lets the gesture's handlers run, the wait covers the background work, and
        // the second idle lets the redraw happen.
        idle(400);
        AppRun.waitFor(painting::canUsePainting, 10000);
        idle(1000);
    }

    /** The photo as the painting view shows it, in image pixels. */
    static Bitmap shown(PaintingActivity painting) {
        View view = painting.paintingView;
        // The draw into a throwaway canvas of the view's size is done for its effect on the
        // current photo's thumbnail, which is what gets read back. Coordinates in the result are
        // therefore image pixels.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return ColorcatchApplication.getInstance().currentPhoto.thumbnail;
    }

    /** Whether the pixel shows the swatch colour, shaded by the photo's light. */
    static boolean shows(SwatchColor colour, int pixel) {
        // Green sets the shade factor, and red and blue must match the swatch scaled by that same
        // factor to within 2. For a swatch (200,100,50) and a pixel with green 50, the factor is
        // 0.5, so red must be near 100 and blue near 25.
        float shade = android.graphics.Color.green(pixel) / (float) colour.getRgbGreen();
        return Math.abs(android.graphics.Color.red(pixel) - colour.getRgbRed() * shade) < 2
                && Math.abs(android.graphics.Color.blue(pixel) - colour.getRgbBlue() * shade) < 2;
    }

    static SwatchColor slotColour(int position) {
        // Mask slot positions start at 1, while colorViews is indexed from 0; tool below relies on
        // this by using selectedMaskPosition - 1.
        return ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample().getColorByPosition(position).getSwatchColor();
    }

    /** Clicks the view of the screen described by this text. */
    static void click(Activity activity, int descriptionRes) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description and clicks the first view found; with no match, get(0)
        // throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(descriptionRes), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Chooses a tool in the toolbox of the selected colour, opening the toolbox first if needed. */
    static void tool(PaintingActivity painting, int titleRes) {
        // The open toolbox is reused if it is still showing. Otherwise the colour view of the
        // selected slot is clicked to open it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            painting.colorViews.get(ColorcatchApplication.getInstance().selectedMaskPosition - 1).performClick();
            idle(1500);
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Each tool row is a ViewGroup whose second child is the TextView holding its title.
            // Rows of any other kind are skipped.
            if (item instanceof ViewGroup && ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString()
                    .equals(painting.getString(titleRes))) {
                item.performClick();
                idle(1000);
                AppRun.waitFor(painting::canUsePainting, 10000);
                return;
            }
        }
        throw new AssertionError("no tool " + painting.getString(titleRes));
    }

    static DragEvent dragEvent(int action, float x, float y) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build();
    }

    /** Drags a palette colour onto a target, to a point of it (the window tells the target it is
     *  entered and where the drag is). */
    static void dragColour(PaintingActivity painting, int position, View target, float x, float y) throws Exception {
        // A press on the palette cell, a short pause and a move 50 px upward start the drag from
        // that colour.
        View cell = ((GridView) painting.findViewById(R.id.colorSampleGridView)).getChildAt(position);
        touch(cell, MotionEvent.ACTION_DOWN, 5, 5);
        Thread.sleep(150);
        touch(cell, MotionEvent.ACTION_MOVE, 5, -50);
        ArrayList<View> targets = new ArrayList<>(painting.colorViews);
        targets.add(painting.paintingView);
        // Every possible target, including the colour views and the painting view, is told the
        // drag started. Without that, a target may not take the later events.
        for (View view : targets) {
            view.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0));
        }
        // ENTERED is handed straight to the target's drag handler through the hidden View method,
        // as the window does, rather than dispatched through the view tree.
        ReflectionHelpers.callInstanceMethod(View.class, target, "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, dragEvent(DragEvent.ACTION_DRAG_ENTERED, x, y)));
        target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_LOCATION, x, y));
        // ENDED goes to all the views told that the drag started, closing the drag for each of
        // them.
        for (View view : targets) {
            view.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0));
        }
        AppRun.waitFor(painting::canUsePainting, 10000);
        idle(2000);
    }

    /** Slides a seek bar of the painting screen to a value. */
    static void slide(PaintingActivity painting, SeekBar bar, int value) {
        // The touch x is found across the track between the paddings. For a bar 300 wide with
        // paddings 10 and max 100, a value of 10 gives 10 + 280 × 0.1 = 38.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        // The press starts at the middle of the bar and moves to the computed x, so the bar's
        // progress follows the move.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        idle(100);
        AppRun.waitFor(painting::canUsePainting, 10000);
    }

    /** Chooses an item, by its text, in the list dialog on top. */
    static void choose(Activity activity, int labelRes) {
        // The dialog on top must be an AlertDialog with a list. Items are compared by their
        // toString against the label. The click passes a null view, with the index as both
        // position and id.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(activity.getString(labelRes))) {
                list.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        // Reached only when no item matches the label.
        throw new AssertionError("no item " + activity.getString(labelRes));
    }

    static void export(PaintingActivity painting, int labelRes) {
        // Opens the export menu item; its choices then appear as a list dialog.
        painting.toolbar.getMenu().performIdentifierAction(R.id.export_painting, 0);
        choose(painting, labelRes);
    }

    /** Leaves the painting, looked at, by its done button with the save option given; the project
     *  page it goes back to. */
    static ProjectActivity done(PaintingActivity painting, int optionRes) {
        // Calling shown first makes the thumbnail reflect the painting before the save starts.
        shown(painting);
        click(painting, R.string.global_save);
        choose(painting, optionRes);
        // Following the next started intent gives the live project page.
        return AppRun.follow(AppRun.nextStarted(painting, 10000));
    }

    /** Taps a photo of the project page; the painting screen it opens, with the magic bucket. */
    static PaintingActivity reopen(ProjectActivity project, int row) {
        // Rows of the project page are reached through the project test's helper.
        ProjectActivityTest.row(project, row).performClick();
        PaintingActivity painting = AppRun.follow(AppRun.nextStarted(project, 10000));
        AppRun.waitFor(painting::canUsePainting, 10000);
        idle(2000);
        // The magic bucket is picked so that later touchPhoto calls paint.
        tool(painting, R.string.painting_tool_magic);
        return painting;
    }

    @Test
    public void showsThePhotoAndItsPaletteAndTakesADroppedColourIntoASlot() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Before any painting, the view must show the source bands unchanged.
        Bitmap shown = shown(painting);
        assertEquals(WALL, shown.getPixel(5, 10));
        assertEquals(STRIP, shown.getPixel(12, 3));
        assertEquals(DOOR, shown.getPixel(17, 19));
        GridView palette = painting.findViewById(R.id.colorSampleGridView);
        // The palette grid shows exactly the photo's colour sample list.
        assertEquals(app.currentPhoto.getColorSample().getColors(), ((ColorGridAdapter) palette.getAdapter()).colors);
        Color slot3 = app.currentPhoto.getMaskColorSample().getColorByPosition(3);
        assertTrue(slot3.isEmpty());

        // Palette cell 0 holds palette position 1, and colour view 2 is slot 3. The drop must copy
        // that swatch into the empty slot and select the slot.
        dragColour(painting, 0, painting.colorViews.get(2), 5, 5);
        assertFalse(slot3.isEmpty());
        assertEquals(app.currentPhoto.getColorSample().getColorByPosition(1).getSwatchColorId(), slot3.getSwatchColorId());
        assertEquals(3, app.selectedMaskPosition);
    }

    @Test
    public void magicBucketFillsTheTappedRegionAndTheWheelWidensIt() throws Exception {
        PaintingActivity painting = openPainting();
        tool(painting, R.string.painting_tool_magic);
        // A tap on the wall fills every wall column, including (0,0), but stops at the strip and
        // the door. The wheel slider then appears.
        touchPhoto(painting, 5, 10);
        Bitmap shown = shown(painting);
        SwatchColor colour = slotColour(1);
        assertTrue(shows(colour, shown.getPixel(5, 10)));
        assertTrue(shows(colour, shown.getPixel(0, 0)));
        assertEquals(STRIP, shown.getPixel(12, 10));
        assertEquals(DOOR, shown.getPixel(17, 10));
        assertEquals(View.VISIBLE, painting.wheelSlider.getVisibility());

        // a drag of 100 px to the right turns the threshold up from 55 to 75
        touch(painting.wheelSlider, MotionEvent.ACTION_DOWN, 10, 10);
        touch(painting.wheelSlider, MotionEvent.ACTION_MOVE, 110, 10);
        touch(painting.wheelSlider, MotionEvent.ACTION_UP, 110, 10);
        AppRun.waitFor(painting::canUsePainting, 10000);
        shown = shown(painting);
        // After the widening, the strip joins the fill and the door still stays out.
        assertTrue(shows(colour, shown.getPixel(12, 10)));
        assertEquals(DOOR, shown.getPixel(17, 10));
    }

    @Test
    public void paintsErasesDrawsLinesAndPolygonsZoomsAndPans() throws Exception {
        PaintingActivity painting = openPainting();
        SwatchColor colour = slotColour(1);
        tool(painting, R.string.painting_tool_magic);
        // A drag down the strip from row 2 to row 8 paints where it passed. Row 15 of the same
        // strip stays unpainted, so the drag doesn't fill the whole strip.
        touchPhoto(painting, 12, 2, 12, 5, 12, 8);
        Bitmap shown = shown(painting);
        assertTrue(shows(colour, shown.getPixel(12, 5)));
        assertEquals(STRIP, shown.getPixel(12, 15));

        // Erase mode makes the same drag restore the photo's pixels.
        painting.findViewById(R.id.eraseButton).performClick();
        touchPhoto(painting, 12, 2, 12, 5, 12, 8);
        assertEquals(STRIP, shown(painting).getPixel(12, 5));

        // a line: the end of a first move sets its start, the end of a second draws it
        tool(painting, R.string.painting_tool_draw_line);
        touchPhoto(painting, 16, 0, 16, 2);
        touchPhoto(painting, 16, 15, 16, 17);
        shown = shown(painting);
        // The line runs from (16,2) to (16,17), so (16,10) on it is painted and (18,10) beside it
        // is not.
        assertTrue(shows(colour, shown.getPixel(16, 10)));
        assertEquals(DOOR, shown.getPixel(18, 10));

        // a polygon closes where it began; Robolectric's default (legacy) graphics draws no
        // path, so its filled pixels can't be seen here: the path is taken and the points cleared
        tool(painting, R.string.painting_tool_polygon_more);
        // Each move's end adds one corner, so four moves leave four points.
        touchPhoto(painting, 1, 3, 1, 1);
        touchPhoto(painting, 8, 3, 8, 1);
        touchPhoto(painting, 8, 6, 8, 8);
        touchPhoto(painting, 1, 6, 1, 8);
        assertEquals(4, painting.paintingView.strokePoints.size());
        // A fifth move ending at the first corner closes the shape. The points are cleared and the
        // selection path is used up.
        touchPhoto(painting, 1, 3, 1, 1);
        assertTrue(painting.paintingView.strokePoints.isEmpty());
        assertTrue(ColorcatchApplication.getInstance().paintingProcessor.selectionPath.isEmpty());

        // In zoom mode a drag pans, so moving right by 4 pixels shifts the image's left edge
        // right.
        painting.findViewById(R.id.zoomButton).performClick();
        float left = onScreen(painting, 0, 0)[0];
        touchPhoto(painting, 5, 5, 7, 5, 9, 5);
        assertTrue(onScreen(painting, 0, 0)[0] > left);
        float[] p = onScreen(painting, 5, 5);
        // Two quick taps on the same point must leave the scale at exactly 4.
        for (int i = 0; i < 2; i++) {
            touch(painting.paintingView, MotionEvent.ACTION_DOWN, p[0], p[1]);
            touch(painting.paintingView, MotionEvent.ACTION_UP, p[0], p[1]);
            idle(100);
        }
        assertEquals(4, painting.paintingView.scale, 0);
    }

    @Test
    public void undoesRedoesShadesAndResetsASlot() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchColor colour = slotColour(1);
        tool(painting, R.string.painting_tool_magic);
        touchPhoto(painting, 5, 10);
        assertTrue(shows(colour, shown(painting).getPixel(5, 10)));
        // Undo must restore the wall pixel and enable redo.
        painting.findViewById(R.id.undoButton).performClick();
        AppRun.waitFor(painting::canUsePainting, 10000);
        assertEquals(WALL, shown(painting).getPixel(5, 10));
        assertTrue(painting.findViewById(R.id.redoButton).isEnabled());
        painting.findViewById(R.id.redoButton).performClick();
        AppRun.waitFor(painting::canUsePainting, 10000);
        int painted = shown(painting).getPixel(5, 10);
        assertTrue(shows(colour, painted));
        // Redo re-applies the fill and then disables itself, since nothing is left to redo.
        assertFalse(painting.findViewById(R.id.redoButton).isEnabled());

        tool(painting, R.string.painting_tool_shading);
        SeekBar lightness = painting.findViewById(R.id.seekBarColorLightness);
        assertEquals(View.VISIBLE, lightness.getVisibility());
        // The shading bar starts at 40.
        assertEquals(40, lightness.getProgress());
        slide(painting, lightness, 10);
        Color slot1 = app.currentPhoto.getMaskColorSample().getColorByPosition(1);
        // The slot's bleach follows the bar's progress.
        assertEquals(lightness.getProgress(), slot1.getBleach(), 0);
        int lighter = shown(painting).getPixel(5, 10);
        assertTrue(shows(colour, lighter));
        // The pixel keeps the swatch hue but gets lighter, which shows as a higher green value.
        assertTrue(android.graphics.Color.green(lighter) > android.graphics.Color.green(painted));

        tool(painting, R.string.painting_tool_reset);
        idle(2000);
        assertEquals(WALL, shown(painting).getPixel(5, 10));
        // Reset both restores the photo and empties the slot.
        assertTrue(slot1.isEmpty());
    }

    @Test
    public void takesColoursFromTheColourScreenAndTheFavourites() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchColor first = slotColour(1);
        // The first palette is stored in my colours here so that the favourites list at the end
        // has a row to restore it from.
        export(painting, R.string.painting_save_in_my_colors);

        // the colour screen (465): a colour of the field, with a texture
        painting.findViewById(R.id.modifyColorsButton).performClick();
        ShadowActivity.IntentForResult select = shadowOf(painting).getNextStartedActivityForResult();
        assertEquals(465, select.requestCode);
        ColorSelectActivity screen = AppRun.follow(select.intent);
        // A pick at 70% across and 30% down the field must give a swatch different from the first
        // colour.
        ColorSelectActivityTest.pickInField(screen, 0.7f, 0.3f);
        SwatchColor picked = app.currentColorSample.getColorByPosition(1).resolveSwatchColor();
        assertNotEquals(first.getDatabaseId(), picked.getDatabaseId());
        ColorSelectActivityTest.click(screen, R.string.colorselect_texture);
        TextureSelectActivity textures = AppRun.follow(shadowOf(screen).getNextStartedActivity());
        ((ViewGroup) textures.findViewById(R.id.originalColorLayout)).getChildAt(1)
                .findViewById(R.id.textureColorLayout).performClick();
        shadowOf(screen).receiveResult(new Intent(screen, TextureSelectActivity.class), Activity.RESULT_OK, null);
        ColorSelectActivityTest.click(screen, R.string.global_save);
        // The colour screen's result code and intent are forwarded to the painting screen, as the
        // system would do.
        shadowOf(painting).receiveResult(select.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(2000);
        Color inPalette = app.currentPhoto.getColorSample().getColorByPosition(1);
        assertEquals(picked.getDatabaseId(), inPalette.getSwatchColorId());
        // Palette position 1 now holds the picked swatch and has a texture.
        assertNotNull(inPalette.resolveTexture());

        // dropped on the wall painted with colour 1, it takes that colour's place, textured
        tool(painting, R.string.painting_tool_magic);
        touchPhoto(painting, 5, 10);
        float[] wall = onScreen(painting, 5, 10);
        // The drop lands on a wall point that is painted with slot 1's colour.
        dragColour(painting, 0, painting.paintingView, wall[0], wall[1]);
        // Slot 1 takes the picked swatch in place of the first colour.
        assertEquals(picked.getDatabaseId(), slotColour(1).getDatabaseId());
        Bitmap shown = shown(painting);
        assertTrue(shows(picked, shown.getPixel(0, 0)));
        // With the texture applied, the wall no longer matches the plain swatch everywhere, as
        // (9,19) shows. The strip keeps its own colour.
        assertFalse(shows(picked, shown.getPixel(9, 19)));
        assertEquals(STRIP, shown.getPixel(12, 10));
        int[] before = new int[400];
        // 400 is 20×20 pixels, read row by row with a stride of 20.
        shown.getPixels(before, 0, 20, 0, 0, 20, 20);
        tool(painting, R.string.painting_tool_texture_ratio);
        // A slider value of 4 must give a texture scale of 0.5, and the shown pixels must change.
        slide(painting, painting.findViewById(R.id.seekBarTextureScale), 4);
        assertEquals(0.5f, app.currentPhoto.getMaskColorSample().getColorByPosition(1).getTextureScale(), 0);
        int[] after = new int[400];
        shown(painting).getPixels(after, 0, 20, 0, 0, 20, 20);
        assertFalse(Arrays.equals(before, after));

        // the favourites (467): under the project's palettes (none: an empty row), my colours
        click(painting, R.string.favorite_colors_my_favorites_color_palettes);
        ShadowActivity.IntentForResult favourites = shadowOf(painting).getNextStartedActivityForResult();
        assertEquals(467, favourites.requestCode);
        FavoriteColorSamplesActivity list = AppRun.follow(favourites.intent);
        RecyclerView rows = list.findViewById(R.id.listViewFavoriteColors);
        // Row 3 of the favourites list is read as the my-colours row. Tapping its first cell must
        // return RESULT_OK.
        shadowOf((GridView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.colorSampleGridView)).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(painting).receiveResult(favourites.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(2000);
        // Forwarding that result puts the first colour back at palette position 1.
        assertEquals(first.getDatabaseId(), app.currentPhoto.getColorSample().getColorByPosition(1).getSwatchColorId());
    }

    @Test
    public void exportsThePaletteSharesItAndSavesTheImageToTheGallery() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchColor colour = slotColour(1);
        tool(painting, R.string.painting_tool_magic);
        touchPhoto(painting, 5, 10);

        export(painting, R.string.painting_save_color_palette);
        app.currentProject.clearColorSamples();
        assertEquals(1, app.currentProject.getColorSamples().size());
        // The saved palette's position 1 holds slot 1's swatch.
        assertEquals(colour.getDatabaseId(), app.currentProject.getColorSamples().get(0).getColorByPosition(1).getSwatchColorId());
        export(painting, R.string.painting_save_in_my_colors);
        assertEquals(1, app.myColors.size());
        // Exactly one palette is stored in my colours, with slot 1's swatch at position 1.
        assertEquals(colour.getDatabaseId(), app.myColors.get(0).getColorByPosition(1).getSwatchColorId());

        export(painting, R.string.global_send_by_email);
        // The started intent wraps the send intent in EXTRA_INTENT. The mail text must hold the
        // colour's code.
        Intent mail = AppRun.nextStarted(painting, 10000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(colour.getCode()));

        // a long press offers to save the painted image in the gallery
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Bytes the app writes to that image uri are caught here so the saved image can be
        // decoded.
        shadowOf(painting.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        float[] p = onScreen(painting, 15, 10);
        // Holding the touch while the clock advances 1000 ms makes it a long press. The option
        // dialog then offers the gallery save.
        touch(painting.paintingView, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(1000);
        touch(painting.paintingView, MotionEvent.ACTION_UP, p[0], p[1]);
        choose(painting, R.string.painting_save_image);
        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved image has the painted wall and the untouched door.
        assertTrue(shows(colour, image.getPixel(5, 10)));
        assertEquals(DOOR, image.getPixel(17, 2));
    }

    @Test
    public void savesIntoTheProjectAsACopyOrNot() throws Exception {
        PaintingActivity painting = openPainting();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        SwatchColor colour = slotColour(1);
        tool(painting, R.string.painting_tool_magic);
        touchPhoto(painting, 5, 10);
        // Saving keeps a single photo in the project. Its thumbnail file, named after the image
        // file with "_thumb.png", shows the paint.
        ProjectActivity project = done(painting, R.string.global_save);
        Photo photo = app.currentPhoto;
        assertEquals(1, app.currentProject.getPhotos().size());
        Bitmap thumb = BitmapFactory.decodeFile(new File(app.getFilesDir(), photo.getImageFileName() + "_thumb.png").getPath());
        assertTrue(shows(colour, thumb.getPixel(5, 10)));

        // Row 1 reopens with the paint kept and the strip untouched. The door is then painted.
        painting = reopen(project, 1);
        assertTrue(shows(colour, shown(painting).getPixel(5, 10)));
        assertEquals(STRIP, shown(painting).getPixel(12, 10));
        touchPhoto(painting, 17, 10);
        project = done(painting, R.string.global_save_as_copy);
        app.currentProject.refresh();
        assertEquals(2, app.currentProject.getPhotos().size());
        // The copy is whichever photo's id differs from the original's.
        Photo copy = app.currentProject.getPhotos().get(app.currentProject.getPhotos().get(0).getId().equals(photo.getId()) ? 1 : 0);
        thumb = BitmapFactory.decodeFile(new File(app.getFilesDir(), copy.getImageFileName() + "_thumb.png").getPath());
        assertTrue(shows(colour, thumb.getPixel(17, 10)));

        painting = reopen(project, 1);
        // Row 1 shows the door unpainted, so painting the copy left this photo as it was.
        assertEquals(DOOR, shown(painting).getPixel(17, 10));
        touchPhoto(painting, 12, 10);
        // The strip is painted, then the screen is left without saving.
        project = done(painting, R.string.global_not_save);
        painting = reopen(project, 1);
        assertTrue(shows(colour, shown(painting).getPixel(5, 10)));
        // After leaving without saving, the earlier wall paint is still there and the strip change
        // is gone.
        assertEquals(STRIP, shown(painting).getPixel(12, 10));
    }
}
