package com.renrito.colorcatch.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.renrito.colorcatch.ColorcatchApplication;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ColorScale;
import unnamed.Logger;
import unnamed.RoundedCornerDrawable;
import unnamed.BitmapUtils;

/**
 * Caches keyed by url; each ImageView's current DownloadingDrawable is the only link from the view
 * to its pending task.
 */
public class ImageLoader {

    // Cache Stuff
    final static public ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

    /**
     * Access order (third argument true) moves entries to the tail on get and put. Past 10 entries
     * the eldest is moved into softCache rather than dropped, so at most 10 hard references are
     * kept.
     */
    final public HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > 10) {
                // Add removed elements to soft references
                softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            }
            return false;
        }
    };

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the loader must be
     * created on a thread that has one.
     */
    final public Handler handler = new Handler();

    final public Runnable clearRunnable = new Runnable() {
        public void run() {
            clearCaches();
        }
    };

    public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        public String url;
        public final WeakReference<ImageView> imageViewRef;
        public boolean hasColor;
        public int colorValue;
        public final float cornerRadius;
        public final int colorIndex;
        public final boolean glossy;
        public final boolean rounded;

        public BitmapDownloaderTask(ImageView imageView, int colorI, float cornerRadius, boolean pGlossy, boolean pRounded) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            colorIndex = colorI;
            glossy = pGlossy;
            rounded = pRounded;
            this.cornerRadius = cornerRadius;
        }

        /**
         * Actual download method.
         */
        @Override
        public Bitmap doInBackground(String... params) {
            // url is set here, so it stays null until the task starts running. A second parameter
            // marks a tint color.
            url = params[0];
            if (params.length > 1) {
                hasColor = true;
                // The color goes through String.valueOf and back, which round-trips negative ARGB
                // values: 0xFFFF0000 becomes "-65536" and parses back unchanged.
                colorValue = Integer.parseInt(params[1]);
            } else {
                hasColor = false;
            }

            // Paths under this prefix are read from internal files; anything else is treated as an
            // asset path. Both are scaled by the column count.
            if (url.startsWith("imports/textures/")) {
                Logger.log(Log.WARN, "BitmapDownloaderTask", "We load url in background " + url);
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                return BitmapUtils.getScaledInternalFileBitmap(url, app.getColumnCount(null));
            } else {
                Logger.log(Log.WARN, "BitmapDownloaderTask", "We load asset url in background " + url);
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                return BitmapUtils.loadAssetBitmapOriented(url, app.getColumnCount(null));
            }
        }

        /**
         * Once the image is downloaded, associates it to the imageView
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null bitmap is never cached, so a cancelled result does not enter the cache.
            if (isCancelled()) {
                bitmap = null;
            }

            // in case of concurrency we set it in the cache
            // this image will be reused for future imageviews, it being nulled has no impact
            addBitmapToMemoryCache(url, bitmap);

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                // Only the task still held by the view's drawable may set the image. A recycled
                // view holds a newer task or a final drawable, and a collected view yields null,
                // so stale results are dropped here.
                BitmapDownloaderTask bitmapDownloaderTask = findDownloaderTask(imageView);
                if (this != bitmapDownloaderTask) {
                    return;
                }
                if (rounded) {
                    Drawable drawable = new RoundedCornerDrawable(bitmap, cornerRadius, glossy);
                    if (hasColor) {
                        // DST_OVER draws the color behind the image. The non-rounded branch
                        // applies neither color nor corners.
                        drawable.setColorFilter(colorValue, PorterDuff.Mode.DST_OVER);
                    }
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageDrawable(new BitmapDrawable(ColorcatchApplication.getAppContext().getResources(), bitmap));
                }
            }
        }
    }

    public static class DownloadingDrawable extends ColorDrawable {

        public final WeakReference<BitmapDownloaderTask> taskRef;

        public DownloadingDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            // Plain white placeholder shown while loading. The task is held weakly so the drawable
            // does not keep it alive.
            super(Color.WHITE);
            taskRef = new WeakReference<ImageLoader.BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getTask() {
            return taskRef.get();
        }
    }

    public void clearCaches() {
        memoryCache.clear();
        softCache.clear();
    }

    /**
     * Every display call pushes the clear back, so both caches are emptied only after 10 seconds
     * without a display call.
     */
    public final void scheduleCacheClear() {
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 10000L);
    }

    /**
     * Loads the specified image and displays it in the ImageView. If images are requested for ImageViews as part of scrolling content, such as
     * in a ListView, the requests will be cancelled if the associated ImageView is recycled.
     *
     * The image will initially display a default color while the image is being downloaded.
     * <p/>
     *
     * @param url       The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     * @param filterColor The color drawn behind the image.
     * @param colorIndex The index of the used color, used for tints.
     */
    public void displayImage(String url, ImageView imageView, int filterColor, int colorIndex) {
        displayResizedRoundedImage(url, imageView, filterColor, colorIndex, false);
    }

    public void displayRoundedImage(String url, ImageView imageView, int colorIndex, boolean glossy) {
        displayImageWithRadius(url, imageView, colorIndex, ColorScale.dpToPx(5), glossy);
    }

    public void displayResizedRoundedImage(String url, ImageView imageView, int filterColor, int colorIndex, boolean glossy) {
        displayResizedImageWithRadius(url, imageView, filterColor, colorIndex, ColorScale.dpToPx(5), glossy);
    }

    public void displayImageWithRadius(String url, ImageView imageView, int colorIndex, float cornerRadius, boolean glossy) {
        scheduleCacheClear();

        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            downloadImage(url, imageView, colorIndex, cornerRadius, glossy, true);
        } else {
            // Stops a download for a different url before the cached image replaces the
            // placeholder.
            cancelPotentialDownload(url, imageView);

            Drawable drawable = new RoundedCornerDrawable(bitmap, cornerRadius, glossy);
            imageView.setImageDrawable(drawable);
        }
    }
    public void displayResizedImageWithRadius(String url, ImageView imageView, int filterColor, int colorIndex, float cornerRadius, boolean glossy) {
        scheduleCacheClear();

        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            downloadResizedImage(url, imageView, filterColor, colorIndex, cornerRadius, glossy);
        } else {
            cancelPotentialDownload(url, imageView);
            Drawable drawable = new RoundedCornerDrawable(bitmap, cornerRadius, glossy);
            drawable.setColorFilter(filterColor, PorterDuff.Mode.DST_OVER);
            imageView.setImageDrawable(drawable);
        }
    }

    public final Bitmap getBitmapFromCache(String url) {
        // First try the hard reference cache
        synchronized (memoryCache) {
            final Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to first position, so that it is removed last
                memoryCache.remove(url);
                // Re-inserting makes this the newest entry, so eviction, which takes the eldest,
                // reaches it last. Size is unchanged, so nothing is evicted here.
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = softCache.get(url);
        if (bitmapReference != null) {
            // softCache is concurrent and read without the lock. A reference already cleared by
            // the collector is pruned on lookup.
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softCache.remove(url);
            }
        }

        return null;
    }

    public final void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        // A failed load (null) is not cached, so the next display tries again.
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
        }
    }

    /**
     *
     * @param url The URL of the image that will be loaded into the ImageView.
     * @param imageView The ImageView that will be updated with the requested image.
     * @return False if the same URL is already being downloaded, true otherwise.
     */
    public static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            // A queued task whose url is still null is cancelled even if it was given the same
            // url.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView. null if there is no such task.
     */
    public static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadingDrawable) {
                DownloadingDrawable downloadedDrawable = (DownloadingDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    public static BitmapDownloaderTask findDownloaderTask(ImageView imageView) {
        // get download task
        return getBitmapDownloaderTask(imageView);
    }

    public final void downloadImage(String url, ImageView imageView, int colorIndex, float cornerRadius, boolean glossy, boolean rounded) {
        if (url == null) {
            // Clearing the drawable also detaches any pending task, so its result is dropped.
            imageView.setImageDrawable(null);
            return;
        }

        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, colorIndex, cornerRadius, glossy, rounded);
            DownloadingDrawable downloadedDrawable = new DownloadingDrawable(task);
            // The placeholder must be on the view before the task runs so that onPostExecute
            // recognises the task as current.
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(url);
        }
    }

    public final void downloadResizedImage(String url, ImageView imageView, int filterColor, int colorIndex, float cornerRadius, boolean glossy) {
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }

        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, colorIndex, cornerRadius, glossy, true);
            DownloadingDrawable downloadedDrawable = new DownloadingDrawable(task);

            imageView.setImageDrawable(downloadedDrawable);
            // Passing the color as a second parameter is what turns on the tint in doInBackground.
            task.execute(url, String.valueOf(filterColor));
        }
    }
}
