/*
 * Draws one harmony as a strip of swatches with its caption underneath and reports taps to a
 * listener. setHarmony must run before drawing, since onDraw reads swatches; it sets both the
 * click position and the caption index. setListener then overwrites only the click position, so
 * the caption index and the reported position can differ. A finger lifting off a view that has
 * swatches passes that position and the first swatch to the listener.
 */
package com.renrito.colorcatch.gui.harmony;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.Arrays;
import java.util.List;

import unnamed.ColorSampleRenderer;
import unnamed.ColorScale;

public class HarmonyView extends View {
	
	public RectF bounds;
	public List<SwatchColor> swatches;
	
	public SwatchClickListener listener;
	public int position;
	public int captionPosition;
	
	public float lineHeight;
	public float textGap;
	public int backgroundColor;
	public Paint textPaint;
	
	/**
	 * Text is 9dp, 10dp on tablets, and 8dp below 240dpi; runs from the constructor and again on
	 * every setHarmony, so colors and sizes are reread each time.
	 */
	public final void initPaints() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		bounds = new RectF();
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ColorScale.getColor(R.color.colorOnSurface));
		
		float textSize = ColorScale.dpToPx(9);
		if (getResources().getBoolean(R.bool.is_tablet)) {
			textSize = ColorScale.dpToPx(10);
		} else if (metrics.densityDpi < 240) { // below hdpi
			textSize = ColorScale.dpToPx(8);
		}
				
		textPaint.setTextSize(textSize);
		// getFontMetrics(null) returns the recommended line spacing in pixels.
		lineHeight = textPaint.getFontMetrics(null);
		
		backgroundColor = ColorScale.getColor(R.color.colorSurface);
		textGap = ColorScale.dpToPx(1);
	}
	
	public final void recycleAttributes(Context context, AttributeSet attr, 	int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.HarmonyView, defStyle, 0);
	    a.recycle();
	}
	
	public HarmonyView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
  
	public HarmonyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initPaints();				
		recycleAttributes(context, attrs, defStyle);
	}

	public void setHarmony(List<SwatchColor> swatches, int position) {
		this.swatches = swatches;
		this.position = position;
		// captionPosition stays the harmonies_array index even after setListener changes position.
		this.captionPosition = position;
		
		initPaints();
				
		setBackgroundColor(backgroundColor);
		
		invalidate();
	}
	
	public void setListener(SwatchClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onDraw(Canvas canvas) {
				
		// Draw background		
		canvas.drawColor(backgroundColor);

		// With no swatches only the background is painted.
		if (swatches.size() > 0) {
							
			// Draw harmony colors
			float harmonyBottom = getHeight() - lineHeight * 1.5f;
			bounds.set(0, 0, getWidth(), harmonyBottom);			
			ColorSampleRenderer.drawSwatchStrip(canvas, swatches, bounds, 0, 0, 0);
					
			// Draw harmony name (font size set approximately during construction)
			List<String> headers = Arrays.asList(getResources().getStringArray(R.array.harmonies_array_text));
			// captionPosition indexes harmonies_array_text, which runs parallel to harmonies_array.
			String selectedHeader = headers.get(captionPosition);
			if (selectedHeader != null) {
				float textWidth = textPaint.measureText(selectedHeader);
				// Wider text is squeezed horizontally, e.g. 150px text in a 120px strip with a 1px
				// gap scales by 120/151, about 0.79.
				if (textWidth > bounds.width()) {
					textPaint.setTextScaleX(bounds.width() / (textWidth + textGap));
				}				
				canvas.drawText(selectedHeader, 0, harmonyBottom + lineHeight, textPaint);
				// Reset so the squeeze does not carry over to the next draw through the shared
				// paint.
				textPaint.setTextScaleX(1);
			}
		}
	}
	
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {			
		super.onSizeChanged(w, h, oldw, oldh);

		// Redraw with the new size
        invalidate();
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Only the lift of the finger counts as a click; returning true for every event keeps the
		// view receiving the gesture up to that point.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (listener != null && swatches.size() > 0)
				listener.onSwatchClick(position, swatches.get(0));
		}
		
		return true;
	}
	
	/**
	 * Receives the grid position given to setListener and the first swatch of the tapped harmony.
	 */
	public interface SwatchClickListener {
		public void onSwatchClick(int position, SwatchColor swatch);
	}
	
}
