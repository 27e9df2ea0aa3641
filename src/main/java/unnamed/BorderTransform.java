/*
 * Picasso transformation that draws the source onto a larger white canvas, offset by the border
 * width on every side.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that frames a picture with a white border of the given width in pixels.
 */
public class BorderTransform implements Transformation {
    private final int borderWidth;

    public BorderTransform(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Each dimension grows by twice the border; for example, a 100 x 80 source with a border
        // of 4 becomes 108 x 88.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 2 * borderWidth, source.getHeight() + 2 * borderWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, borderWidth, borderWidth, null);
        // Picasso expects the input to be recycled when a new bitmap is returned, so the source
        // must not be used after this.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The width is part of the key, so cached results for different borders stay apart.
        return "border(" + borderWidth + ")";
    }
}
