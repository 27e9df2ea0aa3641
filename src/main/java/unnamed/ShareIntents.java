/*
 * Builds the Intents that send things to other apps: one exported file, one sample with its
 * picture, a sample or a whole project by e-mail, a gallery image pick, and the start of the
 * address editor. Every attachment goes through uriOf, which turns a file into a FileProvider
 * content Uri, and each sending intent adds a read grant so the receiving app can open that Uri.
 * The text of every sample comes from describe, which lists each colour that resolves to a swatch
 * colour. The sample methods write their image before the intent names it, so the file exists when
 * the receiver reads it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.LocationEditActivity;
import com.renrito.davies_colorgram.R;

/**
 * Intents that send the app's samples, projects and exports to other apps, or pick an image.
 */
public final class ShareIntents {

    /**
     * No instances; every member is static.
     */
    private ShareIntents() {
    }

    /** Shares an exported file. */
    public static Intent createShareIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The generic binary type lets any app that accepts a stream receive the export, whatever
        // its format.
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(file));
        // Without this grant the receiver gets a content Uri that it has no permission to open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    /** Shares a sample with its picture, saved as "<target>.png". */
    public static Intent createShareIntent(ColorSample sample, String target, Bitmap image) {
        // The picture is saved before the Uri is built, and the Uri below names the same target +
        // ".png" in FileUtils.getStorageDir().
        FileUtils.saveImage(image, target + ".png");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, describe(sample));
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(new File(FileUtils.getStorageDir(), target + ".png")));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** E-mails a sample: its colours as text and its picture attached. */
    public static Intent createEmailIntent(ColorSample sample) {
        // Called first so the image is rendered before the intent below names
        // color_sample_infos.png in the storage directory.
        ColorSampleRenderer.saveSampleImage(sample, false);
        Context context = ColorcatchApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // A sample without a title gives the app name followed by " - " and nothing more.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + StringChecks.nullToEmpty(sample.getTitle()));
        intent.putExtra(Intent.EXTRA_TEXT, describe(sample));
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(new File(FileUtils.getStorageDir(), "color_sample_infos.png")));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    /** E-mails a project: its name, address, notes and samples as text, its photos attached. */
    public static Intent createEmailIntent(Project project) {
        Context context = ColorcatchApplication.getAppContext();
        // A project whose name is null or blank takes the R.string.project_project text, both in
        // the mail body and in the subject.
        String name = StringChecks.orDefault(project.getName(), context.getString(R.string.project_project));
        StringBuilder text = new StringBuilder();
        // appendPart skips blank values, so a project with no address or notes starts with just
        // the name line, followed by the sample lines.
        StringChecks.appendPart(text, true, name);
        StringChecks.appendPart(text, true, project.formatAddress());
        StringChecks.appendPart(text, true, project.getNotes());
        for (ColorSample sample : project.getColorSamples()) {
            text.append(describe(sample));
        }
        ArrayList<Uri> photos = new ArrayList<>();
        for (Photo photo : project.getPhotos()) {
            // Photos are looked up in the app's private files directory by image file name plus
            // ".png". Missing files are skipped, so no Uri points at nothing; with none found the
            // list is sent empty.
            File file = new File(context.getFilesDir(), photo.getImageFileName() + ".png");
            if (file.exists()) {
                photos.add(uriOf(file));
            }
        }
        // SEND_MULTIPLE takes the list of Uris in EXTRA_STREAM, where SEND takes a single Uri.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + name);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, null);
    }

    public static Intent createPickImageIntent() {
        // Only a MIME type is set and no data Uri, so any app that handles image picks can answer.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /** Opens the address editor of the current project; ProjectActivity redraws the address on 1342. */
    public static void show(BaseActivity activity) {
        // The result is matched on this request code, so the code and the place that handles the
        // result have to change together.
        activity.startActivityForResult(new Intent(activity, LocationEditActivity.class), 1342);
    }

    private static Uri uriOf(File file) {
        // The authority has to match the FileProvider declared for the app, and the file has to
        // lie in a directory that provider shares, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FileUtils.getFileProviderAuthority(), file);
    }

    /** One line per colour: swatch code and name. */
    private static String describe(ColorSample sample) {
        StringBuilder text = new StringBuilder();
        List<Color> colors = sample.getColors();
        // A sample with no colour list gives an empty string. Empty colours and colours that
        // resolve to no swatch colour add no line, so [empty, a colour with code "A1" and name
        // "Red"] gives "A1 Red\n".
        if (colors != null) {
            for (Color color : colors) {
                SwatchColor swatchColor = color.isEmpty() ? null : color.resolveSwatchColor();
                if (swatchColor != null) {
                    StringChecks.appendPart(text, true, swatchColor.getCode(), swatchColor.getName());
                }
            }
        }
        return text.toString();
    }
}
