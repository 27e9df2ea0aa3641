/*
 * Draws a round loupe from a bitmap and a point in that bitmap's pixels. setup sets the zoom and
 * hands over to update. update stores the bitmap and a copy of the point, then requests a redraw.
 * onDraw clips to the largest circle that fits the view, maps the point to the centre at the given
 * zoom, and draws a white ring and cross over the result. The view owns the bitmap it holds and
 * recycles it when it is replaced.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Round loupe of the painting screen: shows a capture of the painting view, zoomed around the
 * touched point, with a cross on that point.
 */
public class MagnifierView extends View
{
    public Bitmap bitmap;
    /**
     * Copied element by element in update, so the caller can reuse its own array afterwards.
     */
    public final float[] point = new float[2];
    public float zoom = 2.0f;
    private final Matrix matrix = new Matrix();
    private final Path circle = new Path();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MagnifierView(Context context)
    {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp is used for both the ring and the cross.
        linePaint.setStrokeWidth(ColorScale.dpToPx(2.0f));
        linePaint.setColor(Color.WHITE);
    }

    public void setup(Bitmap bitmap, float[] point, float zoom)
    {
        // Zoom is set before update, so the redraw it triggers already uses the new factor.
        this.zoom = zoom;
        update(bitmap, point);
    }

    /**
     * Shows a new capture around a new point; the previous capture, owned by this view, is freed.
     */
    public void update(Bitmap bitmap, float[] point)
    {
        // Passing the same bitmap again does not recycle it. Any other bitmap passed earlier must
        // no longer be used by the caller once it is replaced.
        if (this.bitmap != null && this.bitmap != bitmap)
            this.bitmap.recycle();
        this.bitmap = bitmap;
        this.point[0] = point[0];
        this.point[1] = point[1];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawing is skipped while there is no capture, or if the bitmap was recycled elsewhere.
        if (bitmap == null || bitmap.isRecycled())
            return;
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // The loupe is the largest circle that fits, e.g. a 200x160 view gives radius 80 at (100,
        // 80).
        float radius = Math.min(centerX, centerY);
        circle.reset();
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.DKGRAY);
        // The touched point lands on the centre of the loupe.
        matrix.setTranslate(-point[0], -point[1]);
        matrix.postScale(zoom, zoom);
        // With point (100, 50), zoom 2 and centre (100, 100), bitmap pixel (110, 50) goes to (10,
        // 0), then (20, 0), then (120, 100): 10 pixels right of the point show 20 pixels right of
        // the centre.
        matrix.postTranslate(centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.restore();
        // The ring is drawn after restore, outside the clip, and its radius is reduced by half the
        // stroke width so the whole stroke stays within the view.
        canvas.drawCircle(centerX, centerY, radius - linePaint.getStrokeWidth() / 2, linePaint);
        // Each arm of the cross reaches a quarter of the radius either side of the centre.
        canvas.drawLine(centerX - radius / 4, centerY, centerX + radius / 4, centerY, linePaint);
        canvas.drawLine(centerX, centerY - radius / 4, centerX, centerY + radius / 4, linePaint);
    }
}
