/*
 * Checks the app's exchange file both ways. A project or a colour sample is exported through the
 * share sheet, the file is parsed as XML and checked field by field, and then the same file is
 * imported into a wiped install by a VIEW intent. The helpers chain as follows: exportProject or a
 * long press triggers the export, shared copies the file out of the share intent, freshInstall
 * empties the database and files, and open resolves the activity that handles the file. A second
 * export of a changed project must lead to the merge screen, and a file of another kind must be
 * refused.
 */
package com.renrito.colorcatch.gui.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivityTest;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivityTest;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivityTest;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import ezvcard.Ezvcard;
import unnamed.ColorSampleViewHolder;
import unnamed.ColorsFragment;
import unnamed.ColorsFragmentTest;
import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    /** The file the screen's export hands to the share sheet, copied as another phone receives it. */
    static File shared(android.app.Activity screen, String copyName) throws Exception {
        // The export starts a chooser whose target send intent sits in EXTRA_INTENT. The wait
        // allows up to 10000 ms for it to be started.
        Intent send = AppRun.nextStarted(screen, 10000).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File received = new File(screen.getCacheDir(), copyName);
        // The file is found in the storage folder by the URI's last path segment. It is copied
        // into the cache folder because freshInstall deletes the files folder but leaves the
        // cache.
        Files.copy(new File(FileUtils.getStorageDir(), uri.getLastPathSegment()).toPath(), received.toPath());
        return received;
    }

    /** Exports the project of the page through its share menu. */
    static File exportProject(ProjectActivity page, String copyName) throws Exception {
        ((MaterialToolbar) page.findViewById(R.id.topMaterialAppBar)).getMenu().performIdentifierAction(R.id.export_project, 0);
        // Item 1 of the list the export menu opens is the one that leads to the share sheet.
        ProjectActivityTest.chooseItem(1);
        return shared(page, copyName);
    }

    /** The state of a new install past its first run: no projects, photos, samples nor files. */
    static void freshInstall() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.daoSession.getProjectDao().deleteAll();
        app.daoSession.getPhotoDao().deleteAll();
        app.daoSession.getColorSampleDao().deleteAll();
        app.daoSession.getColorDao().deleteAll();
        // Without clearing the caches, entities loaded before the deletes could still be returned
        // by later loads.
        app.daoSession.clearCaches();
        for (File file : app.getFilesDir().listFiles()) {
            file.delete();
        }
        // Reloading after the deletes leaves app.projects empty. The in-memory fields below are
        // reset too, since the deletes alone do not touch them.
        app.loadProjects();
        app.myColors = new ArrayList<>();
        app.currentProject = null;
    }

    /** Opens the shared file in the app, as a mail or file app does (VIEW); the import screen. */
    static ImportActivity open(File file) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // The permissions are granted first so that the import can write storage and create the
        // project's contact.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Uri shared = FileProvider.getUriForFile(app, FileUtils.getFileProviderAuthority(), file);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/octet-stream");
        // Resolving the implicit VIEW intent checks that the app's manifest accepts an
        // octet-stream content URI. setClassName then makes the intent explicit so AppRun.follow
        // can start that activity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return AppRun.follow(view);
    }

    /**
     * Only direct child elements with the tag are returned, in document order, skipping text
     * nodes. This keeps a photo's colorSample apart from the project's own colorSample, which a
     * search of all descendants would mix together.
     */
    static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                found.add((Element) node);
            }
        }
        return found;
    }

    /**
     * Gives, for each sample in list order, the code of the swatch colour at position 1. Two lists
     * compare equal only if both codes and order match.
     */
    static List<String> codes(List<ColorSample> samples) {
        List<String> codes = new ArrayList<>();
        for (ColorSample sample : samples) {
            codes.add(sample.getColorByPosition(1).resolveSwatchColor().getCode());
        }
        return codes;
    }

    @Test
    public void projectIsExportedInTheExchangeFormat() throws Exception {
        ProjectActivity page = ProjectActivityTest.buildProject();
        Project project = ColorcatchApplication.getInstance().currentProject;
        File file = exportProject(page, "Kitchen.colorgram");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        assertEquals("renritoExchangeDocument", root.getTagName());
        Element exported = children(root, "project").get(0);
        assertEquals("Kitchen", exported.getAttribute("name"));
        assertEquals("Two coats", exported.getAttribute("notes"));
        assertEquals("12 Rizal Street", exported.getAttribute("locationStreet1"));
        assertEquals("1000", exported.getAttribute("locationCP"));
        assertEquals("Manila", exported.getAttribute("locationCity"));
        assertEquals("PH", exported.getAttribute("locationCountry"));
        assertEquals(project.getProjectUUID(), exported.getAttribute("projectUUID"));

        Element photo = children(exported, "photo").get(0);
        // The image is a Base64 PNG inside the XML. Its top-left pixel must match the colour the
        // built project's photo carries.
        byte[] png = Base64.decode(children(photo, "photoImageData").get(0).getTextContent(), Base64.DEFAULT);
        assertEquals(0xFF1E88E5, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
        assertFalse(children(photo, "photoMaskData").get(0).getTextContent().isEmpty());
        // The photo keeps its masks as five mask elements under one masks element, plus its own
        // single-colour sample.
        assertEquals(5, children(children(photo, "masks").get(0), "mask").size());
        assertEquals(1, children(photo, "colorSample").size());

        List<String> exportedCodes = new ArrayList<>();
        for (Element sample : children(exported, "colorSample")) {
            exportedCodes.add(children(sample, "color").get(0).getAttribute("swatchColorCode"));
        }
        // The project-level samples must be exported in the same order the project lists them.
        assertEquals(codes(project.getColorSamples()), exportedCodes);
        Element contact = children(exported, "contact").get(0);
        assertEquals("vCard", contact.getAttribute("format"));
        // The contact is embedded as vCard text; parsing it with ez-vcard must give back the
        // contact's full name.
        assertEquals("Ana Cruz", Ezvcard.parse(contact.getTextContent()).first().getFormattedName().getValue());
    }

    @Test
    public void exportedProjectComesBackWholeInAFreshInstall() throws Exception {
        ProjectActivity page = ProjectActivityTest.buildProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        List<String> sampleCodes = codes(app.currentProject.getColorSamples());
        // The address is captured before the wipe so it can be compared with the imported
        // project's formatted address.
        String address = app.currentProject.formatAddress();
        File file = exportProject(page, "Kitchen.colorgram");

        freshInstall();
        ImportActivity screen = open(file);
        // A successful import ends by starting the main screen; the wait allows up to 10000 ms for
        // it.
        assertEquals(ColorcatchActivity.class.getName(), AppRun.nextStarted(screen, 10000).getComponent().getClassName());
        app.daoSession.clearCaches();
        List<Project> projects = app.daoSession.getProjectDao().loadAll();
        assertEquals(1, projects.size());
        Project project = projects.get(0);
        // The imported project must also be in the application's in-memory project list, not only
        // in the database.
        assertEquals(project.getProjectId(), app.projects.get(0).getProjectId());
        assertEquals("Kitchen", project.getName());
        assertEquals("Two coats", project.getNotes());
        assertEquals(address, project.formatAddress());
        assertEquals("Ana Cruz", unnamed.ContactResolver.getContactName(project.getContactId()));
        assertEquals(sampleCodes, codes(project.getColorSamples()));
        Photo photo = project.getPhotos().get(0);
        // The image is restored as a PNG named after the photo's image file name, with the mask
        // beside it under the "_mask.png" suffix.
        File image = new File(app.getFilesDir(), photo.getImageFileName() + ".png");
        assertEquals(0xFF1E88E5, BitmapFactory.decodeFile(image.getPath()).getPixel(0, 0));
        assertTrue(new File(app.getFilesDir(), photo.getImageFileName() + "_mask.png").exists());
        assertEquals(5, photo.getMaskColorSample().getColorCount());
        assertEquals(1, photo.getColorSample().getColorCount());
    }

    @Test
    public void importedChangesAreOfferedAndTheCheckedOnesSaved() throws Exception {
        ProjectActivity page = ProjectActivityTest.buildProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        File first = exportProject(page, "first.colorgram");
        // Only the notes and the street change between the two exports; name, contact, photos and
        // samples stay the same.
        ProjectActivityTest.type(ProjectActivityTest.info(page, ProjectActivityTest.NOTES), "Three coats");
        ProjectActivityTest.setAddress(page, "40 Mabini Street");
        File second = exportProject(page, "second.colorgram");

        freshInstall();
        open(first);
        // The first file creates the project. The second carries the same project, so instead of a
        // new project it leads to the merge screen.
        ImportActivity screen = open(second);
        Intent select = AppRun.nextStarted(screen, 10000);
        ProjectUpdateDatasSelectActivity merge = AppRun.follow(select);
        assertEquals("Two coats", merge.oldNotesCheck.getText().toString());
        assertEquals("Three coats", merge.newNotesCheck.getText().toString());
        assertTrue(merge.newNotesCheck.isChecked());
        // The new location is shown as three lines: street, postcode with city, and the country
        // name for the code "PH".
        assertEquals("40 Mabini Street\n1000 Manila\nPhilippines", merge.newLocationCheck.getText().toString());
        // Unchanged fields (name, contact) and the absent voice notes are hidden, so only the
        // differences are offered.
        assertEquals(View.GONE, merge.newNameCheck.getVisibility());
        assertEquals(View.GONE, merge.newContactCheck.getVisibility());
        assertEquals(View.GONE, merge.voiceNotesTitle.getVisibility());

        // The old and new location boxes work as a pair: unchecking the new one checks the old, so
        // the stored street is kept.
        merge.newLocationCheck.performClick();
        assertTrue(merge.oldLocationCheck.isChecked());
        ColorSelectActivityTest.click(merge, R.string.project_save);
        assertTrue(merge.isFinishing());
        app.daoSession.clearCaches();
        Project project = app.daoSession.getProjectDao().loadAll().get(0);
        assertEquals("Three coats", project.getNotes());
        assertEquals("12 Rizal Street", project.getLocationStreet1());
        // Saving the merge must not duplicate the photo or the two samples that both files carry.
        assertEquals(1, project.getPhotos().size());
        assertEquals(2, project.getColorSamples().size());
        // The merge screen's RESULT_OK is delivered back by hand to the import screen, which then
        // goes on to the main screen.
        shadowOf(screen).receiveResult(select, android.app.Activity.RESULT_OK, null);
        assertEquals(ColorcatchActivity.class.getName(), AppRun.nextStarted(screen, 10000).getComponent().getClassName());
    }

    @Test
    public void aFileOfAnotherKindIsRefused() throws Exception {
        AppRun.mainScreen();
        File other = new File(ColorcatchApplication.getInstance().getCacheDir(), "Kitchen.colorgram");
        // The file has the right extension but holds well-formed XML of another kind, so only its
        // content can decide the refusal.
        Files.write(other.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes());
        ImportActivity screen = open(other);
        assertEquals(screen.getString(R.string.import_error_message), AppRun.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ColorcatchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After the refusal the user is sent to the main screen, and no project row has been
        // created.
        assertTrue(ColorcatchApplication.getInstance().daoSession.getProjectDao().loadAll().isEmpty());
    }

    @Test
    public void colourSampleIsExportedAndImportedIntoMyColours() throws Exception {
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorsFragment tab = ColorsFragmentTest.myColours(main);
        // The grid of the first row of the My Colours list holds that row's colours. The long
        // press is sent straight to its listener with a null view and position 0.
        GridView row = ((ColorSampleViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(0)).gridView;
        row.getOnItemLongClickListener().onItemLongClick(row, null, 0, 0);
        // Item 2 of the list the long press opens is the one that exports the sample.
        ProjectActivityTest.chooseItem(2);
        File file = shared(main, "colorsample.colorgram");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        Element sample = children(root, "colorSample").get(0);
        // The exported colour must be the first colour of the default swatch, which the first
        // row's sample is expected to hold.
        String code = app.getDefaultSwatch().getFirstColor().getCode();
        assertEquals(code, children(sample, "color").get(0).getAttribute("swatchColorCode"));

        freshInstall();
        ColorcatchActivity next = AppRun.follow(AppRun.nextStarted(open(file), 10000));
        // Tab 1 is opened before checking, so that the screen has shown the imported sample.
        ColorcatchActivityTest.tab(next, 1);
        assertEquals(1, app.myColors.size());
        assertEquals(code, app.myColors.get(0).getColorByPosition(1).resolveSwatchColor().getCode());
    }
}
