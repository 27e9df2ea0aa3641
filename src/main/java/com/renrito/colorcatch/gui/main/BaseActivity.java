/*
 * Shared base for the app's screens: it logs each lifecycle step, and on resume it registers
 * itself with the application singleton as the current activity and as the USB device listener. On
 * stop it undoes that through detachFromApplication, but only if it is still the registered
 * activity. It also answers the Bluetooth SPP and Nano callbacks and offers helpers that
 * subclasses call: location lookup, camera and photo pickers, and exports. Exports go through a
 * share intent with request code 1732, and awaitingExportResult stays true until onActivityResult
 * sees that code again. The progress dialog and the toasts are shared by all of these helpers.
 */
package com.renrito.colorcatch.gui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Map;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.BluetoothSppService;
import unnamed.ColorSampleRenderer;
import unnamed.ColorScale;
import unnamed.FileUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NanoDevice;
import unnamed.NanoMessage;
import unnamed.PermissionHelper;
import unnamed.ServiceAvailabilityChecker;
import unnamed.ShareIntents;
import unnamed.StringChecks;
import unnamed.UserLocationManager;

/**
 * Implements both device listener interfaces with mostly empty or logging defaults, so subclasses
 * override only the callbacks they need.
 */
public abstract class BaseActivity extends FragmentActivity
        implements BluetoothSppService.Listener, NanoDevice.NanoListener
{
    /**
     * Holds the goodPermissionCode given to requestLocation, or -1 when requestLocationDefault is
     * used.
     */
    public int locationMode;
    /**
     * Starts as Criteria.POWER_LOW, but requestLocation overwrites it with its badPermissionCode
     * argument, which is -1 via requestLocationDefault.
     */
    public int locationPowerLevel = Criteria.POWER_LOW;
    /**
     * One dialog slot serves both the progress HUD and the location search; startLocationSearch
     * replaces whatever was stored here.
     */
    public LoadingDialog progressDialog;
    public boolean batteryWarningDismissed;

    /**
     * True while an exported file is being shared and the result is awaited.
     */
    public boolean awaitingExportResult;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String act = this.getClass().getSimpleName();
        Logger.log(Log.WARN, "BaseActivity", "*** BaseActivity onActivityResult for " + act, true);
        Logger.log(Log.WARN, "BaseActivity", String.format(
                "RequestCode is %1d - ResultCode is %2d - isLibraryLoaded is " + ColorManager.isLibraryLoaded, requestCode, resultCode));

        // Checked before the resultCode test so the flag is cleared even when the share sheet
        // returns RESULT_CANCELED.
        if (requestCode == 1732) {
            // The share-sheet has closed.
            awaitingExportResult = false;
            return;
        }

        // Every other request code only goes on when the result is RESULT_OK.
        if (resultCode != RESULT_OK) return;

        // 1844 is the code used by startNanoCalibration; here it only leads to a warning when the
        // native colour library is missing.
        if (requestCode == 1844
                && !ColorManager.isLibraryLoaded) {
            Logger.log(Log.WARN, "BaseActivity", "Nano calibration done but nanolcms library is not loaded");
        }
    }

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);
        final String act = this.getClass().getSimpleName();
        Logger.log(Log.WARN, "BaseActivity", "+++ BaseActivity onCreate for " + act, true);

        // Phones below Android O are locked to portrait, while tablets and newer versions keep the
        // orientation the system chooses.
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs on every activity creation, so application state is built whichever screen the
        // process starts on.
        ensureAppInitialized(this, false);
    }

    /**
     * Starts the application when its project list is still null and computes the grid column
     * count when it is zero or negative; both steps are skipped once done.
     */
    public void ensureAppInitialized(final Activity activity, final boolean isTablet) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        if (app.projects == null) {
            app.startApplication();
        }

        if (app.screenColumns <= 0) {
            app.getColumnCount(this);
        }
    }

    @Override
    public void onDestroy() {
        String act = this.getClass().getSimpleName();
        Logger.log(Log.WARN, "BaseActivity", "*** BaseActivity onDestroy for " + act, true);

        // Release the views of the content so they do not keep heavy resources
        ColorSampleRenderer.recycleViews(findViewById(android.R.id.content));

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        String act = this.getClass().getSimpleName();
        Logger.log(Log.WARN, "BaseActivity", "    BaseActivity onRestart for " + act, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Log.WARN, "BaseActivity", "  + BaseActivity onResume for " + this.getClass().getSimpleName(), true);

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Registers this activity as the current one; detachFromApplication compares against this
        // value later.
        app.setCurrentActivity(this);

        // The USB handler may be absent, so the listener and the periodic battery check are only
        // set up when it exists.
        if (app.usbDeviceHandler != null) {
            app.usbDeviceHandler.setListener(this, this);
            app.usbDeviceHandler.startBatteryCheck();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Log.WARN, "BaseActivity", " ++ BaseActivity onStart for " + this.getClass().getSimpleName(), true);

        ColorcatchApplication.getInstance();
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.log(Log.WARN, "BaseActivity", " -- BaseActivity onStop for " + this.getClass().getSimpleName(), true);

        // detachFromApplication runs after super.onStop, and the HUD is dismissed so a dialog does
        // not stay attached to a stopped screen.
        ColorcatchApplication.getInstance();
        detachFromApplication();
        dismissProgressHud();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only logs. For example, connected gives "connected - register usb receiver" and
        // disconnected gives "disconnected - unregister usb receiver".
        Logger.log(Log.WARN, "BaseActivity", "On nano " + (connected? "connected - ":"disconnected - un") + "register usb receiver");
    }

    /**
     * Empty device hooks; subclasses that care about button presses, EEPROM or register data
     * override them.
     */
    @Override
    public void onButtonPressed(boolean pressed) {}

    @Override
    public void onEepromData(ByteBuffer eepromData) {}

    @Override
    public void onRegistersDone() {}

    @Override
    public void onRegisterData(NanoMessage msg) {}

    @Override
    public void onStateChanged() {}

    /**
     * Saves the level in the shared device state first, then warns once per dismissal. Level 1
     * with no dismissal shows the dialog, level 2 never does, and after OK is tapped the flag
     * suppresses later warnings. It expects usbDeviceHandler to be non-null.
     */
    @Override
    public void onBatteryLevel(int batteryLevel) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.usbDeviceHandler.deviceState.batteryLevel = batteryLevel;
        if (batteryLevel < 2 && !app.usbDeviceHandler.deviceState.batteryWarningDismissed) {

            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(R.string.colorcatch_nano)
                .setIcon(R.drawable.ic_battery_low)
                .setMessage(R.string.nano_battery_low)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> markBatteryWarningDismissed(dialog, which))
                .show();
        }
    }

    @Override
    public void onDevicePaired(BluetoothSppService manager) {
        Logger.log(Log.DEBUG, "BaseActivity", "Colorcatch Paired");
    }

    @Override
    public void onDeviceConnected(final BluetoothSppService manager) {
        this.showToastResource(R.string.colorcatch_manager_device_connected);
    }

    @Override
    public void onDeviceDisconnected(BluetoothSppService manager) {
        this.showToastResource(R.string.colorcatch_manager_device_disconnected);
    }

    @Override
    public void onDeviceColorMeasured(final BluetoothSppService manager, final int[] colors) {}

    /**
     * Re-registers this activity as the manager's listener so the matching onBluetoothOn callback
     * still reaches it.
     */
    @Override
    public void onBluetoothOff(BluetoothSppService manager) {
        Logger.log(Log.DEBUG, "BaseActivity", "Bluetooth turned off");
        // The listener stays attached while Bluetooth is off so that onBluetoothOn can reach
        // this activity.
        if (manager != null) manager.setListener(this);
    }

    @Override
    public void onBluetoothOn(BluetoothSppService manager) {
        Logger.log(Log.DEBUG, "BaseActivity", "Bluetooth turned on");
        if (manager != null) manager.setListener(this);
    }

    /**
     * Sets the result before finish so the caller's onActivityResult receives it.
     */
    public void finishWithResult(final int result) {
        Logger.log(Log.INFO, "BaseActivity", "We set result " + result + " and finish activity");
        setResult(result);
        finish();
    }

    /**
     * Closes the search dialog and stops location updates before storing the location, so no
     * second callback arrives while the result is handled.
     */
    public void onLocationFound(final UserLocationManager locator, final Location userLocation) {
        if (progressDialog != null) progressDialog.dismiss();
        locator.stopUpdates();
        handleLocation(userLocation);
    }

    /**
     * Passes the resource text through StringChecks.normalize before returning it.
     */
    public String getLocalizedString(@StringRes int id) {
        return StringChecks.normalize(getString(id));
    }

    /**
     * Static, so it holds only the locator and no reference to the activity; cancelling the search
     * dialog stops location updates.
     */
    public static class LocationSearchCancelListener implements DialogInterface.OnCancelListener {
        public final UserLocationManager locator;

        public LocationSearchCancelListener(UserLocationManager locator) {
            super();
            this.locator = locator;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (locator != null) locator.stopUpdates();
        }
    }

    /**
     * The dialog's cancel listener and the request callback share the same locator, so either
     * cancelling or finding a location stops it.
     */
    public void startLocationSearch() {
        final UserLocationManager locationManager = new UserLocationManager();
        progressDialog = LoadingDialog.create(this,
                getString(R.string.global_searching_for_location),
                getString(R.string.global_please_wait_for_location),
                true,
                true,
                new LocationSearchCancelListener(locationManager));
        locationManager.requestLocation(new UserLocationManager.LocationCallback() {
            @Override
            public void onLocationFound(final Location location) {
                BaseActivity.this.onLocationFound(locationManager, location);
            }
        });
    }

    /**
     * Stores the location found in the application, or warns the user when none was found
     *
     * @param userLocation : the location given by the UserLocationManager
     */
    public void handleLocation(Location userLocation) {
        // A found location is stored and sets databaseCopied to true; a null one sets it to false
        // and shows a toast. lastModifiedDate is refreshed in both cases.
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (userLocation != null) {
            app.lastLocation = userLocation;
            app.databaseCopied = true;
        } else {
            app.databaseCopied = false;
            showToastResource(R.string.global_unable_to_find_location);
        }
        app.lastModifiedDate = new Date();
    }

    public void requestLocationDefault(final Activity activity) {
        requestLocation(activity, -1, -1);
    }

    /**
     * Sequence: check the fine-location permission (request code 102). If it is granted and
     * location is on, pick a provider; with network, search, and without it, open network
     * settings. If location is off, open location settings instead. When the permission is not yet
     * granted, nothing else happens here.
     */
    public void requestLocation(final Activity activity, final int goodPermissionCode, final int badPermissionCode) {
        // Save the passed in codes before requesting the location permission
        locationMode = goodPermissionCode;
        locationPowerLevel = badPermissionCode;
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        // PermissionHelper gets the window's root view, presumably to attach its own UI.
        View rootView = findViewById(android.R.id.content).getRootView();
        if (PermissionHelper.checkAndRequestPermissions(activity, rootView, permissions,
                102)) {
            if (ServiceAvailabilityChecker.isLocationEnabled()) {
                // We have authorization, we're ready to get the location
                final Criteria criteria = new Criteria();
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(false);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                LocationManager manager = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                // A missing LocationManager or provider ends the request silently, with no dialog
                // or toast; the provider is otherwise only logged.
                if (manager == null) return;
                final String provider = manager.getBestProvider(criteria, true);
                if (provider == null) return;
                Logger.log(Log.VERBOSE, "BaseActivity", "Provider:" + provider);
                if (ServiceAvailabilityChecker.isNetworkConnected()) {
                    // We have an internet connection - we search for location
                    Logger.log(Log.VERBOSE, "BaseActivity", "Get Location with provider:" + provider);
                    startLocationSearch();
                } else {
                    // We don't have internet connection, ask the user to activate connection
                    Logger.log(Log.DEBUG, "BaseActivity", "No network connection found, launch intent ");
                    // Mode 1 maps to the network settings in openLocationSettings.
                    openLocationSettings(1);
                }
            } else {
                // GPS Location not activated
                openLocationSettings(0);
            }
        }
    }

    /**
     * Opens the network settings for 1, the location settings for 0
     */
    public void openLocationSettings(final int mode) {
        // Any mode other than 0 or 1 does nothing.
        if (mode == 1) {
            ServiceAvailabilityChecker.showNetworkSettings(this);
        } else if (mode == 0) {
            ServiceAvailabilityChecker.showLocationSettings(this);
        }
    }

    public void exportColorSample(final ColorSample sample, final String exportPath) {
        Logger.log(Log.DEBUG, "BaseActivity", "We try to export colorSample");
        // The file name is "colorsample" followed by exportPath, so "X" gives "colorsampleX";
        // exportPath is also passed on to the export itself.
        File file = FileUtils.createFile(this, "colorsample" + exportPath);
        if (sample.exportToFile(file, exportPath)) {
            // The share sheet only opens, and the awaiting flag is only set, when the sample was
            // actually written.
            awaitingExportResult = true;
            startActivityForResult(ShareIntents.createShareIntent(file), 1732);
        }
    }

    /**
     * Expects one Map.Entry whose key is the export name and whose value is the Project.
     * onPreExecute shows the HUD and posts a timeout 15 seconds out, doInBackground writes the
     * file, and onPostExecute dismisses the HUD and opens the share sheet with code 1732.
     */
    public static class ExportProjectTask extends AsyncTask<Map.Entry, Void, Boolean> {
        /**
         * A weak reference lets the activity be collected while the export runs; every step checks
         * it for null first.
         */
        public WeakReference<BaseActivity> activityRef;
        /**
         * Built at construction, so it posts to the looper of the thread that creates the task.
         */
        public Handler handler = new Handler();
        /**
         * Written in doInBackground and read in onPostExecute to decide whether there is anything
         * to share.
         */
        public File exportFile;

        public ExportProjectTask(final BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancelled(Boolean result) {
            super.onCancelled(result);
            BaseActivity base = activityRef.get();
            if (base != null) base.dismissProgressHud();
        }

        @Override
        public void onPostExecute(final Boolean ret) {
            BaseActivity base = activityRef.get();
            if (base != null) {
                base.dismissProgressHud();
                // Sharing needs both a created file and a true result; the same request code as
                // exportColorSample lets onActivityResult clear the flag.
                if (exportFile != null && ret) {
                    base.awaitingExportResult = true;
                    base.startActivityForResult(ShareIntents.createShareIntent(exportFile), 1732);
                }
            }
        }

        @Override
        public void onPreExecute() {
            BaseActivity base = activityRef.get();
            if (base != null) {
                base.showProgressHud();
                // ColorScale.ExportTimeout receives this task and runs 15,000 ms after the export
                // starts.
                handler.postDelayed(new ColorScale.ExportTimeout(this), 15_000);
            }
        }

        @Override
        public Boolean doInBackground(final Map.Entry... args) {
            Project project = (Project)args[0].getValue();
            String name = (String)args[0].getKey();
            BaseActivity base = activityRef.get();
            if (base != null) {
                if (project != null && StringChecks.isNotEmpty(name)) {
                    // The file name is the project name, or the localized "project" string via
                    // StringChecks.orDefault, followed by the key; for example "Spring" plus "X"
                    // gives "SpringX".
                    exportFile = FileUtils.createFile(base, StringChecks.orDefault(project.getName(),
                            base.getString(R.string.project_project)) + name);
                    return project.exportToFile(exportFile, name);
                }
            }
            return null;
        }
    }

    public void showMessageDialog(final String text) {
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    public void startNanoCalibration() {
        // The PaintingActivity flag is cleared before launching, since opening the calibration
        // screen stops this activity.
        if (this instanceof PaintingActivity) {
            ((PaintingActivity) this).canSaveAndFinishOnStop = false;
        }
        startActivityForResult(new Intent(this, NanoConnectionAndCalibrationActivity.class), 1844);
    }

    /**
     * Called when the floating sample state changes; does nothing by default.
     */
    public void onSampleStateChanged(final boolean sampleActive) {
        // no-op by default
    }

    /**
     * Called when an image was saved; does nothing by default.
     */
    public void onImageSaved(final Bitmap bitmap, final Uri uri, int numberOfColors, boolean fromNano) {
        // no-op
    }

    public void showToast(final String message) {
        try {
            // Tried directly first; if that throws, for example off the UI thread, the toast is
            // rebuilt on the UI thread, and a second failure is only reported.
            makeCenteredToast(message).show();
        } catch (Exception ignored) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        makeCenteredToast(message).show();
                    } catch (Exception e) {
                        Logger.reportException("BaseActivity", "Unable to display toast message", e, true);
                    }
                }
            });
        }
    }

    public void showToastResource(@StringRes final int ref) {
        showToast(getString(ref));
    }

    public void onExportProgress(int progress) {

    }

    public void openCamera(final Activity activity) {
        PackageManager pm = getApplicationContext().getPackageManager();
        // The dialog appears only when the device reports neither any camera nor a front camera.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(R.string.colordesign_camera_not_found)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showToastResource(R.string.colordesign_camera_not_found);
                            }
                        })
                .show();
        } else {
            // Camera exists? Let's ensure that user has given permissions to take pic
            String[] permissions = {Manifest.permission.CAMERA};
            View rootView = findViewById(android.R.id.content).getRootView();
            if (PermissionHelper.checkAndRequestPermissions(activity,
                    rootView, permissions, 100)) {
                // Marks the shared database as ready before handing control to the camera app.
                ColorcatchApplication.getInstance().databaseReady = true;
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(FileUtils.getStorageDir(), "Pic.jpg")));
                    startActivityForResult(intent, 1337);
                } catch (Exception e) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File output = FileUtils.createFile(this,"Pic.jpg");
                    final Uri uri = FileProvider.getUriForFile(ColorcatchApplication.getAppContext(),
                            FileUtils.getFileProviderAuthority(), output);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 1337);
                }
            }
        }
    }

    public void openPhotoGallery(final Activity activity) {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        View rootView = findViewById(android.R.id.content).getRootView();
        // Uses request code 101. The picker starts only if some app can handle the intent,
        // otherwise a plain toast is shown.
        if (PermissionHelper.checkAndRequestPermissions(activity,
                rootView, permissions, 101)) {
            Intent photoPickerIntent = ShareIntents.createPickImageIntent();
            if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
                Logger.log(Log.DEBUG, "BaseActivity", "We start photo gallery intent");
                ColorcatchApplication.getInstance().databaseReady = true;
                startActivityForResult(photoPickerIntent,
                        1338);
            } else {
                showToast("Unable to find a gallery application");
            }
        }
    }

    public ExportProjectTask createExportTask() {
        // A fresh task is returned on every call, because an AsyncTask can be executed only once.
        return new ExportProjectTask(this);
    }

    // Utilities

    /**
     * Le dialog de chargement doit normalement tourner pendant toute la durée du traitement
     */
    public void showProgressHud() {
        new StringBuilder().append("^^^ Display progressHud -> ")
            .append(this.getClass().getSimpleName());
        // The first call only creates the dialog through createDefault; later calls reset and show
        // it only when it is hidden, so repeated calls never stack dialogs.
        if(progressDialog == null) {
            progressDialog = LoadingDialog.createDefault(this);
        } else if(!progressDialog.isShowing()) {
            progressDialog.reset().show();
        }
    }

    public void dismissProgressHud() {
        // Exceptions from dismiss are swallowed so callers in onStop and onDestroy cannot fail
        // here.
        try {
            // Dismiss the dialog if there is one
            if(progressDialog != null) {
                new StringBuilder().append("vvv Dismiss progressHud -> ")
                    .append(this.getClass().getSimpleName());
                progressDialog.dismiss();
            }
        } catch(Exception ignored) {}
    }

    public final Toast makeCenteredToast(final String message) {
        Toast t = Toast.makeText(this, message, Toast.LENGTH_LONG);
        LinearLayout layout = (LinearLayout) t.getView();
        // The toast view can be null, in which case the toast keeps its default text gravity.
        if (layout != null) {
            if (layout.getChildCount() > 0) {
                TextView tv = (TextView) layout.getChildAt(0);
                tv.setGravity(Gravity.CENTER);
            }
        }
        return t;
    }

    /**
     * Static with the dialog click signature so it can serve as the OK button lambda; it sets the
     * flag that onBatteryLevel checks.
     */
    public static void markBatteryWarningDismissed(DialogInterface dialog, int which) {
        ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.batteryWarningDismissed = true;
    }

    public final void detachFromApplication () {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        BaseActivity activity = app.getCurrentActivity();
        // Only acts if this activity is still registered. When A starts B, B's onResume runs
        // before A's onStop, so A must not clear B's listeners.
        if (activity != null && activity.equals(this)) {
            app.setCurrentActivity(null);
            if (BluetoothSppService.isAvailable())
                BluetoothSppService.getInstance().setListener(null);
            // Detach app from this activity's handler
            if (app.usbDeviceHandler != null) {
                app.usbDeviceHandler.stopBatteryCheck();
                app.usbDeviceHandler.setListener(this, null);
                // A non-zero LED state is treated as LEDs being on, so they are scheduled to turn
                // off once no activity listens.
                if (app.usbDeviceHandler.ledState != 0) app.usbDeviceHandler.scheduleLedsOff();
            }
        }
    }
}
