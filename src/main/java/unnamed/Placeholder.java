/*
 * Turns a source bitmap into a shaped one: it fills a rounded rectangle or oval with the source
 * through a clamped BitmapShader. When the width is positive, it then strokes a border inside the
 * same bounds. PlaceholderBuilder supplies the four settings.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that shapes a color button image: rounded corners (or an oval) and a
 * border of the given width and color, all in pixels. Built by PlaceholderBuilder.
 */
public class Placeholder implements Transformation
{
    public final float cornerRadius;
    public final boolean oval;
    public final float borderWidth;
    public final int borderColor;

    public Placeholder(float cornerRadius, boolean oval, float borderWidth, int borderColor)
    {
        this.cornerRadius = cornerRadius;
        this.oval = oval;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source)
    {
        // The result has the source's size in ARGB_8888, so the area outside the shape stays
        // transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawShape(canvas, rect, paint);
        if (borderWidth > 0)
        {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so insetting by half the width keeps the whole
            // border inside the bitmap. E.g. a 100x100 image with width 4 strokes along 2..98 and
            // covers 0..100.
            rect.inset(borderWidth / 2, borderWidth / 2);
            drawShape(canvas, rect, borderPaint);
        }
        // The source is recycled because a new bitmap is returned, as Picasso's transformation
        // contract requires. The caller must not use the source afterwards.
        source.recycle();
        return result;
    }

    private void drawShape(Canvas canvas, RectF rect, Paint paint)
    {
        // When oval is set, cornerRadius has no effect.
        if (oval)
            canvas.drawOval(rect, paint);
        else
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public String key()
    {
        // The key includes all four settings, so Picasso caches a separate result for each
        // combination.
        return "placeholder(" + cornerRadius + "," + oval + "," + borderWidth + "," + borderColor + ")";
    }
}
