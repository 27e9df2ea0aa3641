/*
 * Draws a harmony's swatch colors as a strip with a caption underneath, and reports touches to a
 * listener. setHarmonyView supplies the Harmony and requests a redraw. onDraw first clears to the
 * background color and stops there if the harmony or its color list is null or empty. Otherwise
 * ColorSampleRenderer draws the strip above a text band. Each ACTION_UP passes the current
 * harmony, possibly null, to the listener if one is set.
 */
package com.renrito.colorcatch.gui.tollens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.List;

import unnamed.ColorSampleRenderer;
import unnamed.Logger;
import unnamed.ColorScale;

public class TollensHarmonyView extends View {

    /**
     * A callback to be invoked when a harmonyview is selected by touch.
     */
    public interface HarmonySelectListener {
        /**
         * Called when the harmony view is selected by touch.
         * @param object the selected object
         */
        public void onHarmonySelected(Harmony object);
    }

    /**
     * This rectangle is reused on each draw and reset to the area above the caption.
     */
    public RectF bounds;
    public int backgroundColor;
    public Harmony harmony;
    public Paint paint;
    public float textOffset;
    public int padding;
    public HarmonySelectListener listener;

    /**
     * The three-argument constructor already calls initDefaults, so this second call replaces the
     * paint and bounds it created with fresh ones.
     */
    public TollensHarmonyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        initDefaults();
    }

    public TollensHarmonyView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
        applyStyleAttributes(context, attrs, defStyle);
    }

    public final void initDefaults() {
        bounds = new RectF();
        backgroundColor = ColorScale.getColor(R.color.colorBackground);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ColorScale.getColor(R.color.colorOnSurface));
        paint.setTextSize(ColorScale.dpToPx(9.0f));

        // With a null argument, getFontMetrics returns the font's recommended line spacing in
        // pixels, which serves as the caption band's height.
        textOffset = paint.getFontMetrics(null);
        padding = ColorScale.dpToPx(3.0f);
    }

    public final void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.TollensHarmonyView, defStyle, 0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        if (harmony == null) {
            Logger.log(Log.ERROR, "HarmonyView", "Tollens harmony is null");
            return;
        }

        List<SwatchColor> swatchColors = harmony.getSwatchColors();
        if (swatchColors == null) {
            Logger.log(Log.ERROR, "HarmonyView", "Tollens HarmonyColors are null");
            return;
        }

        int numSamples = swatchColors.size();
        if (numSamples > 0) {
            // The strip leaves 1.5 line heights free at the bottom, and the caption baseline sits
            // one line below the strip. For a 100 px view with a line spacing of 14, the strip
            // ends at 79, the baseline is at 93 and 7 px remain below it.
            float drawHeight = getHeight() - textOffset * 1.5f;
            bounds.set(0, 0, getWidth(), drawHeight);
            ColorSampleRenderer.drawSwatchStrip(canvas, swatchColors,
                    bounds, 0, 0, harmony.getType());
            // The caption is a fixed string resource, not a name taken from the harmony.
            String harmonyName = getResources().getString(R.string.harmony_select_customer_harmony);
            canvas.drawText(harmonyName, padding, drawHeight +
                    textOffset, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A redraw is needed because the strip bounds come from the current width and height.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_UP notifies the listener. Returning true for every event keeps the view
        // receiving the gesture; returning false on ACTION_DOWN would mean ACTION_UP never
        // arrives.
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onHarmonySelected(harmony);
                }
        }
        return true;
    }

    public void setHarmonyView(Harmony tollensHarmony) {
        this.harmony = tollensHarmony;
        bounds = new RectF();
        // onDraw paints the same color over the whole canvas anyway, so this view background only
        // shows before the first draw.
        setBackgroundColor(backgroundColor);
        invalidate();
    }
}
