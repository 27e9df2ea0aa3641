/*
 * Implements a horizontal drag control that draws one of eight wheel frames and keeps an integer
 * value, so one drag both spins the pictured wheel and steps the value. The value is clamped to
 * [minValue, maxValue] only when a drag changes it. It is reported to the optional listener on
 * touch down, on each change and on touch up.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.davies_colorgram.R;

import java.util.ArrayList;

public class WheelSliderView extends View
{
	private ArrayList<Bitmap> wheelBitmaps;
	private Paint paint;
	private Rect bitmapRect;
	private Rect viewRect;
	/**
	 * Index into wheelBitmaps, kept within 0..7 by the move handling.
	 */
	private int wheelIndex;
	/**
	 * Anchor of the current drag; it moves only when the value step fires, so frame changes keep
	 * being measured from the same anchor until then.
	 */
	private Point lastTouchPoint;
	/**
	 * Width of one frame bitmap, used to scale the drag threshold to the view width.
	 */
	private int frameWidth;
	private int minValue;
	private int maxValue;
	/**
	 * Starts at 0 until applyDefaultValue or setDefaultValue runs.
	 */
	private int value;
	private int defaultValue;
	private int dragThreshold;
	private OnChangeValueListener listener;
	
	public WheelSliderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public WheelSliderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadWheelBitmaps();
	}
	
	private void loadWheelBitmaps()
	{
		wheelBitmaps = new ArrayList<Bitmap>(8);
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_1));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_2));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_3));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_4));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_5));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_6));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_7));
		wheelBitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.slider_wheel_8));
		wheelIndex = 0;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		bitmapRect = new Rect(0, 0, wheelBitmaps.get(0).getWidth(), wheelBitmaps.get(0).getHeight());
		// The view is not laid out yet, so this rect is empty; onSizeChanged replaces it with the
		// real size.
		viewRect = new Rect(0, 0, this.getWidth(), this.getHeight());
		frameWidth = wheelBitmaps.get(0).getWidth();
		lastTouchPoint = new Point();

		defaultValue = 50;
		minValue = 1;
		maxValue = 100;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Stretches the current frame over the whole view.
		canvas.drawBitmap(wheelBitmaps.get(wheelIndex), bitmapRect, viewRect, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewRect = new Rect(0, 0, this.getWidth(), this.getHeight());
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int numPointers = event.getPointerCount();
		// Multi-touch events are consumed but otherwise ignored.
		if (numPointers < 2)
		{
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					lastTouchPoint.x = (int) event.getX();
					lastTouchPoint.y = (int) event.getY();
					// Integer division: a 600-pixel view with 200-pixel frames gives a threshold
					// of 6, and a view narrower than one frame gives 0.
					dragThreshold = 2 * (getWidth() / frameWidth); // The drag must be large enough to change spin frame
					if (listener != null)
					{
						listener.onTouchDown(value);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Point touchPoint = new Point((int) event.getX(), (int) event.getY());
					// The frame step is half the horizontal drag in pixels, truncated toward zero;
					// for example, frame 3 with a 10-pixel right drag steps 5 to frame 0.
					int dragDistance = (int) ((touchPoint.x - lastTouchPoint.x) / 2);
					if (touchPoint.x - lastTouchPoint.x > dragThreshold)
					{
						int next = wheelIndex + dragDistance;
						next = next % 8;
						// When the step is a multiple of 8 the frame would not change, so it moves
						// back one instead, stopping at frame 0.
						if (wheelIndex == next)
						{
							wheelIndex = (wheelIndex - 1) % 8;
							wheelIndex = Math.max(wheelIndex, 0);
						}
						else
						{
							wheelIndex = next;
						}
						invalidate();
					}
					else if (touchPoint.x - lastTouchPoint.x < - dragThreshold)
					{
						int next = wheelIndex + dragDistance;
						// Negative indices wrap into 0..7; for example, frame 1 with a 10-pixel
						// left drag gives 1 - 5 = -4, which becomes 4.
						if (next > -1)
						{
							wheelIndex = next;
						}
						else
						{
							next = -next;
							next %= 8;
							next = 8 - next;
							next %= 8;
							wheelIndex = next;
						}
						invalidate();
					}
					
					// Handle dragging slider as well
					if (touchPoint.x - lastTouchPoint.x > dragThreshold + 1)
					{
						int difference = (int) ((touchPoint.x - lastTouchPoint.x) / 5);
						int newValue = Math.min((value) + difference, maxValue);
						if (value != newValue)
						{
							value = newValue;
							if (listener != null)
							{
								listener.onValueChanged(value);
							}
						}

						lastTouchPoint = touchPoint;
					}
					else if (touchPoint.x - lastTouchPoint.x < - dragThreshold - 1)
					{
						int difference = (int) ((touchPoint.x - lastTouchPoint.x) / 5);
						int newValue = Math.max((value) + difference, minValue);
						if (value != newValue)
						{
							value = newValue;
							if (listener != null)
							{
								listener.onValueChanged(value);
							}
						}

						lastTouchPoint = touchPoint;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (listener != null)
					{
						listener.onTouchUp(value);
					}
					break;
				default:
					break;
			}
		}
		return true;
	}
	
	public interface OnChangeValueListener
	{
		void onValueChanged(int value);
		void onTouchDown(int value);
		void onTouchUp(int value);
	}

	public void applyDefaultValue()
	{
		// Sets the value without notifying the listener or redrawing.
		this.value = defaultValue;
	}
	
	public void setMaxValue(int maxValue)
	{
		// Does not re-clamp the current value.
		this.maxValue = maxValue;
	}
	
	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
	}

	public void setDefaultValue(int defaultValue)
	{
		this.defaultValue = defaultValue;
		applyDefaultValue();
	}
	
	public void setOnChangeValueListener(OnChangeValueListener listener)
	{
		this.listener = listener;
	}
	
}
