/*
 * Turns a bundled exchange document into a photo in two steps: toFile copies the asset into the
 * cache dir, then importPhoto parses that file with a SAX parser and a ProjectImportHandler. The
 * result of the first step can be passed straight to the second, because importPhoto returns null
 * for a null file.
 */
package unnamed;

import android.content.Context;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.SAXParserFactory;

/**
 * Imports a photo of the bundled gallery (an exchange document in the assets, gallery_imports/)
 * into the current project through ProjectImportHandler.
 */
public class GalleryPhotoImporter {

    /** Copies the asset to a file of the cache dir; null when it can't be copied. */
    public static File toFile(String assetPath) {
        Context context = ColorcatchApplication.getAppContext();
        // Only the asset's file name is kept, so assets with the same name in different folders
        // share one cache file, and each copy replaces the last.
        File file = new File(context.getCacheDir(), new File(assetPath).getName());
        try (InputStream in = context.getAssets().open(assetPath)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            // Priority 6 is Log.ERROR.
            Logger.log(6, "GalleryPhotoImporter", "Unable to copy " + assetPath, e);
            return null;
        }
    }

    /** The photo imported from the document, or null. */
    public Photo importPhoto(File file) {
        if (file == null) {
            return null;
        }
        ProjectImportHandler handler = new ProjectImportHandler();
        try (InputStream in = new FileInputStream(file)) {
            // Any failure, whether in parser setup, I/O or malformed XML, is logged rather than
            // thrown. The handler is still asked for its last photo below, so a document that
            // fails partway can still yield the photo read before the error.
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            Logger.log(6, "GalleryPhotoImporter", "Unable to import " + file, e);
        }
        return handler.getLastPhoto();
    }
}
