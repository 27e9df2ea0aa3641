/*
 * Shows a color picker that works in one of two modes, fixed by a layout attribute before init
 * runs. In HSL mode it draws one of eleven pre-rendered hue/lightness fields, chosen by the
 * current saturation band, and maps a touch's x to hue and y to lightness. It then draws a
 * crosshair and a bar filled with the picked color. In photo mode it draws the application's
 * current bitmap through a scaling matrix and maps touches back through the inverse matrix to
 * bitmap pixels, whose color is read directly. Both modes report picks to the listener as Lab
 * color points, and all mappings depend on the view size stored by onSizeChanged.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.ColorSampleRenderer;
import unnamed.ColorScale;
import unnamed.Hsl;
import unnamed.Logger;
import unnamed.RgbColor;

public class ColorPickerView extends View {

    /**
     * Filled from the layout attribute in readAttributes, which the constructor runs before init,
     * so init already sees the final value when deciding whether to load the loupe bitmaps.
     */
    public boolean isPhotoPicker = false;
    /**
     * Set true whenever updateMatrix rebuilds the matrix and cleared after the next successful
     * photo draw, so onPhotoDisplayed fires once per rebuild.
     */
    public boolean pendingNotify = true;
    public OnColorPickerListener listener;
    public Paint paint;
    public Rect srcRect;
    public Rect dstRect;
    public BitmapFactory.Options options;
    /**
     * Slot i holds the decoded hsl_space i drawable, loaded lazily by onDraw; every slot starts
     * null because a bounds-only decode returns no bitmap.
     */
    public ArrayList<Bitmap> cachedBitmaps;
    /**
     * Expected in 0 to 1; onDraw picks a field bitmap in bands of 0.1 around this value.
     */
    public double saturation;
    /**
     * In view pixels; a negative x means nothing is picked yet, which hides the marker and makes
     * getPickedColor return null in HSL mode.
     */
    public Point pickerPosition;
    /**
     * Photo-mode pick position in bitmap pixels, used by getPickedColor to read the pixel.
     */
    public Point imagePickerPosition;
    // this is the width and height of the view (not the bitmap)
    public int w, h;
    /**
     * Set by onSizeChanged so that onDraw rebuilds dstRect for the new size.
     */
    public boolean sizeDirty;
    public boolean debugLogging = false;

    /**
     * distance between crosshair cross and hole
     */
    public float crossGap;
    /**
     * length of each part of the crosshair cross
     */
    public float crossHairLength;
    /**
     * height kept free at the bottom, below the color field
     */
    public float bottomInset;
    /**
     * stroke width of the crosshair cross
     */
    public float strokeWidth;
    /**
     * the height of the currently selected color output area
     */
    public float barHeight;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        init();
    }

    /**
     * Drops the listener and recycles the cached field bitmaps and both loupe bitmaps; the list
     * slots still reference the recycled bitmaps, so onDraw's null checks will not reload them.
     */
    public void clear() {
        Logger.log(Log.VERBOSE, "ColorPickerView", "We clear color Photo picker view context");

        if (listener != null) {
            listener = null;
        }

        BitmapUtils.recycleBitmapList(cachedBitmaps);
        BitmapUtils.recycleBitmaps(loopBitmap, rotatedLoopBitmap);

    }

    /**
     * Decodes bounds first so srcRect can take the field size, then switches to full decoding for
     * the lazy loads in onDraw; srcRect assumes all eleven field drawables share hsl_space0's
     * size.
     */
    public final void init() {
        sizeDirty = false;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        options.inScaled = false;
        cachedBitmaps = new ArrayList<Bitmap>(11);
        // only the bounds are decoded here, the bitmaps themselves are loaded lazily in onDraw
        Bitmap decoded = decodeHslSpace(R.drawable.hsl_space0, options);
        for (int x = 0; x < 11; x++) {
            cachedBitmaps.add(decoded);
        }
        // Must be switched off here, otherwise each lazy decode in onDraw would again return null
        // and leave nothing to draw.
        options.inJustDecodeBounds = false;
        options.inScaled = false;

        saturation = 0.5;
        srcRect = new Rect(0, 0, options.outWidth, options.outHeight);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Far off-screen marker meaning "no pick yet"; onDraw tests x >= 0 before drawing anything
        // for the picker.
        pickerPosition = new Point(-1000, -1000);
        imagePickerPosition = new Point(-1000, -1000);

        if (isPhotoPicker) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                loopBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_loop_photopicker_tab);
            } else {
                loopBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_loop_photopicker);
            }
            Matrix rotateMatrix = new Matrix();
            // Rotation is about the loupe's center; the rotated copy is used when the pick lies
            // below the top quarter of the photo.
            rotateMatrix.setRotate(90.0f, loopBitmap.getWidth() / 2, loopBitmap.getHeight() / 2);

            rotatedLoopBitmap = Bitmap.createBitmap(loopBitmap, 0, 0, loopBitmap.getHeight(), loopBitmap.getWidth(), rotateMatrix, true);
        }

        crossGap = ColorScale.dpToPx(1);
        strokeWidth = ColorScale.dpToPx(2);
        crossHairLength = ColorScale.dpToPx(8);
        barHeight = ColorScale.dpToPx(20);
        // The 20dp color bar plus a 2dp gap, so the field ends just above the bar.
        bottomInset = ColorScale.dpToPx(21 + 1);


    }

    /**
     * Attribute index 0 of R.styleable.ColorPickerView is the photo-picker flag. The field's default
     * of false is kept when the attribute is absent.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyle, 0);
        isPhotoPicker = attributes.getBoolean(0, isPhotoPicker);
    }


    /**
     * Returns null while options.inJustDecodeBounds is true, only filling outWidth and outHeight.
     */
    public final Bitmap decodeHslSpace(int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    public double getSaturation() {
        return saturation;
    }

    /**
     * Only changes which field bitmap onDraw shows; the crosshair keeps its place, so the picked
     * color now uses the new saturation.
     */
    public void setSaturation(double saturation) {
        this.saturation = saturation;
        invalidate();
    }

    /**
     * Inverse of getPickedColor: with w = 362, hue 180 gives x = 360 * 180 / 360 = 180; lightness
     * 1 gives y = 0 (top) and lightness 0 gives y = h - 2 - bottomInset. In photo mode the
     * position is left alone and only a redraw is requested.
     */
    public void setSwatchColor(SwatchColor color) {

        if (!isPhotoPicker) {
            Hsl hsl = color.getColorMapping();
            pickerPosition.x = (int) ((double) (w - 2) * hsl.hue / 360.0f);
            pickerPosition.y = (int) ((double) (h - 2 - bottomInset) * (-hsl.lightness + 1.0d));
            saturation = hsl.saturation;
        }
        invalidate();
    }

    /**
     * HSL mode rebuilds hue and lightness from the crosshair position, e.g. x = 180 with w = 362
     * gives hue 180 and y = 0 gives lightness 1, then converts HSL to RGB to Lab. Photo mode reads
     * the current bitmap's pixel at imagePickerPosition instead. HSL mode returns null before any
     * pick.
     */
    public ColorPoint getPickedColor() {
        if (pickerPosition.x >= 0 && !isPhotoPicker) {

            Hsl hsl = new Hsl();
            hsl.hue = (pickerPosition.x * 360.0 / (double) (w - 2));
            hsl.lightness = -(((double) pickerPosition.y / (double) (h - 2 - bottomInset)) - 1);
            hsl.saturation = saturation;

            RgbColor rgbColor = ColorConverter.hslToRgb(hsl);

            return ColorConverter.rgbToLab(rgbColor);
        } else if (isPhotoPicker) {

            Bitmap bm = ColorcatchApplication.getInstance().currentBitmap;
            int px = bm.getPixel(imagePickerPosition.x, imagePickerPosition.y);
            return ColorConverter.rgbToLab(new RgbColor(px));
        }

        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isPhotoPicker) {
            // The field fills the whole width and stops bottomInset above the bottom edge, leaving
            // room for the color bar.
            if ((dstRect == null) || (sizeDirty)) {
                dstRect = new Rect(0, 0, w, h - (int) bottomInset);
                sizeDirty = false;
            }

            // Bands of 0.1 width, higher saturation mapping to lower slot indices: the default 0.5
            // fails every test down to > 0.45, so slot 5 (hsl_space5) is drawn.
            if (saturation > 0.95d) {
                if (cachedBitmaps.get(0) == null) {
                    cachedBitmaps.set(0, decodeHslSpace(R.drawable.hsl_space0, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(0), srcRect, dstRect, paint);
            } else if (saturation > 0.85d) {
                if (cachedBitmaps.get(1) == null) {
                    cachedBitmaps.set(1, decodeHslSpace(R.drawable.hsl_space1, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(1), srcRect, dstRect, paint);
            } else if (saturation > 0.75d) {
                if (cachedBitmaps.get(2) == null) {
                    cachedBitmaps.set(2, decodeHslSpace(R.drawable.hsl_space2, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(2), srcRect, dstRect, paint);
            } else if (saturation > 0.65d) {
                if (cachedBitmaps.get(3) == null) {
                    cachedBitmaps.set(3, decodeHslSpace(R.drawable.hsl_space3, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(3), srcRect, dstRect, paint);
            } else if (saturation > 0.55d) {
                if (cachedBitmaps.get(4) == null) {
                    cachedBitmaps.set(4, decodeHslSpace(R.drawable.hsl_space4, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(4), srcRect, dstRect, paint);
            } else if (saturation > 0.45d) {
                if (cachedBitmaps.get(5) == null) {
                    cachedBitmaps.set(5, decodeHslSpace(R.drawable.hsl_space5, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(5), srcRect, dstRect, paint);
            } else if (saturation > 0.35d) {
                if (cachedBitmaps.get(6) == null) {
                    cachedBitmaps.set(6, decodeHslSpace(R.drawable.hsl_space6, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(6), srcRect, dstRect, paint);
            } else if (saturation > 0.25d) {
                if (cachedBitmaps.get(7) == null) {
                    cachedBitmaps.set(7, decodeHslSpace(R.drawable.hsl_space7, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(7), srcRect, dstRect, paint);
            } else if (saturation > 0.15d) {
                if (cachedBitmaps.get(8) == null) {
                    cachedBitmaps.set(8, decodeHslSpace(R.drawable.hsl_space8, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(8), srcRect, dstRect, paint);
            } else if (saturation > 0.05d) {
                if (cachedBitmaps.get(9) == null) {
                    cachedBitmaps.set(9, decodeHslSpace(R.drawable.hsl_space9, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(9), srcRect, dstRect, paint);
            } else {
                if (cachedBitmaps.get(10) == null) {
                    cachedBitmaps.set(10, decodeHslSpace(R.drawable.hsl_space10, options));
                }
                canvas.drawBitmap(cachedBitmaps.get(10), srcRect, dstRect, paint);
            }

        } else if (isPhotoPicker) {

            // Built here if onSizeChanged ran while no bitmap was set yet.
            if (matrix == null) {
                updateMatrix();
            }


            // A recycled photo is skipped entirely, so the listener is not told the photo was
            // displayed.
            if (!ColorcatchApplication.getInstance().currentBitmap.isRecycled()) {
                canvas.drawBitmap(ColorcatchApplication.getInstance().currentBitmap, matrix, paint);

                if (listener != null) {
                    if (pendingNotify) {
                        listener.onPhotoDisplayed();
                        pendingNotify = false;
                    }
                }
            }

        }

        // The picked Lab color is converted back to RGB for the paint, so both modes draw the
        // marker in the exact color reported to the listener.
        if (pickerPosition.x >= 0) {
            RgbColor pickerColor = ColorConverter.labToRgb(getPickedColor());
            paint.setColor(pickerColor.toArgb());

            if (!isPhotoPicker) {
                // The bar spans the full width in the bottom barHeight strip; the crosshair then
                // uses a gray chosen to contrast with the picked color.
                canvas.drawRect(0, h - barHeight, w, h, paint);
                paint.setColor(ColorSampleRenderer.getGrayContrastColor(pickerColor));
                paint.setStrokeWidth(strokeWidth);
                // Four arms, each running from crossGap to crossHairLength away from the pick
                // point, so the point itself stays visible.
                canvas.drawLine(pickerPosition.x - crossHairLength, pickerPosition.y, pickerPosition.x - crossGap, pickerPosition.y, paint);
                canvas.drawLine(pickerPosition.x + crossGap, pickerPosition.y, pickerPosition.x + crossHairLength, pickerPosition.y, paint);
                canvas.drawLine(pickerPosition.x, pickerPosition.y - crossHairLength, pickerPosition.x, pickerPosition.y - crossGap, paint);
                canvas.drawLine(pickerPosition.x, pickerPosition.y + crossGap, pickerPosition.x, pickerPosition.y + crossHairLength, paint);
            } else {
                if (isPhotoPicker) {

                    if (debugLogging) {
                        Logger.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at viewPickerPostion : " + pickerPosition.x + "x" + pickerPosition.y);
                        Logger.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at imagePickerPosition : " + imagePickerPosition.x + "x" + imagePickerPosition.y);
                    }

                    if (loopBitmap != null) {

                        int loopBitmapWidth = loopBitmap.getWidth();
                        int loopBitmapHeight = loopBitmap.getHeight();

                        // A pick in the top quarter of the photo draws the loupe below-left of the
                        // point, otherwise the rotated loupe is drawn above-left. A circle in the
                        // picked color goes underneath, offset 0.6 loupe widths diagonally with
                        // radius width / 3 + 1; for a 60px loupe that is a 36px offset and a 21px
                        // radius.
                        if (imagePickerPosition.y < ColorcatchApplication.getInstance().currentBitmap.getHeight() / 4) {
                            canvas.drawCircle((float) pickerPosition.x - (0.6f * loopBitmapWidth) + 1, (float) pickerPosition.y + (0.6f * loopBitmapWidth) + 1, (loopBitmapWidth / 3) + 1, paint);
                            canvas.drawBitmap(loopBitmap, pickerPosition.x - loopBitmapWidth, pickerPosition.y, paint);
                        } else {
                            canvas.drawCircle((float) pickerPosition.x - ((0.6f * loopBitmapWidth)) + 1, (float) pickerPosition.y - (0.6f * loopBitmapWidth) + 1, ((loopBitmapWidth / 3) + 1), paint);
                            canvas.drawBitmap(rotatedLoopBitmap, pickerPosition.x - loopBitmapWidth, pickerPosition.y - loopBitmapHeight, paint);
                        }
                    } else {
                        if (debugLogging) {
                            Logger.log(Log.ERROR, "ColorPickerView", "Can't draw the loopBimtap - it is null");

                        }
                    }

                }
            }
        } else {
            if (debugLogging) {
                Logger.log(Log.DEBUG, "ColorPickerView", "viewPicker position x is less than 0 - picker is not visible");

            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // onSizeChanged passes plain pixel sizes, which MeasureSpec.getSize returns unchanged.
        this.w = MeasureSpec.getSize(w);
        this.h = MeasureSpec.getSize(h);
        // A new size moves the photo on screen, so the old marker is hidden (x = -1) and the
        // matrix is rebuilt; this needs a current bitmap.
        if (isPhotoPicker) {
            if (ColorcatchApplication.getInstance().currentBitmap != null) {
                pickerPosition.x = -1;
                pickerPosition.y = -1;
                updateMatrix();
            }
        }
        sizeDirty = true;
        if (debugLogging) {
            Logger.log(Log.VERBOSE, "ColorPickerView", "ColorPickerView onSizeChanged dimensions = " + this.w + "x" + this.h);
        }
    }

    public Matrix matrix;
    public Bitmap loopBitmap;
    public Bitmap rotatedLoopBitmap;

    /**
     * Fits the whole photo into the view inset 40dp left and right and 10dp top and bottom,
     * keeping aspect ratio and centering it. For a 1000x500 photo and a 400x400 target the scale
     * is 0.4, giving 400x200 shifted down by 100. Needs a current bitmap and the stored w and h.
     */
    public void updateMatrix() {
        matrix = new Matrix();
        matrix.reset();

        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();

        if (debugLogging) {
            Logger.log(Log.VERBOSE, "ColorPickerView", String.format("Image Width:%f Height:%f  View Width:%f Height:%f", (float) colorcatchApplication.currentBitmap.getWidth(), (float) colorcatchApplication.currentBitmap.getHeight(), (float) this.w, (float) this.h));
        }

        RectF src = new RectF(0, 0, colorcatchApplication.currentBitmap.getWidth(), colorcatchApplication.currentBitmap.getHeight());

        RectF dst = new RectF(ColorScale.dpToPx(40), ColorScale.dpToPx(10), this.w - ColorScale.dpToPx(40), this.h - ColorScale.dpToPx(10));
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        pendingNotify = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (debugLogging) {
            Logger.log(Log.VERBOSE, "ColorPickerView", "Touch event occured - isPhotoPicker is " + isPhotoPicker);
        }

        int pointerCount = event.getPointerCount();
        int action = event.getAction();

        // Multi-touch events are consumed but otherwise ignored.
        if (pointerCount < 2) {

            if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP)) {
                if (isPhotoPicker && (matrix != null)) {
                    // The sampled point is shifted 20dp left and 40dp up from the finger, and the
                    // marker uses the same shifted view point.
                    int offsetLeft = ColorScale.dpToPx(20);
                    int offsetTop = ColorScale.dpToPx(40);
                    float[] point = {
                            event.getX() - offsetLeft,
                            event.getY() - offsetTop};

                    // map the view position back into bitmap coordinates
                    Matrix inverse = new Matrix();
                    if (matrix.invert(inverse))
                        inverse.mapPoints(point);

                    // Touches that map outside the photo leave both positions and the listener
                    // untouched.
                    if ((point[0] >= 0) && (point[1] >= 0) && (point[0] < ColorcatchApplication.getInstance().currentBitmap.getWidth()) && (point[1] < ColorcatchApplication.getInstance().currentBitmap.getHeight())) {

                        pickerPosition.x = (int) event.getX() - offsetLeft;
                        if ((pickerPosition.x < 0) && (pickerPosition.x > -1)) {
                            pickerPosition.x = 0;
                        }
                        pickerPosition.y = (int) event.getY() - offsetTop;
                        if ((pickerPosition.y < 0) && (pickerPosition.y > -1)) {
                            pickerPosition.y = 0;
                        }

                        // Truncated to whole pixels so getPixel can use them directly.
                        imagePickerPosition.x = (int) point[0];
                        imagePickerPosition.y = (int) point[1];

                        if (listener != null) {
                            listener.onColorPicked(getPickedColor());
                        }

                        if (debugLogging) {
                            Logger.log(Log.VERBOSE, "ColorPickerView", "onTouch event : Draw pointer at viewPickerPostion : " + pickerPosition.x + "x" + pickerPosition.y);
                            Logger.log(Log.VERBOSE, "ColorPickerView", "onTouch event : Draw pointer at imagePickerPosition : " + imagePickerPosition.x + "x" + imagePickerPosition.y);
                        }
                    }
                } else {
                    // Runs in HSL mode, and also in photo mode while no matrix exists. It clamps x
                    // to [crossGap, w - crossGap] and y to [crossGap, h - crossGap - bottomInset];
                    // with crossGap = 2px and w = 362, x stays in [2, 360].
                    pickerPosition.x = Math.min(Math.max((int) event.getX(), (int) crossGap), (int) (w - crossGap));
                    pickerPosition.y = Math.min(Math.max((int) event.getY(), (int) crossGap), (int) (h - crossGap - bottomInset));
                    if (listener != null) {
                        listener.onColorPicked(getPickedColor());
                    }
                }
                // Redraw for every down, move or up action, even when a photo touch was rejected.
                invalidate();
            }
        }
        return true;
    }

    public void setOnColorPickerListener(final OnColorPickerListener listener) {
        this.listener = listener;
    }

    /**
     * onPhotoDisplayed comes once after the first photo draw following each matrix rebuild;
     * onColorPicked receives the Lab color for every accepted down, move or up.
     */
    public interface OnColorPickerListener {

        public abstract void onPhotoDisplayed();

        public abstract void onColorPicked(ColorPoint colorPoint);
    }
}
