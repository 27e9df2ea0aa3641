/*
 * Drives a PaintingProcessor on tiny photos and checks, pixel by pixel, which colour slot each
 * mask pixel ends up in. session puts a photo, a white mask and five slot colours on the
 * application object and rebuilds the mask. fill and stroke set the application's
 * selectedMaskPosition before each action, since the slot is read from there, and at reads the
 * mask at a pixel centre. The application singleton is the only shared state, and session
 * overwrites the parts the processor uses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules of the painting: the magic fill, the brush and the eraser, undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class PaintingProcessorTest {

    /** A painting session, as the painting screen starts one, on a photo drawn as rows of
     *  letters: a a light wall, b a slightly darker one, c a dark door. Five colours in the slots. */
    static PaintingProcessor session(String... rows) {
        AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // Each letter picks a grey by its offset from 'a': a is 200, b 170, c 20 on every
                // channel; any other letter runs past the array and throws.
                bitmap.setPixel(x, y, new int[]{0xFFC8C8C8, 0xFFAAAAAA, 0xFF141414}[rows[y].charAt(x) - 'a']);
            }
        }
        Photo photo = new Photo();
        photo.bitmap = bitmap;
        photo.maskBitmap = BitmapUtils.createWhiteBitmap(bitmap.getWidth(), bitmap.getHeight());
        photo.annotations = new ArrayList<>();
        ColorSample slots = new ColorSample();
        // Slots 1 to 5 take the default swatch's colours 1 to 5; slot 0 gets none.
        for (int i = 1; i <= 5; i++) {
            slots.setColorAt(Color.fromSwatchColor(app.getDefaultSwatch().getColors().get(i)), i);
        }
        photo.setMaskColorSample(slots);
        app.currentPhoto = photo;
        app.selectedMaskPosition = 1;
        // A fresh processor per session, so no undo history carries over between tests.
        app.paintingProcessor = new PaintingProcessor();
        app.paintingProcessor.rebuildMask(false);
        return app.paintingProcessor;
    }

    /** The slot painted at a pixel, 255 where nothing is. */
    static int at(PaintingProcessor painting, int x, int y) {
        // Samples at x + 0.5, y + 0.5, inside pixel (x, y) rather than on its corner.
        return painting.getMaskColorAt(new float[]{x + 0.5f, y + 0.5f});
    }

    static void fill(PaintingProcessor painting, int slot, int x, int y) {
        ColorcatchApplication.getInstance().selectedMaskPosition = slot;
        // PixelPoint takes a row-major index: pixel (0, 2) in a 7-wide image is 2 * 7 + 0 = 14.
        // beginSelect must return true for the fill to count.
        assertTrue(painting.beginSelect(new PixelPoint(y * painting.imageWidth + x)));
    }

    static void stroke(PaintingProcessor painting, int slot, int x0, int y0, int x1, int y1, int size) {
        ColorcatchApplication.getInstance().selectedMaskPosition = slot;
        painting.drawStroke(new Point(x0, y0), new Point(x1, y1), size);
    }

    @Test
    public void theFillTakesTheConnectedSimilarPixelsUpToTheLevel() {
        PaintingProcessor painting = session(
                "aaabbca",
                "aaabbca",
                "aaabbca",
                "aaabbca");
        // Pre-paints (1, 1) in slot 2 so the fill has to go around it.
        stroke(painting, 2, 1, 1, 1, 1, 1);
        // The fill starts on the light wall and spreads over columns 0 to 2 of every row.
        fill(painting, 1, 0, 2);
        assertEquals(1, at(painting, 0, 0));
        assertEquals(1, at(painting, 2, 3));
        assertEquals(2, at(painting, 1, 1)); // another colour's pixel stays its own
        assertEquals(255, at(painting, 3, 0));
        assertEquals(255, at(painting, 5, 0));
        assertEquals(255, at(painting, 6, 1)); // the same wall beyond the door, on the row above, is not reached

        // At level 75 the fill reaches the slightly darker b columns but not the dark door; going
        // back to 55 drops them, so the level reshapes the last fill rather than adding a new one.
        painting.setLevel(75);
        assertEquals(1, at(painting, 4, 2));
        assertEquals(255, at(painting, 5, 2));
        painting.setLevel(55);
        assertEquals(255, at(painting, 4, 2));
        assertEquals(1, at(painting, 2, 2));

        painting.subtractMode = true;
        // In subtract mode a fill started on an unpainted pixel, index 5 or (5, 0) on the door,
        // returns false and changes nothing.
        assertFalse(painting.beginSelect(new PixelPoint(5)));
        assertEquals(255, at(painting, 5, 0));
    }

    @Test
    public void theBrushPaintsADiscAlongItsLineOverFreePixelsOnly() {
        PaintingProcessor painting = session(
                "aaaaaaaaa",
                "aaaaaaaaa",
                "aaaaaaaaa",
                "aaaaaaaaa",
                "aaaaaaaaa");
        // A size-3 brush from (2, 2) to (6, 2) reaches one pixel either side of the line, (4, 1)
        // and (1, 2), but not two, (4, 0), (0, 2) and (8, 2).
        stroke(painting, 1, 2, 2, 6, 2, 3);
        assertEquals(1, at(painting, 4, 1));
        assertEquals(1, at(painting, 1, 2));
        assertEquals(255, at(painting, 4, 0));
        assertEquals(255, at(painting, 0, 2));
        assertEquals(255, at(painting, 8, 2));
        int actions = painting.actionCounter;
        stroke(painting, 1, 6, 2, 6, 4, 3); // goes on from where the last one ended: one action
        assertEquals(actions, painting.actionCounter);
        assertEquals(1, at(painting, 6, 4));

        // A stroke in another slot counts as a new action: actions + 1.
        stroke(painting, 2, 4, 0, 4, 4, 1);
        assertEquals(actions + 1, painting.actionCounter);
        assertEquals(2, at(painting, 4, 0));
        assertEquals(1, at(painting, 4, 2)); // paint never covers another action's pixels

        painting.subtractMode = true;
        // A size-1 eraser along row 2 clears only that row, so (6, 3), painted by the continued
        // stroke, keeps slot 1.
        stroke(painting, 1, 0, 2, 8, 2, 1);
        assertEquals(255, at(painting, 4, 2));
        assertEquals(255, at(painting, 6, 2));
        assertEquals(1, at(painting, 6, 3));
    }

    @Test
    public void undoHidesTheLastActionRedoBringsItBackAndANewActionDropsIt() {
        PaintingProcessor painting = session(
                "aaaaacccc",
                "aaaaacccc",
                "aaaaacccc");
        fill(painting, 1, 0, 0);
        stroke(painting, 2, 6, 1, 8, 1, 1);
        // Undo hides the slot-2 stroke while the slot-1 fill under it stays.
        painting.undo();
        assertEquals(255, at(painting, 7, 1));
        assertEquals(1, at(painting, 2, 1));
        assertTrue(painting.canRedo());
        painting.redo();
        assertEquals(2, at(painting, 7, 1));

        // the eraser's pixels come back on undo and go again on redo
        painting.subtractMode = true;
        stroke(painting, 1, 0, 1, 4, 1, 1);
        assertEquals(255, at(painting, 2, 1));
        painting.undo();
        assertEquals(1, at(painting, 2, 1));
        painting.redo();
        assertEquals(255, at(painting, 2, 1));
        painting.subtractMode = false;

        // so do the pixels of a colour reset
        painting.selectColorGroup(2);
        // The reset clears the slot-2 pixel at (7, 1) as one action that undo restores.
        assertEquals(255, at(painting, 7, 1));
        painting.undo();
        assertEquals(2, at(painting, 7, 1));

        // This undo takes back the eraser stroke; the new stroke after it drops that stroke from
        // redo, so (2, 1) stays in slot 1.
        painting.undo();
        stroke(painting, 3, 6, 2, 8, 2, 1);
        assertFalse(painting.canRedo());
        assertEquals(1, at(painting, 2, 1));
        assertEquals(3, at(painting, 7, 2));

        // past 15 actions the oldest merge, and undo still takes the last one
        for (int i = 0; i < 16; i++) {
            // Sixteen dots alternating between (5, 0) and (5, 2), so no stroke continues the last
            // one and each is its own action.
            stroke(painting, 4, 5, i % 2 * 2, 5, i % 2 * 2, 1);
        }
        stroke(painting, 5, 7, 0, 7, 0, 1);
        assertEquals(5, at(painting, 7, 0));
        // Only the slot-5 dot goes; the slot-4 dots and the slot-3 stroke, older than the merge
        // point or not, stay.
        painting.undo();
        assertEquals(255, at(painting, 7, 0));
        assertEquals(4, at(painting, 5, 0));
        assertEquals(3, at(painting, 7, 2));

        // undone work is left out of the saved mask
        painting.rebuildMask(false);
        // (5, 2) and (0, 0) show that live actions survive the rebuild while the undone dot does
        // not.
        assertEquals(255, at(painting, 7, 0));
        assertEquals(4, at(painting, 5, 2));
        assertEquals(1, at(painting, 0, 0));
    }
}
