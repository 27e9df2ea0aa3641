/*
 * Paints the bitmap through a BitmapShader into a rounded rectangle, so the shape cuts the corners
 * without clipping. The shader's matrix is recomputed on every draw to stretch the whole bitmap
 * onto the current bounds. An optional gradient is then painted over the same shape. Alpha and the
 * color filter apply to the bitmap paint only.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the bounds with rounded corners; a glossy one gets a light reflection
 * fading over its upper half.
 */
public class RoundedCornerDrawable extends Drawable {
    private final Bitmap bitmap;
    private final float cornerRadius;
    private final boolean glossy;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint glossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius, boolean glossy) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.glossy = glossy;
        if (bitmap != null) {
            // Without a bitmap no shader is set, and draw returns early.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn for a missing or recycled bitmap or for empty bounds.
        if (bitmap == null || bitmap.isRecycled() || getBounds().isEmpty()) {
            return;
        }
        rect.set(getBounds());
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so the bitmap's aspect ratio is not kept.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (glossy) {
            // Runs from 0x66-alpha white at the top to transparent at the vertical centre; CLAMP
            // leaves the lower half clear.
            glossPaint.setShader(new LinearGradient(0, rect.top, 0, rect.centerY(), 0x66FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, glossPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size when there is no bitmap.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
