/*
 * Tests ProjectImporter and ProjectImportHandler by parsing exchange documents that are built as
 * XML strings inside the tests. Each test starts the application and takes the first two colours
 * of the default swatch, so that the documents can name colours by their swatch's name, server id
 * and code. The importer is asked first whether the content is valid and then whether it holds a
 * project. The tests then read back what was stored through the DAO session, the project finders
 * and the files directory. They cover a first import, refused input, a repeated import, an update
 * when stored dates are missing, and a voice note placed between textures.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.projects.PhoneContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** Reading exchange documents as ImportActivity does, through ProjectImporter. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeDocumentHandlerTest {
    /**
     * Swatch colours referred to by the generated documents; `first` and `second` are the default
     * swatch's colours at positions 0 and 1.
     */
    ColorcatchApplication app;
    SwatchColor first, second;

    @Before
    public void startApp() {
        app = ColorcatchApplication.getInstance();
        AppRun.pastFirstRun("PH");
        app.startApplication();
        first = app.getDefaultSwatch().getColors().get(0);
        second = app.getDefaultSwatch().getColors().get(1);
    }

    /**
     * Fills a 4×3 ARGB bitmap with a single colour and encodes it as PNG. It returns Base64
     * without line wrapping, so the data sits inline as element text. Because every pixel has the
     * same colour, reading any pixel such as (1, 1) after import shows whether the image survived.
     */
    static String png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Builds a self-closing element that names a colour by swatch name, swatch server id and
     * colour code. `extra` goes before those attributes, so mask elements can carry luminosity,
     * texture scale, name and note.
     */
    String color(String tag, SwatchColor colour, String extra) {
        return "<" + tag + " " + extra + " swatchName=\"" + colour.getPage().getSwatch().getName()
                + "\" swatchServerID=\"" + colour.getPage().getSwatch().getServerId()
                + "\" swatchColorCode=\"" + colour.getCode() + "\"/>";
    }

    /**
     * The root's notes attribute is the same value the tests pass to isValidImport as the
     * extension. The photo holds an image, a mask, two masks and a photo sample. The second mask
     * has empty luminosity and texture scale. The project-level sample adds a colour from a swatch
     * the default data does not contain.
     */
    String document() {
        return "<?xml version='1.0' encoding='UTF-8'?><renritoExchangeDocument summary=\"s\" notes=\".colorgram\">"
                + "<project name=\"Garden\" projectUUID=\"dev1project-1\" creationDate=\"2024-05-01T10:00:00.000+0000\""
                + " modificationDate=\"2024-05-02T10:00:00.000+0000\" locationStreet1=\"3 Luna Road\" locationStreet2=\"\""
                + " locationCity=\"Cebu\" locationState=\"\" locationCP=\"6000\" locationCountry=\"PH\""
                + " locationLongitude=\"123.9\" locationLatitude=\"10.3\" notes=\"Fence\">"
                + "<photo name=\"Photo 1\" creationDate=\"2024-05-01T11:00:00.000+0000\""
                + " modificationDate=\"2024-05-01T12:00:00.000+0000\" photoSignature=\"dev1photo-1\">"
                + "<photoImageData format=\"png\">" + png(0xFF2060C0) + "</photoImageData>"
                + "<photoMaskData format=\"png\">" + png(0xFFFFFFFF) + "</photoMaskData>"
                + "<masks>" + color("mask", first, "luminosity=\"0.5\" textureScale=\"2.0\" name=\"Wall\" note=\"\"")
                + color("mask", second, "luminosity=\"\" textureScale=\"\" name=\"Door\" note=\"\"") + "</masks>"
                + "<colorSample creationDate=\"2024-05-01T11:00:00.000+0000\">" + color("color", first, "") + "</colorSample>"
                + "</photo>"
                + "<colorSample creationDate=\"2024-05-01T13:00:00.000+0000\">" + color("color", first, "")
                + "<color swatchName=\"Other Paints\" swatchServerID=\"9999\" swatchColorCode=\"OP-1\" swatchColorName=\"Sand\"/>"
                + "</colorSample>"
                + "<voiceNote encoder=\"AAC\" formatContainer=\"AAC\">" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "</voiceNote>"
                + "<contact format=\"vCard\">BEGIN:VCARD\nVERSION:3.0\nFN:Ana Cruz\nEND:VCARD\n</contact>"
                + "</project></renritoExchangeDocument>";
    }

    @Test
    public void readsEachElementOfAProject() throws Exception {
        // Read-contacts permission is granted and a contact with the vCard's full name is added
        // first. Its id is then expected as the project's contact id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        long ana = android.content.ContentUris.parseId(PhoneContacts.add("Ana Cruz"));
        ProjectImporter importer = new ProjectImporter();
        String content = document();
        // A new project is valid and is found. hasDataChanges stays false because there was
        // nothing stored to update.
        assertTrue(importer.isValidImport(content, ".colorgram"));
        assertTrue(importer.hasProject(content));
        assertFalse(importer.hasDataChanges());

        Project project = Project.findByUuid("dev1project-1");
        assertEquals("Garden", project.getName());
        assertEquals("Fence", project.getNotes());
        // The expected string leaves out the empty second street line and the empty state.
        assertEquals("3 Luna Road\n6000 Cebu\nPhilippines", project.formatAddress());
        assertEquals(10.3, project.getLocationLatitude(), 1e-9);
        assertEquals(123.9, project.getLocationLongitude(), 1e-9);
        assertEquals(StringChecks.parseDate("2024-05-02T10:00:00.000+0000"), project.getModificationDate());
        assertEquals(ana, project.getContactId().longValue());
        // The voice note is stored in the files directory under the project id plus ".m4a", and it
        // holds the decoded Base64 bytes.
        assertEquals(project.getProjectId() + ".m4a", project.getVoiceNoteURL());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(app.getFilesDir(), project.getVoiceNoteURL()).toPath()));

        Photo photo = project.getPhotos().get(0);
        assertEquals("Photo 1", photo.getName());
        assertEquals("dev1photo-1", photo.getPhotoSignature());
        File files = app.getFilesDir();
        // The image is saved as the photo's image file name plus ".png" and the mask as the same
        // name plus "_mask.png". Each is checked by the colour png() filled it with.
        assertEquals(0xFF2060C0, BitmapFactory.decodeFile(new File(files, photo.getImageFileName() + ".png").getPath()).getPixel(1, 1));
        assertEquals(0xFFFFFFFF, BitmapFactory.decodeFile(new File(files, photo.getImageFileName() + "_mask.png").getPath()).getPixel(1, 1));
        ColorSample masks = photo.getMaskColorSample();
        assertEquals(2, masks.getColorCount());
        // Positions are 1-based. The first mask's luminosity of 0.5 comes back through getBleach.
        assertEquals(0.5, masks.getColorByPosition(1).getBleach(), 1e-9);
        assertEquals(2.0f, masks.getColorByPosition(1).getTextureScale(), 1e-6);
        // The second mask's empty luminosity and texture scale still leave its colour resolvable
        // to `second`.
        assertEquals(second.getCode(), masks.getColorByPosition(2).resolveSwatchColor().getCode());
        assertEquals(first.getCode(), photo.getColorSample().getColorByPosition(1).resolveSwatchColor().getCode());
        // The sample nested in the photo gets the photo sample type, whereas the project-level one
        // gets the projects type.
        assertEquals(ColorSample.SAMPLE_TYPE_PHOTO, photo.getColorSample().getSampleType().intValue());

        List<ColorSample> samples = project.getColorSamples();
        // Only the project-level sample is counted here; the photo's own sample is not in this
        // list.
        assertEquals(1, samples.size());
        assertEquals(ColorSample.SAMPLE_TYPE_PROJECTS, samples.get(0).getSampleType().intValue());
        assertEquals(first.getCode(), samples.get(0).getColorByPosition(1).resolveSwatchColor().getCode());
        // a colour of a swatch this phone lacks comes with an imported swatch of its own
        SwatchColor sand = samples.get(0).getColorByPosition(2).resolveSwatchColor();
        assertEquals("OP-1", sand.getCode());
        assertEquals("Other Paints", sand.getPage().getSwatch().getName());
    }

    @Test
    public void aMalformedOrForeignDocumentIsRefusedAndImportsNothing() {
        ProjectImporter importer = new ProjectImporter();
        String content = document();
        // The content is cut just before the first closing photo tag, so the XML is left unclosed
        // and the document is refused.
        String truncated = content.substring(0, content.indexOf("</photo>"));
        assertFalse(importer.isValidImport(truncated, ".colorgram"));
        assertFalse(importer.isValidImport(null, ".colorgram"));
        // A project element under a root other than the exchange document is not taken as a
        // project.
        assertFalse(importer.hasProject("<svg><project name=\"Garden\"/></svg>"));
        // None of the refused inputs stored the project.
        assertNull(Project.findByUuid("dev1project-1"));
    }

    @Test
    public void theSameProjectAgainIsNotDuplicated() {
        // A single importer is used for the first two calls, so the second call sees the project
        // the first one stored.
        ProjectImporter importer = new ProjectImporter();
        String content = document();
        assertTrue(importer.hasProject(content));
        // the same modification date: nothing to update, nothing added
        assertFalse(importer.hasProject(content));
        assertFalse(importer.hasDataChanges());
        // The project and photo counts stay at one after the repeated import.
        assertEquals(1, app.daoSession.getProjectDao().count());
        assertEquals(1, app.daoSession.getPhotoDao().count());
        // another modification date: the changes wait for the update screen; photo and sample stay single
        importer = new ProjectImporter();
        assertTrue(importer.hasProject(content.replace("2024-05-02T10:00:00.000+0000", "2024-06-02T10:00:00.000+0000")
                .replace("notes=\"Fence\"", "notes=\"Gate\"")));
        assertTrue(importer.hasDataChanges());
        // The stored project keeps its old notes. The new notes wait in pendingUpdate on the
        // project the importer put first in projectSelection.
        Project project = app.projectSelection.get(0);
        assertEquals("Fence", project.getNotes());
        assertEquals("Gate", project.pendingUpdate.getNotes());
        assertEquals(1, app.daoSession.getPhotoDao().count());
        // The photo and the project-level sample are not added a second time by the update.
        assertEquals(1, project.getColorSamples().size());
    }

    @Test
    public void aProjectAndPhotoStoredWithoutDatesTakeTheImportAsAnUpdate() {
        // After a first import, the stored project's and photo's modification dates are cleared
        // and saved.
        assertTrue(new ProjectImporter().hasProject(document()));
        Project project = app.daoSession.getProjectDao().loadAll().get(0);
        project.setModificationDate(null);
        project.update();
        Photo photo = app.daoSession.getPhotoDao().loadAll().get(0);
        photo.setModificationDate(null);
        app.daoSession.getPhotoDao().update(photo);
        ProjectImporter importer = new ProjectImporter();
        // With no stored dates to compare, the same document counts as a change.
        assertTrue(importer.hasProject(document()));
        assertTrue(importer.hasDataChanges());
    }

    /** ProjectImportHandler: a voice note's data ends with it and never takes the place of a later texture's image. */
    @Test
    public void aVoiceNoteNeverBecomesALaterTexturesImage() throws Exception {
        // A stored current project is set up first, because the handler here is run directly
        // rather than through ProjectImporter.
        app.currentProject = new Project();
        app.daoSession.getProjectDao().insert(app.currentProject);
        // Both samples nest this same texture. Only the first carries PNG data, and the second is
        // empty.
        String texture = "<texture textureName=\"Linen\" textureID=\"7\" textureGroupName=\"Walls\" textureGroupID=\"3\""
                + " textureType=\"AlphaBlending\" format=\"png\">";
        // The voice note comes between the two samples, so its data must end with its element.
        String document = "<renritoExchangeDocument><project name=\"Hall\">"
                + "<colorSample creationDate=\"2024-05-01T13:00:00.000+0000\">" + color("color", first, "").replace("/>", ">")
                + texture + png(0xFF808040) + "</texture></color></colorSample>"
                + "<voiceNote>" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP) + "</voiceNote>"
                + "<colorSample creationDate=\"2024-05-02T13:00:00.000+0000\">" + color("color", second, "").replace("/>", ">")
                + texture + "</texture></color></colorSample>"
                + "</project></renritoExchangeDocument>";
        // The document is parsed as UTF-8 bytes straight into a new ProjectImportHandler.
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)), new ProjectImportHandler());
        // The texture found by name still holds the first sample's image colour. That shows
        // neither the voice note's data nor the empty second texture replaced it.
        File image = new File(app.getFilesDir(), Texture.findByName("Linen").getImageURL());
        assertEquals(0xFF808040, BitmapFactory.decodeFile(image.getPath()).getPixel(1, 1));
    }
}
