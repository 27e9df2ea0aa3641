/*
 * Adds a new gallery entry first, then streams the PNG into it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

/**
 * Saves a bitmap into the device's picture gallery (MediaStore) as a PNG.
 */
public class ImageSaver
{
    /**
     * Returns the gallery URL of the new image, or null when it could not be written.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap bitmap, String title, String description)
    {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division by
        // 1000 on one of them only.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        Uri uri = null;
        try
        {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return null;
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            try
            {
                // The stream is closed in finally, even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            finally
            {
                outputStream.close();
            }
            return uri.toString();
        }
        catch (Exception e)
        {
            Logger.log(Log.ERROR, "ImageSaver", "Unable to save image " + title, e);
            // Removes the gallery entry inserted above, so a failed write leaves no empty image
            // behind.
            if (uri != null)
                contentResolver.delete(uri, null, null);
            return null;
        }
    }
}
