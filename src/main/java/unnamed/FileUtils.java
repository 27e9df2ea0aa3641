/*
 * Static helpers that read bundled assets, pick directories, and write, copy, download and delete
 * files. Relative paths go through resolve, and most writers end in one of the two private write
 * methods. Those methods create the parent directories first. Failures are logged through Logger
 * and returned as false (or null for assets), so callers never get an IOException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.regex.Pattern;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Files of the app. A relative path names a file under the app's files directory, except for the
 * asset helpers; images to share go to the storage directory, which the FileProvider serves.
 */
public final class FileUtils {

    private FileUtils() {
    }

    // ---------- assets -------------------------------------------------------------------------

    /** Asset folder of the swatch textures, colour images and backgrounds. */
    public static String getBasePath() {
        return "swatchs/textures/";
    }

    /**
     * Opens the asset to test that it exists, then closes it straight away. A failure while
     * closing is ignored, because the open already proved the asset is there.
     */
    public static boolean assetExists(String assetPath) {
        InputStream input = readAsset(assetPath);
        if (input == null) {
            return false;
        }
        try {
            input.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    /**
     * Any IOException, such as a missing asset, gives null instead of throwing. Callers must check
     * the result.
     */
    public static InputStream readAsset(String assetPath) {
        try {
            return ColorcatchApplication.getAppContext().getAssets().open(assetPath);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readText(String assetPath) {
        return StringChecks.readAsString(readAsset(assetPath));
    }

    // ---------- directories --------------------------------------------------------------------

    /** Storage directory of the captured pictures, exports and shared images. */
    public static File getStorageDir() {
        return storageDir(ColorcatchApplication.getAppContext());
    }

    /**
     * Creates only the directory. The returned File names a file that may not exist yet, and the
     * mkdirs result is ignored because the directory may already exist.
     */
    public static File createFile(Context context, String name) {
        File dir = storageDir(context);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static File storageDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is the fallback.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Received files are copied here before they are imported. */
    public static File getImportDirectory(Context context) {
        // Only the File is built; the directory itself is not created here.
        return new File(context.getCacheDir(), "imports");
    }

    public static File getExportDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Gives the package name with ".fileprovider" appended, so it follows the installed package's
     * name.
     */
    public static String getFileProviderAuthority() {
        return ColorcatchApplication.getAppContext().getPackageName() + ".fileprovider";
    }

    // ---------- files --------------------------------------------------------------------------

    private static File resolve(String path) {
        // A path starting with "/" is used as is. Anything else is under the files dir, e.g.
        // "photos/a.png" becomes filesDir/photos/a.png.
        return path.startsWith("/") ? new File(path) : new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
    }

    public static boolean exists(String path) {
        return resolve(path).exists();
    }

    /** Deletes the file of the path and its companions (name_mask.png, name_thumb.png, ...; name_1.png is another photo's). */
    public static boolean deleteFiles(String path) {
        File base = resolve(path);
        // Companions are looked for only in the same directory. A null listing, when the directory
        // is missing or unreadable, deletes nothing and returns false.
        File[] files = base.getParentFile().listFiles();
        boolean deleted = false;
        if (files != null) {
            String name = base.getName();
            for (File file : files) {
                String fileName = file.getName();
                // For base "room" this matches "room", "room.png" and "room_mask.png" ("_" then a
                // non-digit), but not "room_1.png". Pattern.quote keeps dots or brackets in the
                // name literal. The result is true if at least one file was deleted.
                if (fileName.equals(name) || fileName.startsWith(name + ".") || fileName.matches(Pattern.quote(name) + "_\\D.*")) {
                    deleted |= file.delete();
                }
            }
        }
        return deleted;
    }

    /** A file name made of the text's letters, digits, '-', '_' and '.' only. */
    public static String toFileName(String text) {
        // Each other character becomes "_", one for one, e.g. "My Room #2" becomes "My_Room__2".
        // Two different texts can give the same name.
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Writes the Base64 content of an exchange file. */
    public static boolean writeFile(String base64Data, String path) {
        try {
            // Surrounding whitespace is trimmed before decoding. Malformed Base64 makes decode
            // throw IllegalArgumentException, which is caught below and returns false without
            // writing anything.
            return write(Base64.decode(base64Data.trim(), Base64.DEFAULT), resolve(path));
        } catch (IllegalArgumentException e) {
            Logger.log(Log.ERROR, "FileUtils", "Invalid Base64 content for " + path, e);
            return false;
        }
    }

    public static boolean writeToFile(String text, File file) {
        try {
            file.getParentFile().mkdirs();
            // Closed in finally, so the writer is released even when write fails. The IOException
            // still reaches the catch below.
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Logger.log(Log.ERROR, "FileUtils", "Unable to write " + file, e);
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        boolean saved = saveBitmap(bitmap, resolve(path));
        // The bitmap is recycled even when saving failed, so callers passing recycle=true must not
        // use it afterwards.
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return saved;
    }

    public static boolean saveImage(Bitmap bitmap, String name) {
        return saveBitmap(bitmap, new File(getStorageDir(), name));
    }

    private static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument 100 does not change the output. The
                // result is compress's own success flag.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.log(Log.ERROR, "FileUtils", "Unable to save bitmap to " + file, e);
            return false;
        }
    }

    /** Copies a file of the app to the storage directory. */
    public static boolean copyImage(String name, String targetName) {
        return copy(resolve(name), new File(getStorageDir(), targetName));
    }

    public static boolean copyToGallery(String name, String targetPath) {
        // The target path is relative to the shared Pictures directory and may contain subfolders,
        // which write creates.
        return copy(resolve(name), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), targetPath));
    }

    public static boolean copyFileToDownloads(File file, String targetName) {
        return copy(file, new File(getExportDirectory(), targetName));
    }

    /**
     * Shared by all copy helpers. The source stream is closed in finally, and an IOException from
     * either open, read or write becomes false.
     */
    private static boolean copy(File source, File target) {
        try {
            InputStream input = new FileInputStream(source);
            try {
                return write(input, target);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Logger.log(Log.ERROR, "FileUtils", "Unable to copy " + source + " to " + target, e);
            return false;
        }
    }

    /** Downloads a file of the web service into the app's files, under its last path segment. */
    public static boolean downloadFile(String url) {
        try {
            InputStream input = new URL(url).openStream();
            try {
                // The file name is the text after the last '/', e.g. a URL ending in
                // "/palette.xml" saves filesDir/palette.xml. A URL with no '/' uses the whole
                // string.
                return write(input, resolve(url.substring(url.lastIndexOf('/') + 1)));
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Logger.log(Log.ERROR, "FileUtils", "Unable to download " + url, e);
            return false;
        }
    }

    /**
     * Used for whole in-memory content such as decoded Base64. It handles its own IOException,
     * unlike the stream version below.
     */
    private static boolean write(byte[] data, File file) {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Logger.log(Log.ERROR, "FileUtils", "Unable to write " + file, e);
            return false;
        }
    }

    /**
     * Throws instead of catching, so the caller's catch logs the failure with both ends named. It
     * returns true only after the copy and the close succeed.
     */
    private static boolean write(InputStream input, File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            StringChecks.copy(input, out);
        } finally {
            out.close();
        }
        return true;
    }
}
