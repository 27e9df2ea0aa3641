/*
 * Runs the screen for the active project: one RecyclerView whose ProjectSectionAdapter joins the
 * photo, color sample, title, detail, contact, note and info adapters under three header rows.
 * State is shared through the ColorcatchApplication singleton. currentProject is read on creation,
 * and currentPhoto, currentColorSample, currentSwatch and selectedColorPosition are set before the
 * photo loader, ColorSelectActivity or PaintingActivity is started. The FAB menu, dialogs and
 * adapter callbacks launch other screens with request codes. onActivityResult and
 * onRequestPermissionsResult route each answer back by its code, refresh the affected adapter and
 * recompute the header positions. Background tasks report back through onImageSaved,
 * onSampleStateChanged and onExportProgress.
 */
package com.renrito.colorcatch.gui.projects;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.local_gallery.GalleryActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.tasks.CreatePhotoForPaintingTask;
import com.renrito.colorcatch.gui.tasks.ImportLocalGalleryPhotoTask;
import com.renrito.colorcatch.gui.tasks.LoadWorkingPhotoTask;
import com.renrito.colorcatch.gui.tasks.ProjectEmailTask;
import com.renrito.colorcatch.gui.tasks.ViewPhotoTask;
import com.renrito.davies_colorgram.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.ColorSampleAdapter;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.Logger;
import unnamed.PaintingProcessor;
import unnamed.PermissionHelper;
import unnamed.PhotoAdapter;
import unnamed.ProjectAdapter;
import unnamed.ProjectContactAdapter;
import unnamed.ProjectInfoAdapter;
import unnamed.ProjectNoteAdapter;
import unnamed.ProjectSectionAdapter;
import unnamed.ProjectTitleAdapter;
import unnamed.ServiceAvailabilityChecker;
import unnamed.ShareIntents;
import unnamed.StringChecks;

/**
 * This class implements the Activity which "hosts" the current (active) project.<br>
 * It is composed of 3 sections:
 * <ul>
 *     <li>Photos</li>
 *     <li>Color Samples</li>
 *     <li>Project Information</li>
 * </ul>
 * <p>The Photo and ColorSample arrays are managed by dedicated Adapters.<br>
 * Upon deletion or addition the adapter is notified.</p>
 */
public class ProjectActivity extends BaseActivity implements PhotoAdapter.PhotoListener, ColorSampleAdapter.ItemActionListener, ProjectTitleAdapter.TitleListener, ProjectInfoAdapter.InfoListener, ProjectContactAdapter.ContactListener, Toolbar.OnMenuItemClickListener {

  /**
   * Draws header rows at the positions set by refreshSections around the content adapters. It is
   * built in onCreate only when a project exists, which is why onActivityResult checks it for null
   * before doing anything.
   */
  public ProjectSectionAdapter sectionAdapter;

  /**
   * Content adapters built by setupAdapters from the current project and passed to sectionAdapter.
   * The field names do not follow the types: contactAdapter holds the ProjectTitleAdapter and
   * rowAdapter holds the ProjectContactAdapter, so check the type before changing one.
   */
  public PhotoAdapter        photoAdapter;
  public ColorSampleAdapter colorSampleAdapter;
  public ProjectAdapter      detailAdapter;
  public ProjectContactAdapter rowAdapter;
  public ProjectNoteAdapter summaryAdapter;
  public ProjectTitleAdapter contactAdapter;
  public ProjectInfoAdapter  infoAdapter;

  /**
   * Set by onConfigurationChanged while batteryWarningDismissed is true, and cleared in onCreate
   * and before a photo picked in the older gallery mode is viewed.
   */
  public boolean reloadPending;
  /**
   * Top app bar whose title shows the project name; onTitleSaved updates it after a rename.
   */
  public MaterialToolbar     toolbar;


