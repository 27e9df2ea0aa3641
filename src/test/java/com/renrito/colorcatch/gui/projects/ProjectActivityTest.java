/*
 * Robolectric tests of the project page. Each test opens a fresh project from the main screen's
 * projects tab and drives its dialogs and child screens. A child screen is opened by following the
 * intent the page started, and its result is handed back with receiveResult. The tests then check
 * the views and what the dao session stored. The public static helpers chain into buildProject and
 * are shared with other tests. State passes between screens through the application's
 * currentProject, currentPhoto and currentColorSample.
 */
package com.renrito.colorcatch.gui.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.colors.ColorSelectActivityTest;
import com.renrito.colorcatch.gui.local_gallery.GalleryActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivityTest;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ProjectInfoAdapter;
import unnamed.ShareIntents;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

    /** Opens the projects tab of the main screen and creates a project there. */
    public static ProjectActivity newProject() {
        // Tab 0 is the projects tab; its add button creates the project, and the page's started
        // intent is waited for and followed to get a live ProjectActivity.
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchActivityTest.tab(main, 0).getView().findViewById(R.id.addItemButton).performClick();
        return AppRun.follow(AppRun.nextStarted(main, 5000));
    }

    /** Taps an item of the list dialog on top. */
    public static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** The row at this position of the project page, scrolled into view. */
    public static View row(Activity page, int position) {
        RecyclerView list = page.findViewById(R.id.projectRecyclerView);
        // Scrolling, then idling the main looper, lets the list lay the row out; without it, a
        // position off screen has no view holder and the lookup returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types into the text field of a row and presses the keyboard's done. */
    public static void type(View row, String text) {
        // The row must be a TextInputLayout; the text is set before the done action fires, so
        // whatever reacts to done sees the new text.
        EditText edit = ((TextInputLayout) row).getEditText();
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.itemText)).getText().toString();
    }

    /** The project's information rows, last on the page. */
    public static final int TITLE = 0, LOCATION = 1, CONTACT = 2, NOTES = 3, VOICE = 4;

    public static View info(ProjectActivity page, int row) {
        // The five information rows end the list, so they are counted back from the adapter's
        // size; for example, a new project has 9 items, giving TITLE position 4 and VOICE position
        // 8.
        return row(page, page.sectionAdapter.getItemCount() - 5 + row);
    }

    @Test
    public void pageOpensFromTheProjectsTabAndGoesBack() {
        // A new project has no photos, so row 0 is the photos heading, row 1 the colour-samples
        // heading, row 2 their content and row 3 the information heading.
        ProjectActivity page = newProject();
        Project project = ColorcatchApplication.getInstance().currentProject;
        assertEquals(project.getName(), ((MaterialToolbar) page.findViewById(R.id.topMaterialAppBar)).getTitle());
        assertEquals(page.getString(R.string.project_photos), ((TextView) row(page, 0)).getText().toString());
        assertEquals(page.getString(R.string.project_color_samples), ((TextView) row(page, 1)).getText().toString());
        assertEquals(page.getString(R.string.project_project_information), ((TextView) row(page, 3)).getText().toString());
        assertEquals(project.getName(), ((TextInputLayout) info(page, TITLE)).getEditText().getText().toString());
        assertEquals(page.getString(R.string.project_do_location), text(info(page, LOCATION)));
        page.onBackPressed();
        // Going back from the page starts the main screen again.
        assertEquals(ColorcatchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sets the project's address by hand: the street, 1000 Manila, the Philippines. */
    public static void setAddress(ProjectActivity page, String street) {
        info(page, LOCATION).performClick();
        // The location row opens the address editor, whose intent is kept so its result can be
        // delivered to the page afterwards.
        Intent edit = AppRun.nextStarted(page, 10000);
        LocationEditActivity location = AppRun.follow(edit);
        ((TextInputLayout) location.findViewById(R.id.street1EditText)).getEditText().setText(street);
        ((TextInputLayout) location.findViewById(R.id.postalCodeEditText)).getEditText().setText("1000");
        ((TextInputLayout) location.findViewById(R.id.cityEditText)).getEditText().setText("Manila");
        MaterialAutoCompleteTextView country = (MaterialAutoCompleteTextView)
                ((TextInputLayout) location.findViewById(R.id.countrySpinner)).getEditText();
        country.setText("Philippines");
        country.showDropDown();
        // The country drop-down fills its filtered list on the main looper, so it is idled before
        // the first entry is selected and completed.
        shadowOf(Looper.getMainLooper()).idle();
        country.setListSelection(0);
        country.performCompletion();
        ((MaterialToolbar) location.findViewById(R.id.locationtopMaterialAppBar)).getMenu()
                .performIdentifierAction(R.id.save_location, 0);
        // Robolectric does not carry a result back by itself, so the editor's OK is handed to the
        // page explicitly.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
    }

    /** An address saved with the country the editor shows keeps it; an address without a country shows again. */
    @Test
    public void anAddressKeepsTheCountryShownAndShowsAgainWithoutOne() {
        ProjectActivity page = newProject();
        info(page, LOCATION).performClick();
        // Only the street is filled in, and it is saved without the result being handed back; the
        // assertions read the shared current project directly.
        LocationEditActivity location = AppRun.follow(AppRun.nextStarted(page, 10000));
        ((TextInputLayout) location.findViewById(R.id.street1EditText)).getEditText().setText("12 Rizal Street");
        ((MaterialToolbar) location.findViewById(R.id.locationtopMaterialAppBar)).getMenu()
                .performIdentifierAction(R.id.save_location, 0);
        Project project = ColorcatchApplication.getInstance().currentProject;
        // With no country chosen, the saved country is the device locale's country code.
        assertEquals(Locale.getDefault().getCountry(), project.getLocationCountry());
        // The country is blanked by hand so that reopening the editor shows that a country-less
        // address still loads its street.
        project.setLocationCountry("");
        info(page, LOCATION).performClick();
        location = AppRun.follow(AppRun.nextStarted(page, 10000));
        assertEquals("12 Rizal Street", ((TextInputLayout) location.findViewById(R.id.street1EditText)).getEditText().getText().toString());
    }

    /** Adds the bundled gallery's first picture; returns the painting screen's intent. */
    public static Intent addGalleryPhoto(ProjectActivity page) {
        // The camera feature is switched on before the add-photo dialog is built; item 2 of that
        // dialog leads to the bundled gallery.
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        page.findViewById(R.id.add_photo_button).performClick();
        chooseItem(2);
        Intent pick = AppRun.nextStarted(page, 10000);
        GalleryActivity gallery = AppRun.follow(pick);
        GridView grid = gallery.findViewById(R.id.gvGallery);
        // The first picture is tapped, the looper is idled so the tap's posted work finishes, and
        // then the same cell is tapped again.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        // The gallery's own result code and intent are forwarded, so the page receives whatever
        // the gallery chose.
        shadowOf(page).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The page reacts to the picked picture by starting the painting screen, and that intent
        // is returned.
        return AppRun.nextStarted(page, 10000);
    }

    @Test
    public void photoFromTheBundledGalleryOpensInPainting() {
        ProjectActivity page = newProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Intent painting = addGalleryPhoto(page);
        assertEquals(PaintingActivity.class.getName(), painting.getComponent().getClassName());
        Photo photo = app.currentPhoto;
        assertEquals(0xFF1E88E5, photo.bitmap.getPixel(0, 0)); // room_blue
        assertNotNull(photo.maskBitmap);
        assertNotNull(photo.getColorSample());
        // The stored photo row carries the current project's id, so the photo was saved under this
        // project.
        assertEquals(app.currentProject.getProjectId().longValue(), app.daoSession.getPhotoDao().load(photo.getId()).getProjectId());
    }

    /** Adds the picture, picked in the phone's gallery; returns the painting's intent. */
    public static Intent addFilePhoto(ProjectActivity page, Bitmap bitmap) throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Storage permissions are granted up front, so reading the picked file is not held up by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A resolve info for the pick-image intent makes the package manager report an app that
        // can handle it; the package and activity names are placeholders the test makes up.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(ShareIntents.createPickImageIntent(), gallery);
        // The bitmap is written as a PNG into the cache directory, and its file uri is the picked
        // picture; PNG is lossless, so pixel colours survive the round trip.
        File picture = new File(app.getCacheDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        page.findViewById(R.id.add_photo_button).performClick();
        // Item 1 of the add-photo dialog is the phone's gallery, answered below with the file's
        // uri.
        chooseItem(1);
        Intent pick = AppRun.nextStarted(page, 10000);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The painting intent is waited for longer than the other steps.
        return AppRun.nextStarted(page, 20000);
    }

    /** Opens the painting screen and leaves it saving the photo; the project page it returns to. */
    public static ProjectActivity saveInPainting(Intent intent) {
        PaintingActivity painting = AppRun.follow(intent);
        // doneWithPainting is called only once canUsePainting reports true, waiting for it for up
        // to 10000.
        AppRun.waitFor(painting::canUsePainting, 10000);
        painting.doneWithPainting(null);
        // Item 0 of the dialog that doneWithPainting opens saves the photo, after which painting
        // starts the project page and that page is followed.
        chooseItem(0);
        return AppRun.follow(AppRun.nextStarted(painting, 10000));
    }

    @Test
    public void photoFromAFileIsSavedOpenedAndDeleted() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Bitmap wall = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The whole bitmap is one colour, so any pixel checked later, such as (5, 5), must read
        // 0xFF336699.
        wall.eraseColor(0xFF336699);
        Intent painting = addFilePhoto(newProject(), wall);
        assertEquals(PaintingActivity.class.getName(), painting.getComponent().getClassName());
        Photo photo = app.currentPhoto;
        assertEquals(0xFF336699, photo.bitmap.getPixel(5, 5));
        // A mask PNG is written next to the picture, named after the image file with "_mask.png".
        assertTrue(new File(app.getFilesDir(), photo.getImageFileName() + "_mask.png").exists());
        ProjectActivity page = saveInPainting(painting);

        // a tap opens the stored photo, a long press deletes it
        assertEquals(photo.getName(), text(row(page, 1)));
        // Clearing currentPhoto means the colour check after the tap can pass only if the tap
        // loaded the photo again.
        app.currentPhoto = null;
        row(page, 1).performClick();
        assertEquals(PaintingActivity.class.getName(), AppRun.nextStarted(page, 10000).getComponent().getClassName());
        assertEquals(0xFF336699, app.currentPhoto.bitmap.getPixel(5, 5));
        // A fresh page stands in for coming back from painting before the long press.
        page = AppRun.follow(new Intent(app, ProjectActivity.class));
        row(page, 1).performLongClick();
        // Deleting removes the photo row and its PNG, and row 1 reverts to the colour-samples
        // heading.
        chooseItem(0);
        assertTrue(app.daoSession.getPhotoDao().loadAll().isEmpty());
        assertFalse(new File(app.getFilesDir(), photo.getImageFileName() + ".png").exists());
        assertEquals(page.getString(R.string.project_color_samples), ((TextView) row(page, 1)).getText().toString());
    }

    /** A second and a third photo start from the last photo's colours and are saved beside it. */
    @Test
    public void morePhotosStartFromTheLastPhotosColours() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Bitmap wall = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ProjectActivity page = saveInPainting(addFilePhoto(newProject(), wall));
        // The swatch id of colour position 1 in the first photo's mask sample, which later photos
        // must start from.
        Long first = app.currentPhoto.getMaskColorSample().getColorByPosition(1).getSwatchColorId();
        for (int photos = 2; photos <= 3; photos++) {
            // Photo two comes from a file and photo three from the bundled gallery, so both ways
            // of adding are checked against the first photo's colour.
            page = saveInPainting(photos == 2 ? addFilePhoto(page, wall) : addGalleryPhoto(page));
            assertEquals(first, app.currentPhoto.getMaskColorSample().getColorByPosition(1).getSwatchColorId());
            assertEquals(photos, app.daoSession.getPhotoDao().loadAll().size());
        }
    }

    /** Adds a colour sample of one colour, picked in the colour screen's field; returns it. */
    public static ColorSample addSample(ProjectActivity page, float fx, float fy) {
        page.findViewById(R.id.add_colorsample_Button).performClick();
        Intent select = AppRun.nextStarted(page, 10000);
        ColorSelectActivity screen = AppRun.follow(select);
        ColorSelectActivityTest.pickInField(screen, fx, fy);
        // The sample is taken before saving, while the colour screen still holds it as the current
        // sample.
        ColorSample sample = ColorcatchApplication.getInstance().currentColorSample;
        ColorSelectActivityTest.click(screen, R.string.global_save);
        // The colour screen's own result code is forwarded to the page, so the page updates only
        // if that screen reported success.
        shadowOf(page).receiveResult(select, shadowOf(screen).getResultCode(), null);
        return sample;
    }

    @Test
    public void colourSamplesAreAddedEditedSharedAndDeleted() {
        ProjectActivity page = newProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorSample sample = addSample(page, 0.3f, 0.4f);
        Long projectId = app.currentProject.getProjectId();
        assertEquals(1, app.daoSession.getColorSampleDao().findByProjectId(projectId).size());
        // The sample content sits in row 2 as a grid, with one cell per sample.
        GridView colours = row(page, 2).findViewById(R.id.colorSampleGridView);
        assertEquals(1, colours.getCount());

        // a tap edits it in the colour screen; saved again, it keeps its colour
        shadowOf(colours).performItemClick(0);
        Intent edit = AppRun.nextStarted(page, 10000);
        ColorSelectActivity screen = AppRun.follow(edit);
        // Tapping the cell makes the stored sample current again instead of creating a new one.
        assertEquals(sample.getSampleId(), app.currentColorSample.getSampleId());
        ColorSelectActivityTest.click(screen, R.string.global_save);
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
        // Saving the edit does not add a colour row; there is still exactly one.
        assertEquals(1, app.daoSession.getColorDao().loadAll().size());
        // The grid is looked up again because the row may have been rebound after the result
        // arrived.
        colours = row(page, 2).findViewById(R.id.colorSampleGridView);
        assertEquals(1, colours.getCount());

        // Long-press item 0 shares; the started intent is a chooser that wraps the mail intent in
        // EXTRA_INTENT.
        colours.getOnItemLongClickListener().onItemLongClick(colours, null, 0, 0);
        chooseItem(0);
        Intent mail = ((Intent) AppRun.nextStarted(page, 10000).getParcelableExtra(Intent.EXTRA_INTENT));
        SwatchColor colour = sample.getColorByPosition(1).resolveSwatchColor();
        // The mail text carries the code of the sample's swatch colour, resolved from colour
        // position 1.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(colour.getCode()));

        colours = row(page, 2).findViewById(R.id.colorSampleGridView);
        colours.getOnItemLongClickListener().onItemLongClick(colours, null, 0, 0);
        // Long-press item 1 deletes the sample from the database, and the row then shows its
        // empty-list view.
        chooseItem(1);
        assertTrue(app.daoSession.getColorSampleDao().findByProjectId(projectId).isEmpty());
        assertEquals(View.VISIBLE, row(page, 2).findViewById(R.id.empty_list_item).getVisibility());
    }

    /** The phone's geocoder: every place is 5 Ayala Avenue, 1226 Makati, the Philippines. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "5 Ayala Avenue");
            address.setPostalCode("1226");
            address.setLocality("Makati");
            address.setCountryCode("PH");
            return Collections.singletonList(address);
        }
    }

    /**
     * The geocoder shadow is active only for this test.
     */
    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void locationComesFromTheDevice() {
        ProjectActivity page = newProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Fine-location permission and an enabled GPS provider let the location icon's request go
        // ahead without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The icon inside the location row, not the row itself, asks the device for its position.
        info(page, LOCATION).findViewById(R.id.itemIcon).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.55);
        here.setLongitude(121.02);
        here.setTime(System.currentTimeMillis());
        // The simulated fix goes to the listeners registered after the icon tap; idling the looper
        // runs their posted work, including the geocoding and the database write.
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        Project stored = app.daoSession.getProjectDao().load(app.currentProject.getProjectId());
        assertEquals(14.55, stored.getLocationLatitude(), 1e-9);
        assertEquals(121.02, stored.getLocationLongitude(), 1e-9);
        // The address text shows the address line, then postal code and locality, then the country
        // name displayed for the code PH.
        assertEquals("5 Ayala Avenue\n1226 Makati\nPhilippines", text(info(page, LOCATION)));
    }

    /** Picks a contact of the phone (added to it first) for the project; its uri. */
    public static Uri attachContact(ProjectActivity page, String name) {
        shadowOf(ColorcatchApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Uri contact = PhoneContacts.add(name);
        page.findViewById(R.id.add_contact_button).performClick();
        // Item 0 of the add-contact dialog starts an ACTION_PICK, which is answered with the
        // contact's uri.
        chooseItem(0);
        Intent pick = AppRun.nextStarted(page, 10000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        return contact;
    }

    @Test
    public void contactIsPickedOpenedAndRemoved() {
        ProjectActivity page = newProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Uri ana = attachContact(page, "Ana Cruz");
        // The project stores the id at the end of the picked contact uri.
        assertEquals(ContentUris.parseId(ana), app.daoSession.getProjectDao().load(app.currentProject.getProjectId()).getContactId().longValue());
        assertEquals("Ana Cruz", text(info(page, CONTACT)));

        info(page, CONTACT).performClick();
        // Tapping the contact row opens the contact by its uri.
        assertEquals(ana, AppRun.nextStarted(page, 10000).getData());
        info(page, CONTACT).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.daoSession.getProjectDao().load(app.currentProject.getProjectId()).getContactId());
        assertEquals(page.getString(R.string.global_empty_list), text(info(page, CONTACT)));
    }

    @Test
    public void voiceNoteIsRecordedPlayedAndDeleted() {
        ProjectActivity page = newProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Recording needs the audio permission, which is granted before the first press.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View voice = info(page, VOICE);
        // The first press of the record-stop button starts recording, with play disabled during
        // it; the second stops it and stores the note as the project id plus ".m4a".
        voice.findViewById(R.id.recStopBtn).performClick();
        assertFalse(voice.findViewById(R.id.playBtn).isEnabled());
        voice.findViewById(R.id.recStopBtn).performClick();
        String note = app.currentProject.getProjectId() + ".m4a";
        assertEquals(note, app.daoSession.getProjectDao().load(app.currentProject.getProjectId()).getVoiceNoteURL());

        // Robolectric's media player shadow plays only sources registered with media info, here
        // 1000 long with no preparation delay, so the stored file is registered before pressing
        // play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), note).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.playBtn).performClick();
        assertTrue(((ProjectInfoAdapter) page.infoAdapter).player.isPlaying());
        // Pressing record-stop during playback stops the player, and the adapter drops it to null.
        voice.findViewById(R.id.recStopBtn).performClick();
        assertNull(page.infoAdapter.player);

        voice.findViewById(R.id.deleteBtn).performClick();
        // Deleting clears the stored voice note name.
        assertNull(app.daoSession.getProjectDao().load(app.currentProject.getProjectId()).getVoiceNoteURL());
    }

    /**
     * From the start: a project named Kitchen, with the note "Two coats", its address set by hand,
     * two colour samples, the contact Ana Cruz and a photo of the bundled gallery saved in the
     * painting screen; the project page it ends on.
     */
    public static ProjectActivity buildProject() {
        ProjectActivity page = newProject();
        type(info(page, TITLE), "Kitchen");
        type(info(page, NOTES), "Two coats");
        setAddress(page, "12 Rizal Street");
        addSample(page, 0.3f, 0.4f);
        addSample(page, 0.7f, 0.6f);
        attachContact(page, "Ana Cruz");
        // The photo is added last, so the page that painting returns to shows every part built
        // here.
        return saveInPainting(addGalleryPhoto(page));
    }

    @Test
    public void projectIsEmailedAndHoldsAllOfItWhenOpenedAgain() {
        ProjectActivity page = buildProject();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ((MaterialToolbar) page.findViewById(R.id.topMaterialAppBar)).getMenu().performIdentifierAction(R.id.export_project, 0);
        chooseItem(0);
        Intent mail = AppRun.nextStarted(page, 10000).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title, the three lines of the address, and then the notes, each
        // on its own line.
        assertTrue(text, text.startsWith("Kitchen\n12 Rizal Street\n1000 Manila\nPhilippines\nTwo coats\n"));
        for (ColorSample sample : app.currentProject.getColorSamples()) {
            assertTrue(text.contains(sample.getColorByPosition(1).resolveSwatchColor().getCode()));
        }
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the photo's PNG is attached, so there is one stream.
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith(app.currentProject.getPhotos().get(0).getImageFileName() + ".png"));

        // as after a restart, the projects are read anew from the database, then opened from the tab
        page.onBackPressed();
        ColorcatchActivity main = AppRun.follow(AppRun.nextStarted(page, 10000));
        // Clearing the dao caches forces loadProjects and the later reads to come from the
        // database rather than from objects already in memory.
        app.daoSession.clearCaches();
        app.loadProjects();
        RecyclerView projects = ColorcatchActivityTest.tab(main, 0).getView().findViewById(R.id.recyclerView);
        // The projects list fills asynchronously, so the test waits until its first row has a view
        // holder before tapping it.
        AppRun.waitFor(() -> projects.findViewHolderForAdapterPosition(0) != null, 5000);
        projects.findViewHolderForAdapterPosition(0).itemView.performClick();
        page = AppRun.follow(AppRun.nextStarted(main, 10000));
        assertEquals(app.currentProject.getPhotos().get(0).getName(), text(row(page, 1)));
        // With one photo, rows 0 to 2 are the photos heading, the photo and the samples heading,
        // so the two samples fill rows 3 and 4 and their grids together hold 2 cells.
        assertEquals(2, ((GridView) row(page, 3).findViewById(R.id.colorSampleGridView)).getCount()
                + ((GridView) row(page, 4).findViewById(R.id.colorSampleGridView)).getCount());
        assertEquals("Kitchen", ((TextInputLayout) info(page, TITLE)).getEditText().getText().toString());
        assertEquals("12 Rizal Street\n1000 Manila\nPhilippines", text(info(page, LOCATION)));
        assertEquals("Ana Cruz", text(info(page, CONTACT)));
        assertEquals("Two coats", ((TextInputLayout) info(page, NOTES)).getEditText().getText().toString());
    }
}
