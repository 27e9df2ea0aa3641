package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PipetteMovingViewTest {

    static FrameLayout.LayoutParams at(int left, int top, int size) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /** Dragged over an image that is not at the screen's origin, the pipette points at the image's pixel under its tip. */
    @Test
    public void thePipettePointsAtTheImagePixelUnderItsTipUpToTheEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View image = new View(activity);
        PipetteMovingView pipette = new PipetteMovingView(activity);
        pipette.setTargetView(image);
        // the image is shown four times its 220 units, the pipette's tip 90 pixels above the finger
        frame.addView(image, at(10, 20, 880));
        frame.addView(pipette, at(40, 60, 130));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        int[] origin = new int[2];
        pipette.getLocationOnScreen(origin);
        int[] imageOrigin = new int[2];
        image.getLocationOnScreen(imageOrigin);

        drag(pipette, origin, imageOrigin[0] + 50 * 4, imageOrigin[1] + 90 + 30 * 4);
        assertArrayEquals(new float[] {50, 30}, pipette.getPositionInImage(), 0.01f);

        drag(pipette, origin, imageOrigin[0] + 218 * 4, imageOrigin[1] + 90 + 218 * 4);
        Bitmap crop = pipette.cropImageAtPosition(Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888));
        assertEquals(10, crop.getWidth());
        assertEquals(10, crop.getHeight());
    }

    /** A move from the pipette's place to a point on the screen, as the window hands it to the view. */
    static void drag(PipetteMovingView pipette, int[] origin, float screenX, float screenY) {
        long now = SystemClock.uptimeMillis();
        pipette.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, origin, origin[0] + 5, origin[1] + 5));
        pipette.dispatchTouchEvent(event(now, MotionEvent.ACTION_MOVE, origin, screenX, screenY));
    }

    static MotionEvent event(long now, int action, int[] origin, float screenX, float screenY) {
        MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
        event.offsetLocation(-origin[0], -origin[1]);
        return event;
    }
}
