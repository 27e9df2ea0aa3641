/*
 * Takes its bounds from the rounded edges of rect once, in the constructor, and draws at the
 * canvas origin using only the bounds' size, so the bounds' left and top never shift the drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A texture bitmap tiled over a rounded rectangle the size of rect, whose bounds it takes; drawn
 * from (0, 0), so it can be rendered into a bitmap of its own size.
 */
public class ColorTextureDrawable extends Drawable {
    public final Paint paint;
    public final float cornerRadius;
    public final RectF drawRect = new RectF();

    public ColorTextureDrawable(Bitmap texture, RectF rect, float cornerRadius) {
        this.cornerRadius = cornerRadius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // REPEAT tiles the texture from the canvas origin in both directions.
        paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Each edge is rounded separately: rect (10.4, 20.6, 110.5, 70.2) gives bounds (10, 21,
        // 111, 70), so a 101 by 49 shape.
        setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    @Override
    public void draw(Canvas canvas) {
        drawRect.set(0, 0, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave transparent pixels and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
