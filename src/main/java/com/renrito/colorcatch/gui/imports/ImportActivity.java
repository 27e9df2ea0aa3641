/*
 * Imports a project or color sample file that arrives in the launching intent, once storage and
 * contact permissions are granted. onResume asks for the permissions. When they are already
 * granted, or when onRequestPermissionsResult sees the storage permission granted, handleIntent
 * runs. handleIntent checks the file's extension and lets ProjectImporter validate and import its
 * content. It deletes the file when it lies in the app's import directory and reports the outcome
 * with a toast or an error dialog. It then opens ProjectUpdateDatasSelectActivity when the
 * imported project has data changes, and otherwise returns to ColorcatchActivity.
 * storagePermissionDenied links the permission callback to the next onResume.
 */
package com.renrito.colorcatch.gui.imports;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.util.Objects;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.FileUtils;
import unnamed.PermissionHelper;
import unnamed.ProjectImporter;
import unnamed.StringChecks;

public class ImportActivity extends BaseActivity {

    /**
     * Request code for the update selection screen started by handleIntent and matched in
     * onActivityResult.
     */
    private static final int PROJECT_UPDATE_SELECT_REQUEST = 1248;
    /**
     * Request code for the permission request made in onResume and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 104;

    /**
     * Set only when a permission result has no granted entry at all; onResume reads it once and
     * resets it.
     */
    private boolean storagePermissionDenied = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so the main screen opens whether the user saved or simply
        // left the update screen.
        if (requestCode == PROJECT_UPDATE_SELECT_REQUEST) {

            openColorcatch();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_PERMISSION:
                // The storage permission (the first of the request) decides; the contact
                // permissions only matter to the contact of an imported project.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    storagePermissionDenied = true;
                    // Starting from true, any granted entry turns the flag false: results (denied,
                    // granted, granted) end as false, so the next resume asks again, while
                    // (denied, denied, denied) stay true and the next resume skips one request.
                    for (int result : grantResults) storagePermissionDenied &= result != PackageManager.PERMISSION_GRANTED;
                    PermissionHelper.showDismissSnackbar(findViewById(android.R.id.content).getRootView(), R.string.permissions_external_storage_permission_message);
                }else{
                    handleIntent();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        setContentView(R.layout.empty_layout);
        // This runs on every resume, not once in onCreate, so the import can start after returning
        // from the system permission dialog. A second run does nothing because handleIntent clears
        // the intent. The resume right after a refusal of every permission asks nothing, so a
        // lasting refusal can't ask again and again.
        if (storagePermissionDenied) {
            storagePermissionDenied = false;
        } else if( PermissionHelper.checkAndRequestPermissions(this, findViewById(android.R.id.content).getRootView(), new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        }, REQUEST_EXTERNAL_STORAGE_PERMISSION)){
            handleIntent();
        }
    }


    /**
     * Retourne l'extention d'un fichier d'export
     */
    @NonNull
    public final String getExportExtension(@NonNull String filePath) {
        // The generated-export extension is tested first; any other path, even one ending with
        // neither extension, gets the standard export extension.
        if(filePath.endsWith(getString(R.string.genExportExtension))){
            return getString(R.string.genExportExtension);
        }
        return getString(R.string.exportExtension);
    }

    /**
     * Handle Intent to import Project send from sharing system
     */
    public final void handleIntent() {
        boolean importError = false;
        boolean hasUpdates = false;

        showProgressHud();


        Intent intent = getIntent();
        if(intent != null){
            String action = intent.getAction();
            String type = intent.getType();
            Uri data = intent.getData();


            // With no action, type or data, no import is tried and importError stays false;
            // hasUpdates also stays false, so the main screen simply opens.
            if(action != null && type != null && data != null){
                //Importing file received with intent

                String realPath = null;
                try {
                    // Any exception leaves realPath null, which leads to the import error branch
                    // below.
                    realPath = StringChecks.getPathFromUri(this, data);
                } catch (Exception e) {
                }



                if(StringChecks.isNotEmpty(realPath) &&
                        (Objects.requireNonNull(realPath).endsWith(getString(R.string.exportExtension)) || realPath.endsWith(getString(R.string.genExportExtension)))){

                    File exportFile = new File(realPath);

                    //We import and then delete the import file
                    ProjectImporter projectImporter = new ProjectImporter();
                    // The file content is read anew for each importer call; hasDataChanges and
                    // isProjectUpdate are only queried after hasProject returned true.
                    if(projectImporter.isValidImport(ProjectImporter.readFileContent(exportFile), getExportExtension(realPath))){
                        //Then we can try to delete the import file if needed
                        //If we have a ColorSample properly imported we have an import
                        boolean hasColorSample = projectImporter.hasColorSample(ProjectImporter.readFileContent(exportFile));
                        boolean hasProject = false;
                        boolean isUpdate = false;

                        if (projectImporter.hasProject(ProjectImporter.readFileContent(exportFile))) {
                            hasProject = true;
                            hasUpdates = projectImporter.hasDataChanges();
                            isUpdate = projectImporter.isProjectUpdate();
                        }

                        if(exportFile.exists()) {
                            // Only a file under the app's import directory is deleted; a file
                            // opened from elsewhere is left in place. Deletion comes after the
                            // last read of its content.
                            if (exportFile.getAbsolutePath().startsWith(FileUtils.getImportDirectory(this).getAbsolutePath())) {
                                //The file has been saved to our private storage, the file might be our own import file
                                exportFile.delete();
                            }
                        }

                        // A valid file that yields neither a color sample nor a project still
                        // counts as an import error.
                        if(hasColorSample && hasProject){
                            importError = false;
                            showToast("Project and ColorSample successfully imported");
                        }else if(hasColorSample){
                            importError = false;
                            showToast("ColorSample successfully imported");
                        }else if(hasProject){
                            importError = false;
                            if(isUpdate){
                                showToast("Project successfully updated");
                            }else{
                                showToast("Project successfully imported");
                            }
                        }else{
                            importError = true;
                        }

                    }else{
                        importError = true;
                    }
                }else{
                    importError = true;
                }
            }

            // The error dialog takes precedence over the update screen, which takes precedence
            // over opening the main screen.
            if(importError){
                new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                        .setTitle(R.string.import_error_title)
                        .setIcon(R.drawable.ic_action_warning)
                        .setMessage(R.string.import_error_message)
                        .setPositiveButton(R.string.global_yes, this::onImportErrorOk).show();
            }else if(hasUpdates){
                //Show update activity.
                Intent projectImportIntent = new Intent(this, ProjectUpdateDatasSelectActivity.class);
                startActivityForResult(projectImportIntent, PROJECT_UPDATE_SELECT_REQUEST);
            }else{
                openColorcatch();
            }
        }

        // With the intent cleared, later resumes, such as the one after the error dialog or the
        // update screen, find no intent and import nothing.
        if(intent != null) intent.setData(null);
        setIntent(null);
        dismissProgressHud();
    }

    public final void openColorcatch(){
        Intent mainIntent = new Intent(this, ColorcatchActivity.class);

        // REORDER_TO_FRONT brings an existing ColorcatchActivity instance forward, and finish
        // removes this screen from the back stack.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mainIntent);
        finish();
    }


    /**
     * The dialog's only button leads back to the main screen.
     */
    private void onImportErrorOk(DialogInterface dialog, int which) {
        openColorcatch();
    }
}
