/*
 * Static helpers that decode, resize, orient, tint, compose and recycle Android bitmaps, and hand
 * file and asset loads to Picasso. File, content and asset images go through decodeSampledBitmap's
 * two passes (bounds first, then a power-of-two sampled decode), and getBitmapFromFile adds EXIF
 * orientation through rotateBitmap and flipBitmap. Two static values are shared: BYTE_ORDER,
 * probed once when the class loads and used by the channel readers and packPixel, and
 * maxBitmapSize, computed lazily by getMaxBitmapSize. downscaleBitmap, fitWithin and
 * applyExifOrientation can return their input itself, so check identity before recycling, and
 * recycleBitmap only frees mutable bitmaps such as those decoded with createDecodeOptions.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.davies_colorgram.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BitmapUtils {

    /**
     * Cache for getMaxBitmapSize: -1 means not yet computed, and any other value is returned as it
     * is. Because the field is public, setting it back to -1 forces a recompute on the next call.
     */
    public static int maxBitmapSize = -1;

    /**
     * Decodes the resource twice, first only its bounds and then its pixels with
     * calculateInSampleSize's power-of-two factor, so the sampled size stays at or above the
     * requested width and height unless the resource is already smaller.
     */
    public static Bitmap decodeResourceScaled(Resources resources, int resId, int reqWidth,
                                              int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and the
        // null it returns is ignored.
        BitmapFactory.decodeResource(resources, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        Logger.log(Log.DEBUG, "BitmapUtils", "Computed sample size is " + options.inSampleSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Caps the longest side at 240 while keeping the aspect ratio. Smaller images are not
     * enlarged.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap)
    {
        if (bitmap.getHeight() > 240 || bitmap.getWidth() > 240)
        {
            float minDim = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());

            // Portrait images keep height 240, and landscape and square images keep width 240.
            // Example: 480x320 becomes 240x160, since 320/480*240 = 160, and 300x300 takes the
            // else branch and becomes 240x240.
            if (bitmap.getHeight() > bitmap.getWidth())
                return Bitmap.createScaledBitmap(bitmap, (int) (minDim / maxDim * 240), 240, true);
            else
                return Bitmap.createScaledBitmap(bitmap, 240, (int) (minDim / maxDim * 240), true);
        }

        // This is the same instance as the argument, so a caller that recycles both input and
        // output must compare them first.
        return bitmap;
    }

    /**
     * Returns an opaque ARGB_8888 copy in which each pixel is blended with the tint by its own
     * alpha, and bmp is left untouched. Each channel becomes (c*a + t*(255-a))/255: alpha 255
     * keeps the pixel, alpha 0 gives the tint, and channel 200 at alpha 128 over a tint channel of
     * 0 gives 200*128/255 = 100. The int-per-pixel buffers assume 4 bytes per pixel, as ARGB_8888
     * has.
     */
    public static Bitmap tintBitmap(Bitmap bmp, int color) {

        Bitmap bitmapResult = bmp.copy(Bitmap.Config.ARGB_8888, true);

        final int pixelsCount = bmp.getWidth() * bmp.getHeight();
        IntBuffer buffer = IntBuffer.allocate(pixelsCount);
        IntBuffer buffer_result = IntBuffer.allocate(pixelsCount);

        bmp.copyPixelsToBuffer(buffer);
        for (int i = 0; i < pixelsCount; i++) {
            int pixel = buffer.get(i);
            int alpha = getAlpha(pixel);
            int blue = getBlue(pixel);
            int green = getGreen(pixel);
            int red = getRed(pixel);
            blue = (int) ((float) (blue * alpha + Color.red(color) * (255 - alpha)) / 255.0);
            green = (int) ((float) (green * alpha + Color.green(color) * (255 - alpha)) / 255.0);
            red = (int) ((float) (red * alpha + Color.blue(color) * (255 - alpha)) / 255.0);
            // Color.rgb sets alpha to 255, so premultiplyPixel leaves the channel values as they
            // are and only reorders them through packPixel into the buffer layout. For example,
            // premultiplyChannel(255, 255) gives (65153 + 254) >> 8 = 255.
            int newPixelValue = Color.rgb(blue, green, red);
            newPixelValue = premultiplyPixel(newPixelValue);
            buffer_result.put(i, newPixelValue);
        }
        buffer_result.rewind();
        bitmapResult.copyPixelsFromBuffer(buffer_result);
        return bitmapResult;
    }

    /**
     * Alpha is the top byte both in ARGB ints and in little-endian RGBA ints, so no BYTE_ORDER
     * check is needed. The mask drops the sign bits that >> copies in.
     */
    public static int getAlpha(int color) {
        return (color >> 24) & 0xFF;
    }

    /**
     * Under either layout BYTE_ORDER describes, this shift reaches the blue byte: bits 16 to 23 of
     * the little-endian RGBA int, or bits 0 to 7 of an ARGB int. tintBitmap stores the result in
     * its variable red, blends it with Color.blue of the tint, and passes it to Color.rgb as blue.
     */
    public static int getRed(int color) {
        return (color >> (BYTE_ORDER ? 16 : 0)) & 0xFF;
    }

    /**
     * Under either layout this shift reaches the red byte: bits 0 to 7 of the little-endian RGBA
     * int, or bits 16 to 23 of an ARGB int. tintBitmap blends it with Color.red of the tint and
     * passes it to Color.rgb as red.
     */
    public static int getBlue(int color) {
        return (color >> (BYTE_ORDER ? 0 : 16)) & 0xFF;
    }

    /**
     * Green sits in bits 8 to 15 in both layouts.
     */
    public static int getGreen(int color) {
        return (color >> 8) & 0xFF;
    }

    /**
     * Scales each colour channel by alpha, then packs the channels in the order of a bitmap's
     * pixel buffer (packPixel): on a device, red in the low byte and blue at bits 16 to 23.
     */
    public static int premultiplyPixel(int pixel) {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        int transparency = Color.alpha(pixel);
        red = premultiplyChannel(red, transparency);
        green = premultiplyChannel(green, transparency);
        blue = premultiplyChannel(blue, transparency);
        return packPixel(red, green, blue, transparency);
    }

    /**
     * Computes value*transparency/255 rounded to nearest using shifts only. Adding 128 and then
     * temp>>8 before the last >>8 stands in for dividing by 255. Example: 200 and 128 give temp
     * 25728, 25728>>8 = 100, and (25728+100)>>8 = 100, which matches 200*128/255 = 100.39. Inputs
     * in 0..255 give 0..255.
     */
    public static int premultiplyChannel(int value, int transparency) {
        int temp = value * transparency + 128;
        return (temp + (temp >> 8)) >> 8;
    }

    /**
     * With BYTE_ORDER true the channels are packed R, G, B, A from the low byte up to match the
     * pixel buffer. Otherwise Color.argb builds an ordinary ARGB int. Arguments are not masked, so
     * each must already be in 0..255.
     */
    public static int packPixel(int red, int green, int blue, int alpha) {
        return BYTE_ORDER ? red << 0 | green << 8 | blue << 16 | alpha << 24 : Color.argb(alpha, red, green, blue);
    }

    /**
     * True where copyPixelsToBuffer hands an IntBuffer the bitmap's bytes (R, G, B, A) as
     * little-endian ints, as a device does; false where the ints come as ARGB colours. getRed,
     * getBlue and packPixel follow the order found here.
     */
    public static final boolean BYTE_ORDER = hasByteOrder();

    /**
     * Draws opaque red into a 1x1 bitmap and reads it back through an IntBuffer. A value equal to
     * Color.RED (0xFFFF0000) means the buffer holds ARGB ints, and any other value means the byte
     * order differs. BYTE_ORDER calls this while the class loads, so loading the class needs the
     * Android graphics runtime.
     */
    public static boolean hasByteOrder() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.RED);
        IntBuffer pixel = IntBuffer.allocate(1);
        probe.copyPixelsToBuffer(pixel);
        return pixel.get(0) != Color.RED;
    }


    /**
     * Returns a new bitmap with source's size and config, with source drawn at the origin and
     * watermark drawn unscaled in the bottom-right corner, margin pixels in from both edges.
     * Example: a 1000x800 source, a 200x50 watermark and margin 10 give the destination rect (790,
     * 740, 990, 790). A watermark larger than that space starts at negative coordinates and is
     * clipped.
     */
    public static Bitmap addWatermark(
            final int margin,
            final Bitmap source ,
            final Bitmap watermark)
    {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0f, 0f, null);
        Paint alphaPainter = new Paint();
        // Paint alpha runs from 0 (invisible) to 255 (opaque) and is taken from the
        // photo_watermark_tranparency integer resource through the application context.
        alphaPainter.setAlpha(ColorcatchApplication.getAppContext().getResources()
                .getInteger(R.integer.photo_watermark_tranparency));
        alphaPainter.setAntiAlias(true);

        canvas.drawBitmap(watermark,
                new Rect(0, 0, watermark.getWidth(), watermark.getHeight()),
                new RectF(source.getWidth() - watermark.getWidth() - margin,
                        source.getHeight() - watermark.getHeight() - margin,
                        source.getWidth() - margin,
                        source.getHeight() - margin),
                alphaPainter);

        return result;
    }

    /**
     * options must already hold outWidth and outHeight from a bounds-only decode. Returns the
     * largest power of two that keeps both decoded sides at or above the request. Example:
     * 4000x3000 with a request of 1000x750 gives halves 2000 and 1500. These pass at 1 and at 2
     * (1000 and 750 are still enough), then fail at 4, so the result is 4 and the decode is
     * 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // A non-positive requested size, or an image already within both limits, keeps the factor
        // at 1.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * createBitmap shifts the rotated image to cover its new bounds, so 90 or 270 degrees swaps
     * width and height. Filtering smooths angles that are not right angles. The result is a
     * separate bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 mirrors that axis, and createBitmap moves the mirrored image back to
     * non-negative coordinates, so the size does not change.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontally, boolean vertically)
    {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontally ? -1 : 1, vertically ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Recycles only bitmaps that are non-null, not yet recycled and mutable. Immutable ones are
     * left alone, so passing a bitmap this code did not create mutable has no effect.
     */
    public static void recycleBitmap(Bitmap  bmp)
    {
        if (bmp != null && bmp.isRecycled() == false
                && bmp.isMutable() == true )
        {
            bmp.recycle();
        }
    }

    /**
     * A null list is ignored, and null entries are passed to recycleBitmap, which skips them. The
     * list keeps its references afterwards.
     */
    public static void recycleBitmapList(List<Bitmap> bitmaps)
    {
        if (bitmaps != null)
        {
            Iterator<Bitmap> iterator = bitmaps.iterator();
            while (iterator.hasNext())
            {
                recycleBitmap(iterator.next());
            }
        }
    }

    /**
     * Varargs form of recycleBitmapList. Individual null arguments are skipped by recycleBitmap.
     */
    public static void recycleBitmaps(Bitmap ... bitmaps)
    {
        for (Bitmap bitmap_i : bitmaps)
        {
            recycleBitmap(bitmap_i);
        }
    }

    /**
     * Resize a bitmap to fit within the given maxWidth and maxHeight "rect"
     *
     * @param source   the source bitmap
     * @param maxWidth resize the bitmap to fit within maxWidth
     * @param maxHeight maxHeight resize the bitmap to fit within maxHeight
     * @return a resized bitmap, or the source when maxWidth or maxHeight is not positive
     */

    public static Bitmap fitWithin(Bitmap source, int maxWidth, int maxHeight)
    {
        // Either limit being non-positive returns the source itself. Otherwise the result is
        // always a scaled copy, which also enlarges images smaller than the box.
        if (maxHeight > 0 && maxWidth > 0)
        {
            int width = source.getWidth();
            int height = source.getHeight();
            float ratio = (float) width / height;

            // Comparing aspect ratios picks the limiting side: a box relatively wider than the
            // image is bounded by its height. Example: in a 300x300 box, 200x400 (ratio 0.5)
            // becomes 150x300 and 400x200 (ratio 2) becomes 300x150.
            if ((float) maxWidth / (float) maxHeight > ratio)
            {
                width = (int) ((float) maxHeight * ratio);
                height = maxHeight;
            }
            else
            {
                width = maxWidth;
                height = (int) ((float) maxWidth / ratio);
            }
            source = Bitmap.createScaledBitmap(source, width, height, true);
        }
        return source;
    }

    /**
     * The canvas is as wide as the widest and as tall as the tallest non-null bitmap. Each is
     * drawn centred in list order, so later bitmaps cover earlier ones. Example: 100x50 then 60x80
     * give a 100x80 canvas with offsets (0, 15) and (20, 0). An empty or all-null list leaves a
     * 0x0 size, which Bitmap.createBitmap rejects with an IllegalArgumentException.
     */
    public static Bitmap stackBitmapsCentered(List<Bitmap> bitmaps)
    {
        int totalWidth = 0;
        int totalHeight = 0;

        for (Bitmap bitmap_i : bitmaps)
        {
            if (bitmap_i !=null)
            {
                if (bitmap_i.getWidth() > totalWidth)
                    totalWidth = bitmap_i.getWidth();

                if (bitmap_i.getHeight() > totalHeight)
                    totalHeight = bitmap_i.getHeight();
            }
        }

        Bitmap retBmp = Bitmap.createBitmap(
                totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBmp);

        for (int i = 0; i< bitmaps.size(); i++)
        {
            Bitmap bitmap_i = bitmaps.get(i);
            if (bitmap_i != null)
            {
                canvas.drawBitmap(
                        bitmap_i, (totalWidth - bitmap_i.getWidth()) / 2,
                        (totalHeight - bitmap_i.getHeight()) / 2, null);
            }
        }
        return retBmp;
    }

    /**
     * jpgPath has no extension. The method reads path.jpg, writes path.png, and then deletes the
     * jpg only when compress returned true.
     */
    public static boolean convertJpgToPng(String jpgPath)
    {
        try
        {
            //We save previously stored original picture with png extension

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // These are the same settings as createDecodeOptions: full size, no density scaling,
            // and a mutable ARGB_8888 result.
            options1.inJustDecodeBounds = false;
            options1.inScaled       = false;
            options1.inMutable      = true;
            options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Logger.log(Log.DEBUG, "BitmapUtils", "We get the original bitmap to convert jpg to png");
            Bitmap bmpValue = BitmapFactory.decodeFile(jpgPath + ".jpg", options1);
            File f3 = new File(jpgPath + ".png");
            FileOutputStream fos = new FileOutputStream(f3);
            // PNG is lossless, so the quality value of 100 has no effect.
            boolean res = bmpValue.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            File testFile = new File(jpgPath + ".jpg");

            // The jpg is kept whenever compress fails. The png file has already been created by
            // the output stream in either case.
            if (res && testFile.exists())
                testFile.delete();

            return res;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Centres the image on a transparent 140x140 square, where larger images are cropped to their
     * middle. It then places that square on a white 150x150 square with a 5-pixel border and
     * rotates it by a random whole angle from -6 to 6 degrees. createBitmap enlarges the result to
     * hold the rotated square.
     */
    public static Bitmap createTiltedThumbnail(Bitmap bitmap)
    {
        int thumbSize = 140;
        int thumbSpace = 10;
        int randomTilt = 7;
        float thumbShift = (thumbSpace / 2.f);

        Bitmap thumbBmp = Bitmap.createBitmap(
                thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbBmp);
        canvas.drawBitmap(
                bitmap, (thumbSize - bitmap.getWidth()) / 2,
                (thumbSize - bitmap.getHeight()) / 2, null);
        Bitmap thumbSpaceBmp = Bitmap.createBitmap(
                thumbSize + thumbSpace, thumbSize + thumbSpace,
                Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(thumbSpaceBmp);
        canvas1.drawColor(Color.WHITE);
        canvas1.drawBitmap(
                thumbBmp, thumbShift,thumbShift, null);
        Matrix m = new Matrix();

        boolean rollLeft = Math.random() < 0.5;
        // Example: a draw of 0.9 gives (int)(6.3) = 6, so theta is -6 or 6 depending on rollLeft.
        // A result of 0 leaves the square untilted.
        float theta = (rollLeft ? -1.0f : 1.0f) * (int)(Math.random() * randomTilt);

        m.postRotate(theta);
        return Bitmap.createBitmap(thumbSpaceBmp,
                0, 0, thumbSpaceBmp.getWidth(), thumbSpaceBmp.getHeight(),
                m, true);

    }

    /**
     * A BitmapDrawable returns its own bitmap rather than a new one, so recycling the result also
     * affects the drawable. Any other drawable is drawn into a new ARGB_8888 bitmap sized by its
     * current bounds, which must be non-empty for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getBounds().width(),
                drawable.getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(drawable.getBounds());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a mutable, opaque white bitmap. Both sizes must be positive.
     */
    public static Bitmap createWhiteBitmap(int width, int height) {
        Bitmap whiteBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        whiteBmp.eraseColor(Color.rgb(0xff, 0xff, 0xff));
        return whiteBmp;
    }

    /**
     * Computed once and then served from maxBitmapSize. Tablets divide by 6 rather than 8, so they
     * get a larger side.
     */
    public static int getMaxBitmapSize() {

        if (BitmapUtils.maxBitmapSize  == -1)
        {
            // Tablets use a smaller divisor and therefore get a bigger limit
            int divisor = ColorcatchApplication.getAppContext().getResources().
                    getBoolean(R.bool.is_tablet) ? 6 : 8;

            // maxMemory()/4 is the number of 4-byte ARGB_8888 pixels that fit in the heap, and its
            // square root is the side of a square holding them. Example: a 256 MiB heap gives
            // 268435456/4 = 67108864, sqrt 8192, and 8192/8 = 1024 on a phone.
            BitmapUtils.maxBitmapSize =
                    (int)(Math.sqrt(Runtime.getRuntime().maxMemory() / 4) / divisor);

            // ColorScale.clamp is called with the bounds 320 and 1280. The 1024 from the example
            // lies between them.
            maxBitmapSize = ColorScale.clamp(maxBitmapSize, 320, 1280);
        }
        return maxBitmapSize;
    }

    /**
     * Decodes Pic.jpg from the storage directory, or the file FileUtils.createFile returns when
     * Pic.jpg is absent. The decode is sampled to getColumnCount(null) and EXIF-oriented by
     * getBitmapFromFile, and the file is then deleted whether or not decoding worked. Any
     * exception is reported and gives null.
     */
    public static Bitmap getCameraImage(Context context)
    {
            Bitmap ret = null;

            try
            {
                File capturedPic = new File(FileUtils.getStorageDir(), "Pic.jpg");

                if (!capturedPic.exists()){
                    capturedPic = FileUtils.createFile(context, "Pic.jpg");
                }

                int maxDim = ColorcatchApplication.getInstance().getColumnCount(null);

                ret = getBitmapFromFile(capturedPic, maxDim);
                capturedPic.delete();
            }
            catch (Exception e)
            {
                Logger.reportException("BitmapUtils", "Unable to get camera image from file path", e,
                        true);
                ret = null;
            }
            return ret;
    }

    /**
     * Decodes the content URI sampled to getColumnCount(null), with no EXIF orientation step,
     * unlike getBitmapFromFile. Exceptions are reported and give null, and decodeSampledBitmap
     * itself returns null on an IOException.
     */
    public static Bitmap getGalleryImage(Context context, Uri uri)
    {
        try {
            Logger.log(android.util.Log.VERBOSE, "BitmapUtils",
                    "Get picture from media image : "+ uri, true);

            int maxDim = ColorcatchApplication.getInstance().getColumnCount(null);
            return decodeSampledBitmap(uri , maxDim);
        }
        catch (Exception e)
        {
            Logger.reportException("BitmapUtils",
                    "Unable to get gallery image from url " +
                            "on local and network :" + uri, e,
                    true);
            return null;
        }
    }

    /**
     * This method will apply rotation to a stored image path, according to the
     * image rotation.
     *
     * @param inputImage
     *            the bitmap to change
     * @param imageUrl
     *            the image url that needs to be analyzed
     * @return the transformed bitmap if the operation succeeded, else will
     *         return the original input image
     */
    public static Bitmap applyExifOrientation(Bitmap inputImage, String imageUrl)
    {

        Logger.log(android.util.Log.VERBOSE, "BitmapUtils",
                "Try to set bitmap orientation for image " + imageUrl);

        try
        {
            Logger.log(android.util.Log.DEBUG, "BitmapUtils",
                    "Get Exif interface from url " + imageUrl);
            ExifInterface exif = new ExifInterface(imageUrl);
            Logger.log(android.util.Log.DEBUG, "BitmapUtils",
                    "Exif interface obtained - get orientation from attr");
            // A missing tag reads as 1 (normal). Transpose, transverse and undefined values reach
            // the default branch and return the input unchanged.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            Logger.log(android.util.Log.DEBUG, "BitmapUtils", "Orientation obtained "
                    + orientation);

            // Flips and rotations return new bitmaps and do not recycle the input, so the caller
            // owns both.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return flipBitmap(inputImage, true, false);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return flipBitmap(inputImage, false, true);
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(inputImage, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(inputImage, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(inputImage, 270);
                default:
                    Logger.log(android.util.Log.DEBUG, "BitmapUtils",
                            "We return the original bitamp");
                    return inputImage;
            }
        }
        catch (Exception e)
        {
            Logger.log(android.util.Log.WARN, "BitmapUtils",
                    "Unable to set correct rotation, return original bitmap", e);
            return inputImage;
        }

    }

    /**
     * imagePath is resolved against the app's private files directory, and maxWidth becomes the
     * sampling limit that getBitmapFromFile applies to both sides.
     */
    public static Bitmap getScaledInternalFileBitmap(
            String imagePath,
            int maxWidth)
    {
        final Context context = ColorcatchApplication.getAppContext();

        return getBitmapFromFile(new File(context.getFilesDir(), imagePath),
                maxWidth);
    }


    /**
     * This method will return a decoded bitmap from the given file, downsampled
     * so that it fits within maxWidth when maxWidth is positive. The return bitmap
     * will also have applied the given rotation to sustain the consistent
     * orientation in the gallery.
     *
     * @param file
     *            the file to decode
     * @return the bitmap obtained from the specified file
     */
    public static Bitmap getBitmapFromFile(File file, int maxWidth)
    {

        Logger.log(android.util.Log.VERBOSE, "BitmapUtils",
                "getBitmapFromImageFile() started");
        // This stays null when decodeSampledBitmap fails. An orientation failure instead keeps the
        // decoded bitmap, because applyExifOrientation returns its input on error.
        Bitmap scaledBitmap = null;
        try
        {
            scaledBitmap = decodeSampledBitmap(Uri.fromFile(file), maxWidth);
            scaledBitmap = BitmapUtils.applyExifOrientation(scaledBitmap,
                    file.getAbsolutePath());
            Logger.log(android.util.Log.VERBOSE, "BitmapUtils",
                    "We return decoded image from uri with orientation set");
        } catch (Exception e)
        {
            Logger.log(Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : ", e);
        }

        return scaledBitmap;
    }

    /**
     * Picasso's get() loads synchronously and throws when called on the main thread. That
     * exception, like any load or decode failure, is logged here and yields null.
     */
    public static Bitmap loadInternalFileBitmap(String fileName)
    {
        try
        {
            File imgFile = new File(ColorcatchApplication.getAppContext().
                    getFilesDir(), fileName);

                return Picasso.get().load(imgFile)
                        .noFade()
                        .transform(new ResizeTransformation(ColorcatchApplication.
                                getInstance().getColumnCount(null)))
                        .get();

        } catch (Exception e1) {
            Logger.log(android.util.Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : " + e1);
        }

        return null;
    }

    /**
     * Queues an asynchronous load and resize. A true result only means Picasso accepted the
     * request, and the bitmap or the failure arrives through target's callbacks. An exception
     * while queuing, such as calling from a thread other than the main thread, gives false.
     */
    public static boolean loadInternalFileInto(String fileName, com.squareup.picasso.Target target)
    {

        try {
            final File file = new File(ColorcatchApplication.getAppContext().
                    getFilesDir(), fileName);
            Picasso.get().load(file).transform(new ResizeTransformation(ColorcatchApplication.
                    getInstance().getColumnCount(null))).into(target);
            return true;
        } catch (Exception e1) {
            Logger.log(android.util.Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : ", e1);
        }
        return false;
    }

    public static boolean loadAssetInto(String assetPath, @NonNull com.squareup.picasso.Target target)
    {
        final String loadPath = "file:///android_asset/" + assetPath;
        try{
            Picasso.get().load(loadPath).transform(new ResizeTransformation(
                    ColorcatchApplication.getInstance().getColumnCount(null))).into(target);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * With no options, createDecodeOptions gives a full-size, mutable ARGB_8888 decode. A missing
     * asset is logged and gives null, and decodeStream can also return null for data it cannot
     * decode.
     */
    public static Bitmap decodeAssetBitmap(String assetFile, @Nullable BitmapFactory.Options opts)
    {
        if (opts == null)
            opts = createDecodeOptions();

        AssetManager assets = ColorcatchApplication.getAppContext().getAssets();
        Bitmap bmpResult;
        try {
            bmpResult = BitmapFactory.decodeStream(assets.open(assetFile), null, opts);
        } catch (IOException e) {
            Logger.log(Log.ERROR, "BitmapUtils", "Unable to load bitmap from assets with options :\n" + e);
            return null;
        }
        return bmpResult;
    }

    /**
     * Builds the share image from application state. The photo goes to photo_facebook.png in the
     * storage directory, either copied from currentPhoto's png or saved or copied from
     * currentBitmap. When a colour sample is current, ColorSampleExporter.exportInfoImage runs and
     * color_sample_infos.png is read back as the info image. It may set currentColorSample and
     * name that sample as side effects. The result is the photo above the info image, or either
     * one alone, or null when neither exists.
     */
    public static Bitmap createShareBitmap(Context context)
    {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        File photoFile;
        if (ColorcatchApplication.getInstance().currentPhoto != null)
        {
            photoFile = new File(FileUtils.getStorageDir(), "photo_facebook.png");
            FileUtils.copyImage(application.currentPhoto.getImageFileName() + ".png", photoFile.getName());
            if (application.currentPhoto.getColorSample() != null)
                application.currentColorSample = application.currentPhoto.getColorSample();
        }
        else if (application.currentBitmap != null)
        {
            // Without a colour sample the bitmap is saved straight to the share file.
            photoFile = new File(FileUtils.getStorageDir(), "photo_facebook.png");
            if (application.currentColorSample == null)
            {
                FileUtils.saveImage(application.currentBitmap, photoFile.getName());
            }
            else
            {
                if (application.currentColorSample.getImageName() == null)
                {
                    // The name is color_sample_infos.png followed by the current time in
                    // milliseconds.
                    application.currentColorSample.setImageName("color_sample_infos.png" + new Date().getTime());
                    FileUtils.saveImage(application.currentBitmap, photoFile.getName());
                }
                else
                    FileUtils.copyImage(application.currentColorSample.getImageName() + ".png", photoFile.getName());
            }
            if (application.currentColorSample == null && application.currentPhoto != null
                    && application.currentPhoto.getColorSample() != null)
                application.currentColorSample = application.currentPhoto.getColorSample();
        }
        else
        {
            photoFile = null;
        }

        ColorSample colorSample = application.currentColorSample;
        File infosFile;
        if (colorSample != null)
        {
            ColorSampleExporter.exportInfoImage(colorSample);
            infosFile = new File(FileUtils.getStorageDir(), "color_sample_infos.png");
        }
        else
        {
            infosFile = null;
        }

        Bitmap result;
        // The canvas is as wide as the wider image and as tall as both combined. Example: a
        // 600x400 photo and 800x200 infos give 800x600, with the photo at x = 100 and the infos at
        // (0, 400). A strictly wider photo puts both at x = 0, and equal widths take the else
        // branch with offset 0.
        if (photoFile != null && infosFile != null)
        {
            // Photo on top, color sample infos below it
            Bitmap photoBmp = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            Bitmap infosBmp = BitmapFactory.decodeFile(infosFile.getAbsolutePath());
            result = Bitmap.createBitmap(Math.max(photoBmp.getWidth(), infosBmp.getWidth()),
                    photoBmp.getHeight() + infosBmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            if (photoBmp.getWidth() > infosBmp.getWidth())
            {
                canvas.drawBitmap(photoBmp, 0f, 0f, null);
                canvas.drawBitmap(infosBmp, 0f, photoBmp.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(photoBmp, (infosBmp.getWidth() - photoBmp.getWidth()) / 2, 0f, null);
                canvas.drawBitmap(infosBmp, 0f, photoBmp.getHeight(), null);
            }
            recycleBitmaps(photoBmp, infosBmp);
        }
        else if (photoFile != null)
        {
            result = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        }
        else
        {
            // Reached when there is no photo. If there is also no colour sample, the result is
            // null.
            result = infosFile != null ? BitmapFactory.decodeFile(infosFile.getAbsolutePath()) : null;
        }
        return result;
    }

    /**
     * Returns a fresh object on each call, so callers may change it, as decodeSampledBitmap does
     * for its bounds pass.
     */
    public static BitmapFactory.Options createDecodeOptions()
    {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = false;
        options1.inScaled       = false;
        options1.inMutable      = true;
        options1.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return options1;
    }

    /**
     * Returns the height in pixels that Display.getSize reports for the activity's default
     * display.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activity) {

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Returns the width counterpart of getScreenHeight, from the same Display.getSize call.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * The URI path contains android_asset, so decodeSampledBitmap takes its asset branch.
     * applyExifOrientation receives the URI string as a file path and returns the bitmap unchanged
     * if reading EXIF data fails.
     */
    public static Bitmap loadAssetBitmapOriented(String assetPath, int maxSize)
    {
        Bitmap assetBmp = decodeSampledBitmap(
                Uri.parse("file:///android_asset/" + assetPath),
                maxSize);

        assetBmp = applyExifOrientation(
                assetBmp,
                "file:///android_asset/" + assetPath);

        return assetBmp;
    }

    /**
     * This method will return a decoded bitmap from an uri given. The sample
     * size is 1, which keeps the original resolution, unless the image is
     * larger than a positive maxSize.
     *
     */
    public static Bitmap decodeSampledBitmap(final Uri uriImage, final int maxSize)
    {
        Bitmap scaledBitmap = null;
        // First decode with inJustDecodeBounds=true to check dimensions

        InputStream imageStream = null;
        String assetFileName = null;
        BitmapFactory.Options opt = createDecodeOptions();
        opt.inJustDecodeBounds = true;
        try
        {
            // Any path containing the substring asset takes the asset branch. The value from
            // StringChecks.getAssetPath is the name passed to AssetManager.open, both here and for
            // the second pass.
            if (uriImage.getPath().contains("asset"))
            {
                assetFileName = StringChecks.getAssetPath(uriImage);
                imageStream = ColorcatchApplication.getAppContext()
                        .getAssets().open(assetFileName);
            }
            else
            {
                imageStream = ColorcatchApplication.getAppContext().
                        getContentResolver().openInputStream(uriImage);
            }

            // Bounds-only pass. The stream is consumed by it and closed, and a fresh stream is
            // opened below for the pixel pass.
            BitmapFactory.decodeStream(imageStream, null, opt);

            if (imageStream != null)
                imageStream.close();

            Logger.log(Log.VERBOSE, "BitmapUtils", "Decode uri - Original image size = " +
                    opt.outWidth + "x" + opt.outHeight, true);

            // Where we need to scale this image
            if (maxSize > 0 && (opt.outHeight > maxSize || opt.outWidth > maxSize))
            {

                // Equals 2^ceil(log2(longest/maxSize)), the smallest power of two that brings the
                // longest side down to maxSize or below. Example: 4000x3000 with maxSize 1200
                // gives log2(4000/1200) = 1.74, then ceil 2, so inSampleSize is 4 and the decode
                // is about 1000x750.
                int inSize = (int)Math.pow(2, (int) Math.ceil(Math.log(maxSize / (double) Math.max(opt.outHeight,
                        opt.outWidth)) / Math.log(0.5)));
                opt.inSampleSize = inSize;
            }
            else
            {
                opt.inSampleSize = 1;
            }

            opt.inJustDecodeBounds = false;
            if (uriImage.getPath().contains("asset"))
            {
                imageStream = ColorcatchApplication.getAppContext().getAssets().open(assetFileName);
            }
            else
            {
                imageStream = ColorcatchApplication.getAppContext().
                        getContentResolver().openInputStream(uriImage);
            }

            scaledBitmap = BitmapFactory.decodeStream(imageStream, null, opt);

            Logger.log(Log.VERBOSE, "BitmapUtils", "Decode uri - Final image size = " +
                    scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight(), true);
            if (imageStream != null)
                imageStream.close();

        } catch (IOException e1)
        {
            Logger.log(Log.ERROR, "BitmapUtils", "Unable to decode file " +  uriImage.getPath(), e1);
        }
        return scaledBitmap;
    }
}
