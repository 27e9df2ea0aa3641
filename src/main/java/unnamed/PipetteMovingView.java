/*
 * Draws a draggable pipette icon over a target view, which is treated as an image 220 units wide.
 * Touch moves update startX and startY, which drive drawing. fixedX/fixedY and rawFixedX/rawFixedY
 * follow the finger on each axis only while the raw position lies more than touchSlop inside the
 * target's screen bounds, so the locked point stays over the target. getPositionInImage and
 * cropImageAtPosition convert that locked raw point into image coordinates. setTargetView must be
 * called before any touch or conversion, and isStatic turns off touch handling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.davies_colorgram.R;

public class PipetteMovingView extends View {

    public boolean isStatic;

    public float startX;

    public float startY;

    /**
     * -1 means no point has been locked yet, and onDraw then falls back to startX and startY.
     */
    public float fixedX = -1.0f; // initialize with negative value

    public float fixedY = -1.0f;

    public float lastTouchX;

    public float lastTouchY;
    public View targetView;

    /**
     * Screen coordinates of the locked point, kept separately because the image conversions work
     * in screen space.
     */
    public float rawFixedX = -1.f;
    public float rawFixedY = -1.f;
    /**
     * 5 dp in pixels: the margin a touch must keep inside the target's edges to count as over it.
     */
    public float touchSlop;
    public final Drawable pipetteDrawable;

    public PipetteMovingView(Context context) {
        this(context, null, 0);
    }

    public PipetteMovingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pipetteDrawable = new BitmapMarkerDrawable(R.drawable.ic_pipette_mov);
        touchSlop = ColorScale.dpToPx(5.0f);
    }

    /**
     * Moves y up by 9/13 of this view's height, subtracts the target's screen origin, then divides
     * by the pixels-per-unit scale. For example, a target 440 px wide gives r = 2, so a point 100
     * px right of the target's left edge maps to x = 50.
     */
    public float[] toImageCoordinates(float x, float y) {
        int[] targetLocation = new int[2];
        y = y - this.getHeight() * 9.f / 13.f;
        targetView.getLocationOnScreen(targetLocation);
        // The target view is mapped to an image 220 units wide
        float r = targetView.getWidth() / 220.f;
        return new float[]{(x - targetLocation[0]) / r, (y - targetLocation[1]) / r};
    }

    /**
     * Multiplies by the same scale and adds the target origin, without the 9/13 height shift that
     * toImageCoordinates applies. For example, x = 50 on a 440 px target gives 100 + l[0].
     */
    public float[] toScreenCoordinates(float x, float y) {
        int[] l = new int[2];
        targetView.getLocationOnScreen(l);
        final float f = (float) targetView.getWidth() / 220;
        float[] r = new float[]{x * f + l[0], y * f + l[1]};
        return r;
    }

    /**
     * Crops a 10x10 square centred on the locked point and clamps it inside the bitmap. On a 100
     * px wide bitmap, x = 3 gives 3 - 5 = -2, clamped to 0, and x = 98 gives 93, clamped to 90.
     * The bitmap must be at least 10 px on each side.
     */
    public Bitmap cropImageAtPosition(Bitmap bitmap) {
        float[] pos = this.toImageCoordinates(rawFixedX, rawFixedY);
        int w = 10;
        return Bitmap.createBitmap(bitmap, Math.max(0, Math.min(bitmap.getWidth() - w, (int)pos[0] - w / 2)),
                Math.max(0, Math.min(bitmap.getHeight() - w, (int)pos[1] - w / 2)), w, w);
    }

    public float[] getPositionInImage() {
        return this.toImageCoordinates(this.rawFixedX, rawFixedY);
    }

    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * True only when x is more than touchSlop from both horizontal edges; with a 10 px slop and a
     * target spanning 0 to 440, x must lie strictly between 10 and 430.
     */
    public final boolean isOverlapHorizontal(float x) {
        int l[] = new int[2];
        targetView.getLocationOnScreen(l);
        return ((float)l[0] + targetView.getWidth()) > x + this.touchSlop && (float)l[0] < x - this.touchSlop;
    }

    /**
     * The argument is a raw y; the same 9/13 height shift as in toImageCoordinates is applied
     * before it is tested against the target's top and bottom.
     */
    public final boolean isOverlapVertical(float x) {
        int l[] = new int[2];
        float y = x - this.getHeight() * 9.f / 13.f;
        targetView.getLocationOnScreen(l);
        return ((float)l[1] + targetView.getHeight()) > y + this.touchSlop && (float)l[1] < y - this.touchSlop;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float drawnX = fixedX == -1.f ? startX : fixedX;
        float drawnY = fixedY == -1.f ? startY : fixedY;
        // The drawable fills the whole view, so this places its bottom centre on the drawn point.
        // For example, with a 100x130 view and the point (200, 300), it is drawn from (150, 170).
        canvas.translate(drawnX - this.getWidth() / 2, drawnY - this.getHeight());
        pipetteDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Bounds match the view size, which the translation in onDraw relies on.
        pipetteDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so the pipette neither moves nor locks.
        if (isStatic) {
            return false;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            // Moves the drag start to the touch point; the fixed values stay the same, so a locked
            // pipette keeps being drawn at its locked point.
            case MotionEvent.ACTION_DOWN:

                // Save the starting position and current cursor position of the event
                startX = x;
                startY = y;
                lastTouchX = x;
                lastTouchY = y;
                invalidate(); // Redraw the view
                break;

            case MotionEvent.ACTION_MOVE:
                // Calculate the difference between current position and previous cursor position
                float deltaX = x - lastTouchX;
                float deltaY = y - lastTouchY;

                // Update the pipette position
                startX += deltaX;
                startY += deltaY;

                // Update lastTouchX and lastTouchY
                lastTouchX = x;
                lastTouchY = y;

                // Only follow the touch while the pipette stays over the target view
                if (this.isOverlapHorizontal(event.getRawX())) {
                    fixedX = x;
                    rawFixedX = event.getRawX();
                }
                if (this.isOverlapVertical(event.getRawY())) {
                    fixedY = y;
                    rawFixedY = event.getRawY();
                }

                invalidate();
                break;
        }
        // Consuming the event keeps MOVE events coming for this gesture; ACTION_UP and other
        // actions change nothing.
        return true;
    }
}