  /**
   * This method loads asynchronously the working photo.
   */
  public final void loadWorkingPhoto() {
    // Only load when a working photo is set
    if (ColorcatchApplication.getInstance().currentPhoto != null) {
      // The photo is loaded by LoadWorkingPhotoTask, which is handed this activity.
      LoadWorkingPhotoTask task = new LoadWorkingPhotoTask(this);
      task.execute();

    } else {
      // With no working photo there is nothing to load, so the activity closes.
      finish();
    }
  }

  /**
   * This method reloads the main activity.<br>
   *
   */
  public final void returnToMain() {
    // Starting ColorcatchActivity before finish() makes the back press, the toolbar navigation
    // button and the no-project path in onCreate all land on the main screen.
    Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class);
    startActivity(intent);
    finish();

  }

  /***
   * This method performs several tasks:
   * <ul>
   *   <li>It links the Add Photo button.</li>
   *   <li>It link the Add ColorSample button.</li>
   *   <li>It links the Add Contact button.</li>
   *   <li>It programs the behavior upon opening the full FAB menu.</li>
   * </ul>
   */
  public final void setupFloatingButtons() {
    // Each button closes the menu with animation before acting, so the menu is not left open
    // behind the dialog or the next screen.
    final FloatingActionMenu menu = findViewById(R.id.add_menu_button);

    FloatingActionButton fab = findViewById(R.id.add_photo_button);
    fab.setOnClickListener(view -> {
      menu.close(true);
      showPhotoSourceDialog();
    });

    fab = findViewById(R.id.add_colorsample_Button);
    fab.setOnClickListener(view -> {
      menu.close(true);
      createColorSample();
    });

    final FloatingActionButton addContactButton = findViewById(R.id.add_contact_button);
    addContactButton.setOnClickListener(view -> {
      menu.close(true);
      // The contact dialog opens at once only when both contact permissions are already held.
      // Otherwise the request goes out under code 103, and onRequestPermissionsResult opens the
      // dialog after a grant.
      if (PermissionHelper.checkAndRequestPermissions(this,
                                                      findViewById(android.R.id.content).getRootView(),
                                                      new String[]{
                                                          Manifest.permission.READ_CONTACTS,
                                                          Manifest.permission.WRITE_CONTACTS
                                                      },
                                                      103)) {
        showAddContactDialog();
      }
    });

    menu.setClosedOnTouchOutside(true);

    // The enabled state is recomputed every time the menu opens, because the project's contact can
    // change between openings. The button is disabled while the project holds a valid contact id.
    menu.setOnMenuToggleListener(isOpen -> {
      if (isOpen) {
        // Show or Hide the Contact option button
        addContactButton.setEnabled(!StringChecks.isValidId(ColorcatchApplication.getInstance().currentProject.getContactId()));
      }
    });
  }

  /**
   * Header positions are running totals of the item counts before them. With 3 photos and 2
   * samples the headers sit at 0, 3 and 5. Only the photo and sample counts are used, so this must
   * run again whenever either list changes size.
   */
  public final void refreshSections() {
    int photoTitleStartIndex = 0;
    int colorSampleTitleStartIndex = 0;
    int projectTitleStartIndex = 0;

    int photoCount = photoAdapter.getItemCount();
    int colorSampleCount = colorSampleAdapter.getItemCount();

    colorSampleTitleStartIndex += photoCount;
    // projectTitleStartIndex starts at 0, so this += simply stores photos plus samples.
    projectTitleStartIndex += colorSampleTitleStartIndex + colorSampleCount;

    List<ProjectSectionAdapter.Section> headers = new ArrayList<>();

    headers.add(new ProjectSectionAdapter.Section(
        photoTitleStartIndex,
        getString(R.string.project_photos)));
    headers.add(new ProjectSectionAdapter.Section(
        colorSampleTitleStartIndex,
        getString(R.string.project_color_samples)));
    headers.add(new ProjectSectionAdapter.Section(
        projectTitleStartIndex,
        getString(R.string.project_project_information)));

    ProjectSectionAdapter.Section[] array = new ProjectSectionAdapter.Section[headers.size()];
    sectionAdapter.setSections(headers.toArray(array));

  }

  /***
   * This method opens the necessary views to edit or create a new {@link ColorSample}.
   * @param newSample    The sample to be created or edited.
   */
  public final void openColorSelect(final ColorSample newSample) {

    // Invalid colors are stripped before editing; the flag is true for an existing sample and
    // false for a new one.
    newSample.removeInvalidColors(!newSample.isNew());

    ColorcatchApplication.getInstance().currentColorSample = newSample;
    // Editing starts at position 1, the same index onSampleClick uses with getSwatchAt(1).
    ColorcatchApplication.getInstance().selectedColorPosition = 1;

    Intent intent = new Intent(getApplicationContext(), ColorSelectActivity.class);

    intent.putExtra("isHarmonySelected",
                    true);    // This is considered explicitly selected by default

    // SINGLE_TOP reuses ColorSelectActivity if it is already on top instead of stacking a second
    // copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Request code 465 returns to onActivityResult, which reloads the project and its samples.
    startActivityForResult(intent, 465);
  }

  /***
   * This method opens the necessary view to do the Painting Analysis of the working {@link Photo}.
   */
  public final void openPainting() {
    ColorcatchApplication app = ColorcatchApplication.getInstance();
    // Nothing happens unless the working photo has a bitmap. currentPhoto itself must be non-null
    // here, because it is dereferenced without a check.
    if (app.currentPhoto.bitmap != null) {
      // A new PaintingProcessor and position 1 give PaintingActivity fresh state. The photo's
      // files are removed, and finish() takes this screen off the stack once painting starts.
      app.paintingProcessor = new PaintingProcessor();
      app.selectedColorPosition = 1;
      app.currentPhoto.removeFiles();
      Intent intent = new Intent(app, PaintingActivity.class);
      intent.putExtra("isHarmonySelected", true);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onPhotoClick(Photo photo) {
    // The photo must be stored first, because loadWorkingPhoto reads currentPhoto and finishes the
    // activity when it is null.
    ColorcatchApplication.getInstance().currentPhoto = photo;
    // Display the photo
    loadWorkingPhoto();
  }

  @Override
  public void onPhotoLongClick(Photo photo) {
    final Photo photoToDelete = photo;
    CharSequence[] items = new CharSequence[1];
    items[0] = getString(R.string.global_delete);

    new MaterialAlertDialogBuilder(this,
                           R.style.MaterialAlertDialog_MaterialComponents).setCancelable(true)
        .setItems(items, (dialogInterface, i) -> {
          // The photo leaves the project list first, then its files are deleted under the app
          // files directory (the path needs the trailing slash). The adapter is then given the
          // list again, and the headers shift because the photo count dropped.
          ColorcatchApplication.getInstance().currentProject.getPhotos().remove(photoToDelete);
          photoToDelete.deleteFromStorage(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + "/");
          photoAdapter.setPhotos(ColorcatchApplication.getInstance().currentProject.getPhotos());
          photoAdapter.notifyDataSetChanged();
          refreshSections();
        }).show();
  }

  @Override
  public void onSampleClick(ColorSample sample) {
    // handle edit color sample
    ColorcatchApplication.getInstance().currentSwatch = sample.getSwatchAt(1);
    // The swatch at index 1 becomes the working swatch, matching the selectedColorPosition of 1
    // set in openColorSelect.
    openColorSelect(sample);
  }

  @Override
  public void onSampleLongClick(ColorSample sample) {
    CharSequence[] items = new CharSequence[2];
    items[0] = getString(R.string.global_send_by_email);
    items[1] = getString(R.string.global_delete);

    final ColorSample viewSample = sample;
    new MaterialAlertDialogBuilder(this,
                           R.style.MaterialAlertDialog_MaterialComponents).setCancelable(true)
        .setItems(items, (dialogInterface, i) -> {
          // Item 0 sends the sample by email; any other index, which can only be 1 here, deletes
          // it.
          if (i == 0) {
            Intent intent = ShareIntents.createEmailIntent(viewSample);
            startActivity(intent);
          } else {
            // The sample and its colors are deleted, then clearColorSamples runs before the
            // adapter is handed getColorSamples again. Headers are recomputed because the sample
            // count sets the information header's position.
            viewSample.deleteWithColors();
            ColorcatchApplication.getInstance().currentProject.clearColorSamples();
            colorSampleAdapter.setSamples(ColorcatchApplication.getInstance()
                                              .currentProject.getColorSamples());
            refreshSections();
          }
        }).show();
  }

  @Override
  public void onRecordAudioClick() {
    final View view   = findViewById(android.R.id.content).getRootView();
    final String perm = Manifest.permission.RECORD_AUDIO;
    // Only asks for the microphone permission under code 105; the result handler reacts only to a
    // denial.
    PermissionHelper.checkAndRequestPermissions(this,
                                                view,
                                                new String[]{perm},
                                                105);
  }

  @Override
  public void onSampleStateChanged(boolean result) {
    // A true result moves on to painting; false closes this screen.
    if (result) {
      openPainting();
    } else {
      this.finish();
    }
  }

  @Override
  public void onImageSaved(Bitmap bitmap, Uri imageUri, int selectionMode, boolean networkEnabled) {

    if (bitmap != null) {
      // Mode 1343 matches the in-app gallery request code, and only then is the source Uri passed
      // to CreatePhotoForPaintingTask; every other mode passes null.
      if (selectionMode == 1343) {
        CreatePhotoForPaintingTask task = new CreatePhotoForPaintingTask(this, imageUri);
        task.execute(bitmap);
      } else {
        CreatePhotoForPaintingTask task = new CreatePhotoForPaintingTask(this, null);
        task.execute(bitmap);
      }
    } else // Result is null: if networkEnabled notify the user
    {
      // A null bitmap creates no photo; the network check runs only when the caller reports that
      // networking was enabled.
      if (networkEnabled) {
        ServiceAvailabilityChecker.checkNetworkEnabled(this);
      }
    }
  }

  @Override
  public void onExportProgress(int progress) {


    // Stage 1 refreshes the header rows and loads the working photo, stage 2 clears databaseReady
    // and opens painting, and any other value is ignored.
    switch (progress) {
      case 1: {
        // Update section number
        sectionAdapter.notifyDataSetChanged();

        loadWorkingPhoto();
        break;
      }
      case 2: {
        ColorcatchApplication.getInstance().databaseReady = false;

        openPainting();
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void handleLocation(Location loc) {
    // The base class sees the location first; a null fix leaves the project unchanged.
    super.handleLocation(loc);
    if (loc != null) {
      ColorcatchApplication.getInstance().currentProject.updateLocation(loc, this);
      // detailAdapter is null when onCreate returned without a project, hence the check.
      if (detailAdapter != null) {
        detailAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Uri inputImage = null;
    AsyncTask<String, Void, Void> importGalleryPhotoTask = null;
    // The progress HUD shown before launching the gallery is dismissed for every result, and
    // databaseReady is reset before any branch runs.
    dismissProgressHud();
    ColorcatchApplication app = ColorcatchApplication.getInstance();
    app.databaseReady = false;

    // sectionAdapter exists only when onCreate found a project, so results that arrive without one
    // are ignored.
    if (sectionAdapter != null) {
      String selectedFile;
      // Branch corresponding to request code used with startActivityForResult method
      if (requestCode == 1337) {
        if (resultCode == Activity.RESULT_OK) {
          new ViewPhotoTask(this, requestCode).execute(inputImage);
        }
      } else if (requestCode == 1338) {
        if (resultCode == Activity.RESULT_OK) {
          // For 1338 the chosen image's Uri comes from the result intent, and ViewPhotoTask
          // receives the request code to tell the paths apart.
          inputImage = intent.getData();
          new ViewPhotoTask(this, requestCode).execute(inputImage);
        }
      } else if (requestCode == 1342) {
        // 1342 only refreshes the detail rows and returns before any other branch.
        if (detailAdapter != null) {
          detailAdapter.notifyDataSetChanged();
        }
        return;
      } else if (requestCode == 1343) {
        // 1343 is the in-app gallery started from showPhotoSourceDialog; the chosen name arrives
        // in the selectedFile extra.
        if (resultCode == Activity.RESULT_OK && intent != null) {
          selectedFile = intent.getStringExtra("selectedFile");
          if (selectedFile != null) {

            // In new gallery mode the name refers to an asset under gallery_imports. The
            // exportExtension form is tried first, then .cxcox, and if neither asset exists no
            // import starts.
            if (getResources().getBoolean(R.bool.newGalleryMode)) {
              importGalleryPhotoTask = new ImportLocalGalleryPhotoTask(this);
              String filePath;
              String filePathBis;
              filePath = "gallery_imports/"
                  + selectedFile
                  + this.getString(R.string.exportExtension);
              filePathBis = "gallery_imports/"
                  + selectedFile
                  + ".cxcox";

              if (FileUtils.assetExists(filePath)) {
                //File path is the right one
                importGalleryPhotoTask.execute(filePath);
              } else if (FileUtils.assetExists(filePathBis)) {
                //File path is the right one
                importGalleryPhotoTask.execute(filePathBis);
              }
            } else {
              // In the older mode both flags are cleared, and the name is parsed as a Uri and
              // viewed under code 1343.
              batteryWarningDismissed = false;
              reloadPending = false;
              inputImage = Uri.parse(selectedFile);
              ViewPhotoTask task = new ViewPhotoTask(this, 1343);
              task.execute(inputImage);
            }
          }
        }
      } else if (requestCode == 425 || requestCode == 426) {
        if (resultCode == Activity.RESULT_OK) {
          Uri result = intent.getData();
          if (result != null) {
            Cursor cursor = getContentResolver().query(result, null, null, null, null);
            if (cursor != null) {
              if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                Long id = cursor.getLong(columnIndex);


                app.currentProject.setContactId(id);
                app.currentProject.setModificationDate(new Date());
                app.currentProject.save();


                if (rowAdapter != null) {
                  rowAdapter.notifyDataSetChanged();
                }
              }
              // The cursor is closed whether or not a row was found.
              cursor.close();
            }
          }
        }
        ColorcatchApplication.getInstance().databaseReady = false;
      } else if (requestCode == 465) {
        // 465 returns from ColorSelectActivity. The project is refreshed and every sample's color
        // list reset before the adapter receives the samples, then the headers move to match the
        // new sample count.
        if (colorSampleAdapter != null) {
          app.currentProject.refresh();
          for (ColorSample sample : app.currentProject.getColorSamples()) {
            sample.resetColorList();
          }
          colorSampleAdapter.setSamples(app.currentProject.getColorSamples());
          refreshSections();
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    // A configuration change while batteryWarningDismissed is set only records that a reload is
    // pending, before the base class handles the change.
    if (batteryWarningDismissed) {
      reloadPending = true;
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Project workingProject = ColorcatchApplication.getInstance().currentProject;

    // Without a working project the activity goes back to main and skips all view setup, leaving
    // every adapter and the toolbar null.
    if (workingProject == null) {
      Logger.log(Log.ERROR, "ProjectActivity", "Working project is null restart ColorcatchActivity");
      returnToMain();
    } else {
      // Set the view
      setContentView(R.layout.project);

      toolbar = findViewById(R.id.topMaterialAppBar);
      // The navigation button goes back to main, as onBackPressed does, and menu clicks go to
      // onMenuItemClick.
      toolbar.setNavigationOnClickListener(v -> returnToMain());
      toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
      toolbar.setTitle(ColorcatchApplication.getInstance().currentProject.getName());

      RecyclerView recyclerView = findViewById(R.id.projectRecyclerView);

      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      // set the FAB button
      setupFloatingButtons();

      // setupAdapters must run before sectionAdapter is built, because its constructor takes the
      // content adapters. refreshSections then needs photoAdapter and colorSampleAdapter for its
      // counts and sectionAdapter to receive the headers.
      setupAdapters(workingProject);

      sectionAdapter = new ProjectSectionAdapter(this,
                                                 R.layout.list_item_header_title_item,
                                                 R.id.subTitleTextView,
                                                 photoAdapter,
                                                 colorSampleAdapter,
                                                 contactAdapter,
                                                 detailAdapter,
                                                 rowAdapter,
                                                 summaryAdapter,
                                                 infoAdapter
      );


      refreshSections();

      recyclerView.setAdapter(sectionAdapter);

      // Both flags start cleared for each new instance.
      batteryWarningDismissed = false;
      reloadPending = false;
    }
  }

  /**
   * The adapters are built from the lists returned by the project getters. A null project returns
   * early and leaves every adapter as it was.
   */
  public final void setupAdapters(Project project) {
    if (project == null) {
      return;
    }

    //noinspection unchecked
    List<Photo> photos = project.getPhotos();

    //noinspection unchecked
    List<ColorSample> colorSamples = project.getColorSamples();

    photoAdapter = new PhotoAdapter(photos, this);
    colorSampleAdapter = new ColorSampleAdapter(colorSamples, this);
    detailAdapter = new ProjectAdapter(project, this);
    rowAdapter = new ProjectContactAdapter(this, project, this);
    summaryAdapter = new ProjectNoteAdapter(project);
    contactAdapter = new ProjectTitleAdapter(project, this);
    infoAdapter = new ProjectInfoAdapter(project, this);
  }

  @Override
  public void onDestroy() {
    // Any progress HUD still showing is dismissed before the base teardown.
    dismissProgressHud();
    super.onDestroy();
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    // Only the export item is consumed; returning false for any other item lets it be handled
    // elsewhere.
    if (menuItem.getItemId() != R.id.export_project) {
      return false;
    }
    showExportDialog();
    return true;

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Codes: 100 opens the camera, 101 opens the photo gallery, 102 requests location, 103 opens
    // the contact dialog and 105 covers the microphone. Codes 100 to 103 retry their action after
    // a grant and otherwise show a snackbar explaining the permission.
    switch (requestCode) {
      case 101:
        // Codes 101 and 103 expect two results, and only the first one is checked for a grant.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          openPhotoGallery(this);
        } else {
          PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_external_storage_permission_message);
        }
        break;
      case 100:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          openCamera(this);
        } else {
          PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_camera_permission_message);
        }
        break;
      case 103:
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          showAddContactDialog();
        } else {
          PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_contact_permission_message);
        }
        break;
      case 102:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // locationMode and locationPowerLevel are inherited fields, reused so the request
          // repeats with the same settings.
          requestLocation(this, locationMode, locationPowerLevel);
        } else {
          PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_location_permission_message);
        }
        break;
      case 105:
        // For the microphone only a denial gets a response; a grant needs nothing further here.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_microphone_permission_message);
        }

        break;
      default:
        break;
    }
  }

  /***
   * This method displays the dialog (dropdown menu) allowing the user to select the
   * format of the export file.
   */
  public void showExportDialog() {
    List<String> menu = new ArrayList<>();
    menu.add(getString(R.string.global_send_by_email));
    // The project export entry appears only when the canExport resource is true, so the dialog has
    // one or two items.
    if (getResources().getBoolean(R.bool.canExport)) {
      menu.add(getString(R.string.import_export_project));
    }
    final CharSequence[] items = new CharSequence[menu.size()];
    menu.toArray(items);

    new MaterialAlertDialogBuilder(this,
                           R.style.MaterialAlertDialog_MaterialComponents).setCancelable(true)
        .setItems(items, (dialogInterface, which) -> {
          if (dialogInterface != null) {
            dialogInterface.dismiss();
          }
          if (items[which] == null) {
            return;
          }
          String exportType = items[which].toString();
          // Choices are matched by label text rather than position, because the length of the list
          // depends on canExport.
          if (getString(R.string.global_send_by_email).equals(exportType)) {
            new ProjectEmailTask(ProjectActivity.this, ColorcatchApplication.getInstance().currentProject).execute();
          } else if (exportType.startsWith(getString(R.string.import_export_project))) {
            String exportExtension = getString(R.string.exportExtension);
            // A label ending in generic switches to the generic extension. The extension and the
            // project go to ExportProjectTask as one key-value pair.
            if (exportType.endsWith("generic")) {
              exportExtension = getString(R.string.genExportExtension);
            }

            if (ColorcatchApplication.getInstance().currentProject != null) {
              new ExportProjectTask(ProjectActivity.this).execute(new AbstractMap.SimpleEntry<>(
                  exportExtension, ColorcatchApplication.getInstance().currentProject));
            }
          }
        }).show();
  }

  @Override
  public void onContactSelected(long contactId) {
    // databaseReady is set to true before the contact opens in the system contacts viewer under
    // code 427.
    ColorcatchApplication.getInstance().databaseReady = true;
    Intent intent = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
    intent.setData(uri);
    startActivityForResult(intent, 427);
  }

  @Override
  public void onTitleSaved(String name) {
    toolbar.setTitle(name);
  }

  public final void createColorSample() {
    // Create a Color Sample to be edited
    ColorSample colorSample = new ColorSample();

    // A new sample starts as type 1 with a dash summary and the default custom harmony, and is
    // linked to the project by its id.
    colorSample.setCreationDate(new Date());
    colorSample.setSampleType(1);
    colorSample.setColorsSummary("-");
    colorSample.setHarmony(HarmonyPalettes.defaultCustomName());
    ColorcatchApplication app = ColorcatchApplication.getInstance();
    colorSample.setSourceId(app.currentProject.getProjectId());

    // Reset the working swatch
    app.currentSwatch = app.getDefaultSwatch();
    // The working swatch was reset to the default just above, so the editor opens on a fresh
    // swatch rather than one left from an earlier edit.
    openColorSelect(colorSample);
  }

  public final void showPhotoSourceDialog() {
    final PackageManager packageManager = getPackageManager();
    // The source menu appears only on devices with a back or front camera; otherwise the gallery
    // opens directly.
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The indices follow the photo_dialog array: 0 camera, 1 photo gallery, 2 in-app gallery
          // started with code 1343.
          batteryWarningDismissed = true;
          if (which == 0) {
            openCamera(ProjectActivity.this);
          } else if (which == 1) {
            openPhotoGallery(ProjectActivity.this);
          } else if (which == 2) {
            ColorcatchApplication.getInstance().databaseReady = false;
            showProgressHud();
            batteryWarningDismissed = false;
            Intent intent;
            // newGalleryMode chooses the gallery screen; onActivityResult reads the same flag to
            // interpret the selectedFile it returns.
            if (getResources().getBoolean(R.bool.newGalleryMode)) {
              intent = new Intent(ProjectActivity.this, GalleryActivity.class);
            } else {
              intent = new Intent(ProjectActivity.this, InternalExplorerActivity.class);
            }
            startActivityForResult(intent, 1343);
          }
        }
      };
      new MaterialAlertDialogBuilder(this,
                             R.style.MaterialAlertDialog_MaterialComponents).setCancelable(true)
          .setItems(R.array.photo_dialog, listener).show();
    } else {
      openPhotoGallery(this);
    }
  }

  public final void showAddContactDialog() {
    final CharSequence[] items = {
        getString(R.string.project_from_your_address_book), getString(
        R.string.project_create_new_contact)
    };
    new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents).setTitle(
            R.string.project_add_a_contact_to_your_project)
        .setCancelable(true)
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Items are matched by label text. 425 picks an existing contact, and 426 opens the
            // insert screen with the extra asking it to finish after saving, so the result comes
            // back here.
            if (items[i].equals(getString(R.string.project_from_your_address_book))) {
              Intent intent =
                  new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
              startActivityForResult(intent, 425);
            } else if (items[i].equals(getString(R.string.project_create_new_contact))) {
              Intent intent =
                  new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
              intent.putExtra("finishActivityOnSaveCompleted", true);
              startActivityForResult(intent, 426);
            }
          }
        }).show();
  }

  @Override
  public void onBackPressed() {
    // Back always reopens the main screen instead of simply popping this one.
    returnToMain();
  }
}
