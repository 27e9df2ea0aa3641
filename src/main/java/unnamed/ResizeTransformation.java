/*
 * Scales a bitmap down in proportion so its longer side equals maxSize; it is left as is when it
 * already fits or maxSize is not positive.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a picture down until its longer side fits maxSize.
 */
public class ResizeTransformation implements Transformation {
    private final int maxSize;

    public ResizeTransformation(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (maxSize <= 0 || longer <= maxSize) {
            return source;
        }
        // For 4000×3000 with maxSize 1000, scale 0.25 gives 1000×750; each side is at least 1 px,
        // so 3000×2 gives 1000×1.
        float scale = maxSize / (float) longer;
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        // The source is recycled only when a new bitmap replaced it.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key includes maxSize, so each size is cached separately.
        return "resize(" + maxSize + ")";
    }
}
