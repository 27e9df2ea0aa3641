/*
 * Decodes one image resource into a bitmap when the drawable is built, and on each draw scales
 * that bitmap to fit, centred, inside the current bounds. It then overlays a red square outline,
 * 10dp wide with a 2dp stroke, centred across the width and placed 4/13 of the way down the
 * height. Alpha and colour filters are ignored, and the opacity reported is the platform's
 * translucent value (-2).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.renrito.colorcatch.ColorcatchApplication;

public class BitmapMarkerDrawable extends Drawable {
    public final Bitmap bitmap;
    public final RectF  bitmapBounds;
    public final RectF markerRect;
    public final Matrix matrix;
    public final Paint strokePaint = new Paint();

    public final float cursorSize = ColorScale.dpToPx(10);
    public final float cursorHalfSize = cursorSize/2;
    public final float strokeWidth = ColorScale.dpToPx(2);

    public BitmapMarkerDrawable(int resId) {
        this.bitmap       = BitmapFactory.decodeResource(ColorcatchApplication.getAppContext().getResources(), resId);
        // Source rectangle in bitmap pixels; each draw maps it onto the drawable bounds.
        this.bitmapBounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.markerRect = new RectF();
        this.matrix = new Matrix();
    }

    /**
     * Has no effect, because the bitmap is drawn with a null paint.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        return -2;
    }

    public void draw(Canvas canvas) {
        if (getBounds() != null) {
            if (getBounds().width() > 0 && getBounds().height() > 0) {

                this.matrix.reset();
                // CENTER keeps the aspect ratio, so a 200x100 bitmap in 100x100 bounds is scaled
                // to 100x50 and moved 25px down.
                this.matrix.setRectToRect(this.bitmapBounds, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(this.bitmap, this.matrix, null);

                // square marker outline
                strokePaint.setColor(Color.RED);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);

                // The marker position comes from the bounds' width and height only, not from their
                // left or top offset, and not from where the scaled bitmap ends up. For example,
                // bounds 260 tall put the square's centre at y = 80.
                markerRect.left = getBounds().width() / 2.0F - cursorHalfSize;
                markerRect.top  = getBounds().height() * 4.0F / 13.0F  - cursorHalfSize;
                // Right and bottom are derived from cursorSize, so the square stays 10dp on each
                // side at any bounds size.
                markerRect.right  = markerRect.left + cursorSize;
                markerRect.bottom  = markerRect.top + cursorSize;
                canvas.drawRect(markerRect, strokePaint);
            }
        }
    }

    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

}
