/*
 * Draws a hand preview from three full-view bitmaps stacked in order: the skin tone, then the nail
 * color layer tinted by a paint filter, then a gloss layer on top. Each bitmap is picked by
 * building a drawable resource name from a prefix plus the stored skin tone or nail length. The
 * view's size must be known first, because the bitmaps are decoded at that size and the fit matrix
 * is computed from the skin bitmap. The setters swap one layer and redraw only while the view is
 * shown.
 */
package com.renrito.colorcatch.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import unnamed.PrefsUtils;
import unnamed.BitmapUtils;

public class NailsImageView extends AppCompatImageView {

    public int skinTone;
    public String skinTonePrefix = "hand_background_tone_";

    public int nailsLength;
    public String nailColorPrefix = "hand_nail_color_length_";
    public String glossyPrefix = "hand_glossy_length_";

    public Paint basePaint = new Paint();

    public Paint nailColorPaint = new Paint();

    public Matrix matrix;
    public Bitmap skinToneBitmap;
    public Bitmap nailColorBitmap;
    public Bitmap glossBitmap;

    public int viewWidth;
    public int viewHeight;

    public NailsImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NailsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public final void initialize(Context context) {
        matrix = new Matrix();
        basePaint.setAntiAlias(true);
        nailColorPaint.setAntiAlias(true);

        // The starting nail length and skin tone come from saved preferences, default 0. They pick
        // which drawables onSizeChanged decodes first.
        nailsLength = PrefsUtils.getInt("last_nails_length", 0);
        skinTone = PrefsUtils.getInt("last_skin_tone", 0);
    }

    /**
     * All three layers share one matrix, so they stay aligned. The nail layer uses its own paint
     * so that only it gets the tint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(skinToneBitmap, matrix, basePaint);
        canvas.drawBitmap(nailColorBitmap, matrix, nailColorPaint);
        canvas.drawBitmap(glossBitmap, matrix, basePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Load the bitmap
        skinToneBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(skinTonePrefix, skinTone), w, h);
        // Nail color and gloss both use nailsLength as their suffix, so they always change
        // together.
        nailColorBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(nailColorPrefix, nailsLength), w, h);
        glossBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(glossyPrefix, nailsLength), w, h);
        // Calculate the scale and translation values to fit the bitmap to the view
        float viewWidth = w;
        float viewHeight = h;
        float bitmapWidth = skinToneBitmap.getWidth();
        float bitmapHeight = skinToneBitmap.getHeight();

        // Uniform fit: the smaller ratio keeps the whole bitmap visible, and the rest is split
        // evenly as margins. For a 200x100 view and a 100x100 bitmap, scale = min(2, 1) = 1, dx =
        // (200 - 100) / 2 = 50 and dy = 0.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float dx = (viewWidth - bitmapWidth * scale) / 2;
        float dy = (viewHeight - bitmapHeight * scale) / 2;

        matrix.reset();
        // The translate is posted and the scale is pre-concatenated, so points are scaled first
        // and then shifted by the centring offsets.
        matrix.postTranslate(dx, dy);
        matrix.preScale(scale, scale);
    }

    /**
     * Resolves a drawable by name at runtime. For example, prefix "hand_nail_color_length_" with
     * id 2 looks up "hand_nail_color_length_2", and getIdentifier gives 0 when no such resource
     * exists.
     */
    public final int getDrawableId(String prefix, int id) {
        return getResources().getIdentifier(prefix + id, "drawable", getContext().getPackageName());
    }

    public void setNailsColor(int color) {
        // MULTIPLY keeps the layer's shading and shifts its hue toward the chosen color. Only the
        // paint changes, so no bitmap is decoded here.
        nailColorPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        if (isShown()) {
            invalidate();
        }
    }

    public void setNailsSize(int size) {
        this.nailsLength = size;
        // Decoded at the size stored by onSizeChanged. The matrix is not recomputed, so the new
        // layers reuse the skin bitmap's fit.
        nailColorBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(nailColorPrefix, nailsLength), viewWidth, viewHeight);
        glossBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(glossyPrefix, nailsLength), viewWidth, viewHeight);
        if (isShown()) {
            invalidate();
        }
    }

    public void setSkinTone(int tone) {
        this.skinTone = tone;
            // Only the base layer is replaced, and the nail and gloss layers are kept.
            skinToneBitmap = BitmapUtils.decodeResourceScaled(getResources(), getDrawableId(skinTonePrefix, skinTone), viewWidth, viewHeight);
        if (isShown()) {
            invalidate();
        }
    }
}
