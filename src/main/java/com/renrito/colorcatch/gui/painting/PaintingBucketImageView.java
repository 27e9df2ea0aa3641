/*
 * Draws a paint-bucket image that can be filled with a flat colour or with a texture bitmap, plus
 * a highlight overlay. XML attributes give the bucket and highlight drawables and a default
 * highlight colour. onSizeChanged decodes those drawables and sets up a square drawing area.
 * applyTexture either loads a texture in the background or sets a colour filter, then calls
 * invalidate. onDraw clips the texture to the bucket's shape in an offscreen layer and draws the
 * highlight on top. onDraw relies on onSizeChanged having set the bitmaps and rectangles.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renrito.davies_colorgram.R;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.StringChecks;

/**
 * An Android view used to display a painting bucket image.
 *
 */
public class PaintingBucketImageView extends AppCompatImageView {

    /**
     * The bucket and highlight bitmaps are decoded in onSizeChanged. textureBitmap is replaced
     * later by applyTexture's load callbacks, or set to null for a flat colour.
     */
    public Bitmap bucketBitmap;
    public Bitmap textureBitmap;
    public Bitmap highlightBitmap;

    public Paint bucketPaint, highlightPaint;

    /**
     * The source rectangles cover whole bitmaps. drawRect is the shared destination square in the
     * view's top-left corner.
     */
    public Rect bucketSrcRect;
    public Rect highlightRect;
    public Rect textureRect;
    public Rect drawRect;

    /**
     * Resource ids read from XML attributes; 0 means the attribute was not given.
     */
    public int bucketResId;
    public int highlightResId;
    public int defaultColor;
    public Resources resources;

    public PaintingBucketImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintingBucketImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes must run first, because initPaints builds the highlight filter from
        // defaultColor.
        this.readAttributes(context, attrs, defStyleAttr);
        this.initPaints(context);
    }

    public final void initPaints(Context context) {
        this.resources = context.getResources();

        this.bucketPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The highlight takes defaultColor wherever the highlight bitmap has pixels, using
        // SRC_ATOP, and keeps its own alpha.
        this.highlightPaint.setColorFilter(new PorterDuffColorFilter(this.defaultColor, PorterDuff.Mode.SRC_ATOP));

        this.textureBitmap = null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.PaintingBucketImageView, defStyleAttr, 0);
        // Reads styleable index 1 as the highlight resource, 2 as the bucket resource and 0 as the
        // default colour. A missing entry falls back to 0.
        this.highlightResId = values.getResourceId(1, 0);        
        this.bucketResId = values.getResourceId(2, 0);
        this.defaultColor = values.getColor(0, 0);
        values.recycle();
    }

    /**
     * With a non-empty URL, the texture is loaded in the background and the view redraws once it
     * arrives. A color of -1 uses the texture as is, and any other value tints it with that
     * colour. An empty URL drops the texture and colours the bucket through its paint instead.
     */
    public void applyTexture(String textureUrl, final int color) {
        if(StringChecks.isNotEmpty(textureUrl)) {
            Logger.log(Log.INFO, "PaintingBucketImageView", "Treating textureUrl "+textureUrl);
            if(color==-1){
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log(Log.DEBUG, "PaintingBucketImageView", "bitmap succesfully load invalidate");
                        textureBitmap = bitmap;
                        textureRect = new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                        invalidate();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapFailed(final Exception e, Drawable errorDrawable) {
                    }
                };
                Logger.log(Log.DEBUG, "PaintingBucketImageView", "Try to get swatchColor texture bitmap");
                // Texture paths under "imports/textures/" come from the app's internal files, and
                // any other path is loaded from assets.
                if(textureUrl.startsWith("imports/textures/")) {
                    BitmapUtils.loadInternalFileInto(textureUrl,target);
                }else {
                    BitmapUtils.loadAssetInto(textureUrl,target);

                }
            } else {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log(Log.DEBUG, "PaintingBucketImageView", "Color texture bitmap succesfully load invalidate");
                        // Tinting happens once, at load time, so onDraw draws the stored bitmap
                        // without a filter.
                        textureBitmap = BitmapUtils.tintBitmap(bitmap,color);
                        textureRect = new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                        invalidate();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapFailed(final Exception e, Drawable errorDrawable) {
                    }
                };
                Logger.log(Log.DEBUG, "PaintingBucketImageView", "Try to get color texture bitmap");
                if(textureUrl.startsWith("imports/textures/")) {
                    BitmapUtils.loadInternalFileInto(textureUrl,target);
                }else {
                    BitmapUtils.loadAssetInto(textureUrl,target);

                }
            }

        }else{

            // Clearing the texture makes onDraw use the bucket's colour filter instead of the
            // DST_IN clipping.
            textureBitmap = null;
            // If the package name contains that text, the colour is multiplied with the bucket's
            // pixels and keeps its shading. Otherwise SRC_ATOP paints the colour flat over the
            // bucket's opaque area.
            if (getContext().getPackageName().contains("amefird")){
                bucketPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                invalidate();
            }else{
                bucketPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                invalidate();
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The offscreen layer limits the blend modes below to the texture and bucket. Before API
        // 26 the older saveLayer overload with a save flag is used.
        int saveCount = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                canvas.saveLayer(drawRect.left,drawRect.top,drawRect.right,drawRect.bottom, null, Canvas.ALL_SAVE_FLAG) :
                canvas.saveLayer(drawRect.left,drawRect.top,drawRect.right,drawRect.bottom, null);

        // The texture is drawn first. The bucket is then drawn with DST_IN, which keeps texture
        // pixels only where the bucket is opaque, so the texture takes the bucket's outline.
        if(textureBitmap!=null){
            canvas.drawBitmap(textureBitmap, textureRect, drawRect, null);
            bucketPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        canvas.drawBitmap(bucketBitmap, bucketSrcRect, drawRect, bucketPaint);
        // Resets the mode so that a later frame without a texture draws the bucket normally with
        // its colour filter.
        bucketPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // Drawn after the layer is restored, so the highlight sits on top and is not clipped by
        // the bucket.
        canvas.drawBitmap(highlightBitmap, highlightRect, drawRect, highlightPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawables are decoded again at each size change, and the source rectangles are
        // rebuilt from their full dimensions.
        this.bucketBitmap = BitmapFactory.decodeResource(this.resources, this.bucketResId);
        this.highlightBitmap = BitmapFactory.decodeResource(this.resources, this.highlightResId);

        // The drawing area is a square fitted to the shorter side. For example, a 300x200 view
        // gives min 200 and a drawRect of 0,0,200,200.
        int min = w > h ? h : w;
        
        this.highlightRect = new Rect(0, 0, this.highlightBitmap.getWidth(), this.highlightBitmap.getHeight());
        this.bucketSrcRect = new Rect(0, 0, this.bucketBitmap.getWidth(), this.bucketBitmap.getHeight());
        this.drawRect = new Rect(0, 0, min, min);

        this.invalidate();
    }
};
