/*
 * Shows the current photo's thumbnail under a zoom and pan matrix, overlays a user-drawn stroke,
 * and turns touches into image-space events for a listener. imageMatrix maps image coordinates to
 * the screen. Each stroke point is kept twice: in screen space for drawing, and in image space so
 * it can be re-projected whenever the matrix changes. onTouchEvent sends one-finger input to a
 * GestureDetector (taps, long press, scroll) and multi-finger input to a ScaleGestureDetector, and
 * the scaling, scrolling and canStartMove flags keep the two from acting at once. A listener must
 * be set before the first size change or touch, since callbacks are made without a null check.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Logger;
import unnamed.ColorScale;

public class PaintingView extends View
{
	private int              imageWidth;
	private int              imageHeight;
	/**
	 * When true, the next onDraw refits the image to the view before drawing it.
	 */
	private boolean          needsReset;
	/**
	 * False while a pinch is in progress, so onScroll does not report moves; restored when the
	 * scale ends or the last finger lifts.
	 */
	private boolean          canStartMove;
	/**
	 * True from the first accepted scroll until the final finger up; it also makes onDraw extend
	 * the stroke to the finger.
	 */
	private boolean          scrolling;
	/**
	 * Latched true as soon as a second pointer appears and cleared only on a final ACTION_UP, so
	 * one-finger events after a pinch are not sent to the gesture detector.
	 */
	private boolean          scaling;
	/**
	 * Set on each onDown and cleared after a scroll is reported, so the first reported scroll of a
	 * gesture goes to onMoveStart and later ones go to onMove.
	 */
	private boolean          moveStarted;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Zoom relative to the fitted image; starts at 1, is set to 4 or back to 1 by double tap, and
	 * is multiplied by pinch factors while kept inside (1, 16); it also scales the stroke width
	 * drawn in onDraw.
	 */
	public float scale = 1;
	/**
	 * Maps image pixel coordinates to view coordinates; transforms are applied with
	 * pre-operations, so translations and pivots are given in image space.
	 */
	public Matrix imageMatrix;
	/**
	 * Scratch matrix for screen-to-image mapping; it is reset and recomputed from imageMatrix on
	 * each use.
	 */
	private Matrix inverseMatrix;
	
	private Paint pointPaint;
	private Paint linePaint;
	private float strokeWidth;
	
	/**
	 * Screen position of the most recent touch event, used by onDraw for the stroke's trailing
	 * segment to the finger.
	 */
	public PointF lastTouchPoint = new PointF();
	
	// Points and path of stroke to be drawn on screen
	public List<PointF> strokePoints = new ArrayList<>();
	// Stroke points in image coordinates
	public List<PointF> originalStrokePoints = new ArrayList<>();
	private Path strokePath = new Path();
	private int strokeColor = Color.parseColor("#88a50505"); // transparent red
	
	private OnPaintingViewGestureListener listener;

	public PaintingView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public PaintingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The layout editor preview skips all setup, so detectors, paints and matrices stay null
		// there.
		if (!isInEditMode())
		{
			needsReset = false;
			scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
			gestureDetector = new GestureDetector(getContext(), new TapListener());
			canStartMove  = true;
			scrolling = false;
			scaling = false;
			
			// Image size is copied once here, and fitImageToView keeps using these values.
			imageWidth = ColorcatchApplication.getInstance().paintingProcessor.imageWidth;
			imageHeight= ColorcatchApplication.getInstance().paintingProcessor.imageHeight;
			
			imageMatrix = new Matrix();
			inverseMatrix = new Matrix();
			
			strokeWidth = ColorScale.dpToPx(2);

			pointPaint = new Paint();
			pointPaint.setColor(Color.parseColor("#aaa50505")); // transparent red
			pointPaint.setAntiAlias(true);
			pointPaint.setStrokeWidth(strokeWidth);
			pointPaint.setStyle(Paint.Style.FILL);
			
			linePaint = new Paint();
			linePaint.setColor(strokeColor);
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
		}
	}
	
	public void addPoint(float[] points)
	{
		// The screen point is stored first because invertPoints overwrites the array in place with
		// image coordinates, which are then stored as the re-projectable copy.
		strokePoints.add(new PointF(points[0], points[1]));
		invertPoints(points);
		originalStrokePoints.add(new PointF(points[0], points[1]));
	}
	
	public Matrix invertPoints(float[] points)
	{
		inverseMatrix.reset();
		imageMatrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(points);
		return inverseMatrix;
	}
	
	/**
	 * Translates image in the given direction
	 *
	 */
	public void translateImage(float x, float y)
	{
		// preTranslate applies the offset before the current scale, so it is in image units: at a
		// zoom of 2, translateImage(10, 0) moves the picture 20 screen pixels.
		imageMatrix.preTranslate(x, y);
		invalidate();
	}
	
	/**
	 * Repositions stroke points on screen according to new imageMatrix
	 */
	public void updateStrokePoints()
	{
		// With no image-space points the screen list is left as it is; otherwise it is rebuilt by
		// mapping each stored image point through imageMatrix.
		if (!originalStrokePoints.isEmpty())
		{
			strokePoints.clear();
			for (PointF point : originalStrokePoints)
			{
				float[] pointArray = {point.x, point.y};
				imageMatrix.mapPoints(pointArray);
				strokePoints.add(new PointF(pointArray[0], pointArray[1]));
			}
		}
		invalidate();
	}
	
	public void clearPoints()
	{
		strokePoints.clear();
		originalStrokePoints.clear();
	}

	/**
	 * Returns the number of image pixels in 1 screen pixel
	 */
	public float getImagePixelsPerScreenPixels()
	{
		// mapRadius gives the length of a unit vector after the matrix; for a fit that shrinks a
		// 1000-pixel-wide image to 500 pixels it returns 0.5.
		float imageRadius = imageMatrix.mapRadius(1);
		return imageRadius;
	}
	
	public void setLongPressEnable(boolean enabled)
	{
		gestureDetector.setIsLongpressEnabled(enabled);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Logger.log(false, Log.DEBUG, "PaintingView", "We enter the onDraw method of paintingView");
		final ColorcatchApplication application = ColorcatchApplication.getInstance();

		if (!isInEditMode())
		{
			if (application.currentPhoto != null && application.currentPhoto.thumbnail != null && !application.currentPhoto.thumbnail.isRecycled())
			{
				if (application.paintingProcessor.displayPixels != null)
				{
					// copyPixelsFromBuffer reads from the buffer's current position, so rewinding
					// makes every draw copy the whole processed image into the thumbnail.
					application.paintingProcessor.displayPixels.rewind();
					application.currentPhoto.thumbnail.copyPixelsFromBuffer(application.paintingProcessor.displayPixels);
					
					if (imageMatrix == null || needsReset)
					{
						fitImageToView();
					}
					
					Logger.log(false, Log.DEBUG, "PaintingView", "We draw result image on paintingView");
					canvas.drawBitmap(application.currentPhoto.thumbnail, imageMatrix, null);

					if (!strokePoints.isEmpty())
					{
						// The first point is marked with a solid red dot whose radius grows with
						// zoom, for example 2 dp times scale 4; pointPaint then switches to the
						// stroke colour for filling the path.
						pointPaint.setColor(Color.RED);
						float radius = strokeWidth * scale;
						PointF firstPoint = strokePoints.get(0);
						canvas.drawCircle(firstPoint.x, firstPoint.y, radius, pointPaint);
						pointPaint.setColor(strokeColor);
						linePaint.setStrokeWidth(radius);
						
						if (strokePoints.size() > 1)
						{
							strokePath.reset();
							strokePath.moveTo(firstPoint.x, firstPoint.y);
							for (int i = 0; i < strokePoints.size(); i++)
							{
								PointF nextPoint = strokePoints.get(i);
								strokePath.lineTo(nextPoint.x, nextPoint.y);
							}
							if (scrolling)
							{
								strokePath.lineTo(lastTouchPoint.x, lastTouchPoint.y);
							}
							// The path is drawn twice: once filled with pointPaint, which shades
							// the area it encloses, and once outlined with linePaint at the
							// zoom-scaled width.
							canvas.drawPath(strokePath, pointPaint);
							canvas.drawPath(strokePath, linePaint);
						}
						else
						{
							// If there is only one point, but the user is moving the finger, draw a line between points
							if (scrolling)
							{
								boolean nearAPoint = Math.abs(firstPoint.x - lastTouchPoint.x) < scale || Math.abs(firstPoint.y - lastTouchPoint.y) < scale;
								pointPaint.setColor((nearAPoint) ? Color.RED : strokeColor);
								canvas.drawLine(firstPoint.x, firstPoint.y, lastTouchPoint.x, lastTouchPoint.y, linePaint);
							}
						}
					}
				}
				else
				{
					Logger.log(Log.ERROR, "PaintingView", "resultIntBuffer is null in onDraw method of PaintingView");
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.log(false, Log.INFO, "PaintingView", String.format(Locale.US, "PaintingView new size = %dx%d -- old size was : %dx%d", w, h, oldw, oldh));
		// Each resize refits the image, which drops any zoom or pan, and reports the new matrix to
		// the listener.
		fitImageToView();
		invalidate();
		if (!isInEditMode())
		{
			listener.onMatrixChanged(imageMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Logger.log(false, Log.DEBUG, "PaintingView", "onTouchEvent - isScrolling is " + scrolling + " - isScaling is " + scaling);
		lastTouchPoint.x = event.getX();
		lastTouchPoint.y = event.getY();
		int action = event.getAction();
		int pointersCount = event.getPointerCount();
		Logger.log(false, Log.DEBUG, "PaintingView", "number of pointers = " + pointersCount);
		
		// Once scaling is latched, even single-pointer events go to the scale detector until the
		// final ACTION_UP.
		if (pointersCount == 1 && !scaling)
		{
			// If only one finger is used, the onTouchEvent method of the
			// gestureDetector is called to detect scroll
			gestureDetector.onTouchEvent(event);
		}
		else
		{
			// As long as two fingers were down, we are scaling
			scaling = true;
			
			// hack to get rid of the longpress detection
			long now = SystemClock.uptimeMillis();
			// The synthetic cancel makes the GestureDetector drop its pending tap and long-press
			// state when a second finger arrives.
			MotionEvent cancelEvent = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			gestureDetector.onTouchEvent(cancelEvent);
			// If more than one finger is used, we are calling the onTouchEvent
			// method of the scaleDetector to detect pinch to zoom
			scaleDetector.onTouchEvent(event);
		}

		// getAction is compared without masking, so only a primary-pointer ACTION_UP ends the
		// gesture; that clears the pinch latch and, after a scroll, re-enables moves and reports
		// onScrollEnd.
		if (action == MotionEvent.ACTION_UP && pointersCount < 2)
		{
			if (scaling)
			{
				scaling = false;
			}

			if (scrolling)
			{
				canStartMove = true;
				scrolling = false;
				listener.onScrollEnd();
			}
		}
		return true;
	}

	/**
	 * After manually changing padding / width of the view, this can be called
	 * externally to cause the image to be fitted to the new dimensions.
	 */
	public void fitImageToView()
	{
		needsReset = false;
		imageMatrix.reset();
		Logger.log(false, Log.DEBUG, "PaintingView", String.format(Locale.US, "Image size : %dx%d -- View size : %dx%d", imageWidth, imageHeight, getWidth(), getHeight()));
		// ScaleToFit.CENTER uses the smaller axis ratio and centres the result; for example, a
		// 1000x500 image in a 500x500 view is scaled by 0.5 to 500x250 and shifted down 125
		// pixels.
		imageMatrix.setRectToRect(new RectF(0, 0, (float) imageWidth, (float) imageHeight), new RectF(0, 0, (float) getWidth(), (float) getHeight()), Matrix.ScaleToFit.CENTER);
		// Stroke points are re-projected so they stay on the same image pixels after the refit.
		updateStrokePoints();
	}
	
	/**
	 * Set the first stroke point to the given position
	 */
	public void setStartPoint(float[] coords)
	{
		strokePoints.clear();
		originalStrokePoints.clear();
		addPoint(coords);
	}
	
	public void setOnPaintingViewGestureListener(OnPaintingViewGestureListener gestureListener)
	{
		this.listener = gestureListener;
	}
	
	private class TapListener extends GestureDetector.SimpleOnGestureListener
	{
		private final String tag = "TapListener";

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			Logger.log(false, Log.VERBOSE, tag, "onSingleTapUp");
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Logger.log(false, Log.DEBUG, tag, "onSingleTapConfirmed");
			if (imageMatrix != null)
			{
				scrolling = false;
				Logger.log(false, Log.DEBUG, tag, "SingleTap confirmed, can notify listener");
				float[] values = {e.getX(), e.getY()};
				inverseMatrix.reset();
				// If the matrix cannot be inverted, the listener receives the raw view
				// coordinates.
				if (imageMatrix.invert(inverseMatrix))
				{
					inverseMatrix.mapPoints(values);
				}
				listener.onSingleTap(values[0], values[1]);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			// A long press is reported only for a single finger that has neither scrolled nor
			// pinched; setLongPressEnable can turn detection off entirely.
			if (e.getPointerCount() == 1 && !scrolling && !scaling) {
				listener.onLongPress();
			}
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			Logger.log(false, Log.DEBUG, tag, "onDown");
			if (imageMatrix != null)
			{
				// When the first pointer touches the screen, set move started to true
				moveStarted = true;

				Logger.log(false, Log.DEBUG, tag, "OnDown - Longpress is " + ((gestureDetector.isLongpressEnabled()) ? "enabled" : "disabled") + " isScrolling is " + scrolling + " - isScaling is " + scaling);
			}
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			Logger.log(true, Log.DEBUG, tag, "onDoubleTap");
			if (imageMatrix != null)
			{
				scrolling = false;

				float[] values = {e.getX(), e.getY()};
				inverseMatrix.reset();
				if (imageMatrix.invert(inverseMatrix))
				{
					inverseMatrix.mapPoints(values);
				}
				
				// Double tap toggles between 4x zoom about the tapped point and the fitted view;
				// any pinch zoom other than exactly 1 counts as zoomed, so the next double tap
				// resets.
				if (scale == 1)
				{
					scale *= 4;
					// The pivot is in image coordinates, matching preScale, so the tapped pixel
					// stays under the finger.
					imageMatrix.preScale(scale, scale, values[0], values[1]);
					updateStrokePoints();
				}
				else
				{
					scale = 1;
					fitImageToView();
					updateStrokePoints();
				}
				
				invalidate();
				
				Logger.log(false, Log.DEBUG, tag, "Double tap x:" + values[0] + " y:" + values[1]);
				// The listener receives mapRadius(1) of the new matrix, not scale itself.
				listener.onImageScaleChanged(getImagePixelsPerScreenPixels());
			}
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Logger.log(false, Log.DEBUG, tag, "onScroll");
			if (imageMatrix != null)
			{
				Logger.log(false, Log.DEBUG, tag, String.format(Locale.US, "OnScroll : e1 [X = %.02f - Y = %.02f] --- e2 [X = %.02f - Y = %.02f] -- canStartMove = %s", e1.getX(), e1.getY(), e2.getX(), e2.getY(), canStartMove));

				if (canStartMove)
				{
					scrolling = true;
					// GestureDetector's distance is the previous position minus the current one,
					// so adding it to e2 recovers the previous point; for example, a move from 100
					// to 110 gives -10, and 110 - 10 = 100. values then holds previous x,y and
					// current x,y, all mapped to image space.
					float[] values = {e2.getX() + distanceX,
					                  e2.getY() + distanceY,
					                  e2.getX(),
					                  e2.getY()};
					invertPoints(values);

					if (moveStarted)
					{
						Logger.log(false, Log.DEBUG, tag, "Touch start move");
						listener.onMoveStart(values[0],values[1],values[2],values[3]);
					}
					else
					{
						Logger.log(false, Log.DEBUG, tag, "Touch move");
						listener.onMove(values[0],values[1],values[2],values[3]);
					}

					Logger.log(false, Log.DEBUG, tag, "End of action");
					// The action was used, so we should force moveStarted to false now
					moveStarted = false;
				}
			}
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private final String tag = "ScaleListener";
		
		private float lastFocusX;
		private float lastFocusY;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			Logger.log(false, Log.DEBUG, tag, "OnScale");
			
			// newScale is accepted only inside the open range (1, 16); at scale 15, a factor of
			// 1.1 gives 16.5, so that zoom step is dropped while panning still applies.
			float newScale = scale * detector.getScaleFactor();
			// The current and previous focus are both mapped with the same inverse, so their
			// difference is the focus movement in image units.
			float[] values = {detector.getFocusX(), detector.getFocusY(), lastFocusX, lastFocusY};
			inverseMatrix.reset();
			if (imageMatrix.invert(inverseMatrix))
			{
				inverseMatrix.mapPoints(values);
			}
			boolean updatePoints = false;
			// Panning happens only when the focus moved on both axes; a purely horizontal or
			// vertical focus move is not followed.
			if (lastFocusX != detector.getFocusX() && lastFocusY != detector.getFocusY())
			{
				// Translate the image according to the displacement of the focus
				imageMatrix.preTranslate(values[0] - values[2], values[1] - values[3]);
				updatePoints = true;
			}
			
			if (newScale > 1 && newScale < 16)
			{
				if (detector.getScaleFactor() != 1)
				{
					scale = newScale;
					imageMatrix.preScale(detector.getScaleFactor(), detector.getScaleFactor(), values[0], values[1]);
					updatePoints = true;
				}
			}
			if (updatePoints)
			{
				invalidate();
			}
			
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			// The listener is notified on every scale event, whether or not the matrix changed.
			listener.onMatrixChanged(imageMatrix);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Set last focus coordinates to current coordinates
			Logger.log(true, Log.DEBUG, tag, "OnScale begin");
			// Seeding the last focus with the current one keeps the first onScale from panning by
			// a stale offset.
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			// Stops onScroll from reporting moves until the pinch ends.
			canStartMove = false;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			canStartMove = true;

			// Reports the final mapRadius(1) once the pinch is over.
			listener.onImageScaleChanged(getImagePixelsPerScreenPixels());
		}
	}

	/**
	 * Callbacks from touch handling; onSingleTap, onMove and onMoveStart give coordinates mapped
	 * through the inverse matrix, with the move callbacks passing the previous point and then the
	 * current one, while onMatrixChanged passes the imageMatrix field itself.
	 */
	public interface OnPaintingViewGestureListener
	{
		void onMatrixChanged(Matrix value);

		void onImageScaleChanged(float value);

		void onSingleTap(float x, float y);

		void onLongPress();
		
		void onMove(float x1, float y1, float x2, float y2);

		void onMoveStart(float x1, float y1, float x2, float y2);

		void onScrollEnd();
	}
	
}
