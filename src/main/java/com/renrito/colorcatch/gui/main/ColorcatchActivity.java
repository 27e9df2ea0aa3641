/*
 * Hosts the main screen: a ViewPager2 whose pages change only through a bottom navigation bar,
 * plus the flows that start from it. On creation, when a resource flag allows it and a serial and
 * password are stored, it asks the server which swatches to install or update.
 * handleServerResponse parses that list and asks the user, handleDialogAction then downloads each
 * swatch, and handleServerResponse installs or updates each one until all are done. Location
 * results lead to a company search, whose outcome opens the directories screen or shows an error
 * dialog, and camera or gallery results are decoded off the UI thread by PreparePictureThread
 * before color selection starts. Permission answers resume the action that asked for them, matched
 * by request code, while shared state lives in this activity's public fields and in the
 * application singleton.
 */
package com.renrito.colorcatch.gui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.directories.DirectoriesActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import unnamed.AboutTabFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.BitmapUtils;
import unnamed.CompanySearchTask;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NavigationPagerAdapter;
import unnamed.PermissionHelper;
import unnamed.ServiceAvailabilityChecker;
import unnamed.StringChecks;
import unnamed.SwatchManager;
import unnamed.UrlBuilder;

/**
 * Main activity of the application. It hosts the bottom navigation tabs and, when a serial and a
 * password are stored, checks the server for swatch installs and updates.
 */
public class ColorcatchActivity extends BaseActivity implements CompanySearchTask.CompanySearchListener,
        NavigationBarView.OnItemSelectedListener {
    /**
     * Entries still to fetch, each a server id followed by optional flags: "U" when the server's
     * swatch date is later than the local modified date, "L" when its logo date is. For example
     * "42UL" has both flags and "42" has none. Filled by a check response and null until the first
     * one is parsed.
     */
    public List<String> pendingSwatchUpdates;
    /**
     * Server ids, without flags, handled so far in install mode. When its size reaches the size of
     * pendingSwatchUpdates the success dialog is shown. It is created and cleared together with
     * pendingSwatchUpdates.
     */
    public List<String> completedSwatchIds;
    /**
     * Content kept by saveDirectoriesCsv so the save can be replayed once permission request 106
     * is granted.
     */
    public String pendingCsv;

    /**
     * The single loading dialog shared by the location search, picture loading and swatch install.
     * Each flow dismisses the previous one before creating a new one, and PreparePictureThread
     * writes it from outside the activity.
     */
    public LoadingDialog progressDialog3;
    public ViewPager2 viewPager;
    public NavigationPagerAdapter navAdapter;
    /**
     * Set when the credential screen returns under 721, and cleared on an "01" error or an
     * unrecognized error response.
     */
    public boolean passRequested;
    /**
     * Set once the device-limit dialog has appeared; from then on, credentials returned under 721
     * no longer start a check.
     */
    public boolean updateDialogShown;
    /**
     * When set and showing its dialog, onCreate skips the update check.
     */
    public DialogFragment currentDialog;
    /**
     * Switches handleServerResponse and handleServerError between check mode (false) and install
     * mode (true). checkForUpdates clears it, and the Yes button of the update prompt sets it
     * through handleDialogAction(0).
     */
    public boolean installingSwatch;
    public BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        viewPager = findViewById(R.id.view_pager2);
        // Swiping is off, so the page changes only when onNavigationItemSelected sets it.
        viewPager.setUserInputEnabled(false);
        navAdapter = new NavigationPagerAdapter(this,
                getApplicationContext()); // hozzáadjuk az adaptert
        viewPager.setAdapter(navAdapter);
        // beállítjuk a BottomNavigationView-et a navigációs menüket kezelni
        bottomNavigation = findViewById(R.id.bottomNavigationView);
        // Item taps arrive in onNavigationItemSelected, which treats each item id as a page
        // position.
        bottomNavigation.setOnItemSelectedListener(this);

        // Az adapter NavigationPagerAdapter class feladata: IMenu megtöltése és kezelése
        final Menu menu = bottomNavigation.getMenu();
        // The item ids must equal page positions, or onNavigationItemSelected rejects the items.
        navAdapter.populateMenu(menu); // IMenu megtöltése az itemekkel

        // Cleared on each creation, so a new instance may show the device-limit dialog again and
        // rechecks after credentials are returned.
        updateDialogShown = false;

        // The check runs only when the build enables web swatch updates or the user-and-password
        // menu.
        if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb)
                || getResources().getBoolean(R.bool.hasUserAndPassMenu)) {
            String serialNumber = null;
            String pass = null;
            // applicationState may be null here; both values then stay null and no check runs.
            final ApplicationState applicationState = ColorcatchApplication.getInstance().applicationState;
            if (applicationState != null) {
                serialNumber = applicationState.getColorcatchSN();
                pass = applicationState.getColorcatchPass();
            }
            // The network must be connected and both credentials must be non-empty; otherwise the
            // activity only shows its tabs.
            if (ServiceAvailabilityChecker.isNetworkConnected() && serialNumber != null
                    && !"".equals(serialNumber) && pass != null && !"".equals(pass)) {
                // No check starts while currentDialog is showing its dialog.
                if (currentDialog == null || !currentDialog.getShowsDialog()) {
                    checkForUpdates();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back closes the activity from every tab except a visible about tab. There the web view gets
     * the press first: it goes back in its history if it can, else hides its custom view, and only
     * then falls through to the default handling.
     */
    @Override
    public void onBackPressed() {
        // 1. Get current visible fragment from FragmentManager (ViewPager2 tags it "f<position>")
        final Fragment visibleFragment = getSupportFragmentManager()
                .findFragmentByTag("f" + viewPager.getCurrentItem());
        // Not the about tab or not visible: exit the app
        if (!(visibleFragment instanceof AboutTabFragment) || !visibleFragment.isVisible()) {
            // Any other tab, or an about tab that is not visible, ends the activity here.
            finish();
            return;
        }
        // 2. The about tab's web view handles back navigation first
        if (visibleFragment instanceof AboutTabFragment) {
            final AboutTabFragment aboutTabFragment = (AboutTabFragment) visibleFragment;
            final WebView aboutTabWebView = aboutTabFragment.webView;
            // Without a web view the about tab uses the default back handling.
            if (aboutTabWebView != null) {
                if (aboutTabWebView.canGoBack()) { // To check if back web page is available
                    aboutTabWebView.goBack();
                } else if (aboutTabFragment.webView.hasCustomView()) {
                    aboutTabFragment.webView.hideCustomView();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    public void checkForUpdates() {
        /* Delete temporary swatches */
        SwatchManager.deleteTemporarySwatches();
        // Without a device id no request is sent and nothing more happens.
        final String deviceId = StringChecks.getDeviceId(this);
        if (deviceId != null && !deviceId.equals("")) {
            // The URL is built from this context and the device id; the response is a
            // comma-separated list parsed in handleServerResponse.
            final String checkUpdateUrl = UrlBuilder.buildCheckIphoneUrl(this, deviceId);
            // A new check puts both handlers into check mode, where a failure is not shown to the
            // user.
            installingSwatch = false;
            Logger.log(false, Log.VERBOSE, ColorcatchActivity.class.getSimpleName(),
                    "Check update - request :\n " + checkUpdateUrl);
            final Request request = new Request.Builder().url(checkUpdateUrl).build();
            final OkHttpClient httpClient = new OkHttpClient();
            // The callbacks run on an OkHttp worker thread, and both handlers post their UI work
            // with runOnUiThread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // In check mode handleServerError does nothing, whatever code is passed.
                    handleServerError(9);
                }

                @Override public void onResponse(final Call call, final Response response) throws IOException {
                    // The whole body goes to the parser as text; its content, not the HTTP status,
                    // decides how it is handled.
                    handleServerResponse(response.body().string());
                }

            });
        }
    }

    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves the directories content as a CSV file once the storage permission is granted.
     */
    @Override public void saveDirectoriesCsv(final String content) {
        // Stored first so that a grant under request 106 can call this method again with the same
        // text.
        pendingCsv = content;
        // When this returns false nothing is written now; onRequestPermissionsResult repeats the
        // call if request 106 is granted.
        if (PermissionHelper.checkAndRequestPermissions(this,
                findViewById(android.R.id.content).getRootView(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 106)) {
            // Permission is granted, save to disk
            final String fileName = "DirectoriesContent.csv";
            // The file name is fixed, so each save targets the same file in the export directory.
            final File outFile = new File(FileUtils.getExportDirectory(), fileName);
            FileUtils.writeToFile(content, outFile);
        }
    }

    /**
     * Shows the blocking "searching" progress dialog.
     */
    private void showSearchingDialog() {
        // Used as the UI-thread fallback when creating the dialog directly in handleLocation
        // throws.
        progressDialog3 = LoadingDialog.create(ColorcatchActivity.this, null,
                getString(R.string.directories_searching), true, false, null);

    }

    @Override public void handleLocation(final Location currentLocation) {
        super.handleLocation(currentLocation);
        // A null location means no fix: the dialog is closed and a toast explains it instead of
        // searching.
        if (currentLocation != null) {
            // Dismissed before it is replaced, since the field holds only one dialog at a time.
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
            // If creating the dialog here throws, the same dialog is created again through
            // runOnUiThread.
            try {
                progressDialog3 = LoadingDialog.create(ColorcatchActivity.this, null,
                        getString(R.string.directories_searching), true, false, null);
            } catch (final Exception e2) {
                runOnUiThread(ColorcatchActivity.this::showSearchingDialog);
            }
            // The activity serves as both context and listener; the search reports back through
            // onCompanySearchResult and onCompanySearchFinished.
            new CompanySearchTask(ColorcatchActivity.this, ColorcatchActivity.this).execute();

        } else {
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
            }
            showToastResource(R.string.global_unable_to_find_location);
        }
    }

    @Override
    public void onCompanySearchResult(int result) {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        final String errorMsg;
        // Only -1 replaces the searching dialog with a titled progress dialog; any other value is
        // logged as the failing result and no dialog stays open.
        if (result == -1) {
            progressDialog3 = LoadingDialog
                    .create(ColorcatchActivity.this, getString(R.string.directories_retail_stores),
                            getString(R.string.global_in_progress), true, false, null);
        } else {
            errorMsg = "onSearchForCompaniesHttpReturn()  - Error occured on http request " + result;
            Logger.log(Log.WARN, ColorcatchActivity.class.getSimpleName(), errorMsg);
        }

    }

    @Override
    public void onCompanySearchFinished(final boolean success, final boolean locationError) {
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
        // Success goes to openDirectories, which still checks for an empty list. Otherwise a
        // location error takes precedence, then the message follows locationMode 1 to 4, with a
        // default text for any other mode.
        if (success) {
            openDirectories();
        } else if (locationError) {
            showCompanyError(getString(R.string.global_unable_to_find_location));
        } else if (locationMode == 1) {
            showCompanyError(getString(R.string.directories_unable_to_search_for_paint_retail_stores));
        } else if (locationMode == 2) {
            showCompanyError(getString(R.string.directories_unable_to_search_for_painting_companies));
        } else if (locationMode == 3) {
            showCompanyError(getString(R.string.directories_unable_to_search_for_architects));
        } else if (locationMode == 4) {
            showCompanyError(getString(R.string.directories_unable_to_search_for_distributors));
        } else {
            showCompanyError(getString(R.string.directories_unable_to_search_for_companies_default));
        }
    }

    public final void showCompanyError(final String errorMsg) {
        // A dialog with one button, titled with the directories label, whose OK button only closes
        // it.
        new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(getString(R.string.main_directories)).setMessage(errorMsg)
                .setPositiveButton(android.R.string.ok, ColorcatchActivity::ignoreDialogClick).show();

    }

    /**
     * Kept as a method reference so the OK button has a listener that does nothing.
     */
    private static void ignoreDialogClick(final DialogInterface dialog, final int which) {
        // OK just hides the popup
    }

    public final void openDirectories() {
        final ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        // Each mode checks its own list in the application: mode 1 the secondary list, mode 3 the
        // tertiary list, and modes 2 and 4 both the directory list. Any other mode, or a non-empty
        // list, opens the screen.
        if (locationMode == 1 && colorcatchApplication.sellingPointsSecondary.isEmpty()) {
            showCompanyError(getString(R.string.directories_no_retail_store_found));
        } else if (locationMode == 2 && colorcatchApplication.sellingPointsDirectory.isEmpty()) {
            showCompanyError(getString(R.string.directories_no_painting_companies_found));
        } else if (locationMode == 3 && colorcatchApplication.sellingPointsTertiary.isEmpty()) {
            showCompanyError(getString(R.string.directories_no_architects_found));
        } else if (locationMode == 4 && colorcatchApplication.sellingPointsDirectory.isEmpty()) {
            showCompanyError(getString(R.string.directories_no_distributors_found));
        } else {
            final Intent intent = new Intent(ColorcatchApplication.getAppContext(), DirectoriesActivity.class);
            final Bundle bundle = new Bundle();
            // The directories screen receives the mode and power level as extras named companyType
            // and viewType.
            bundle.putInt("companyType", locationMode);
            bundle.putInt("viewType", locationPowerLevel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code resumes the action that asked for the permission; a denial only shows a
        // snackbar with the matching message.
        switch (requestCode) {
            case 100:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, open camera
                    openCamera(this);
                } else {
                    // User declined
                    PermissionHelper.showDismissSnackbar(
                            findViewById(android.R.id.content).getRootView(),
                            R.string.permissions_camera_permission_message);
                }
                break;
            case 101:
                // Exactly two results must come back, and the first must be a grant; otherwise the
                // storage message is shown.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions granted, open photo gallery
                    openPhotoGallery(this);
                } else {
                    // User declined
                    PermissionHelper.showDismissSnackbar(
                            findViewById(android.R.id.content).getRootView(),
                            R.string.permissions_external_storage_permission_message);
                }
                break;
            case 102:
                // On a grant, the location request is repeated with the current locationMode and
                // locationPowerLevel.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, requestLocation
                    requestLocation(this, locationMode, locationPowerLevel);
                } else {
                    // User declined
                    PermissionHelper.showDismissSnackbar(
                            findViewById(android.R.id.content).getRootView(), R.string.permissions_location_permission_message);

                }
                break;
            case 106:
                // Replays the save with the text kept in pendingCsv.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissions granted, save to disk
                    this.saveDirectoriesCsv(pendingCsv);
                } else {
                    // User declined
                    PermissionHelper.showDismissSnackbar(
                            findViewById(android.R.id.content).getRootView(),
                            R.string.permissions_external_storage_permission_message);
                }
                break;
        }
    }

    /**
     * Handles clicks on the directory buttons; the view tag holds "companyType-viewType".
     *
     * @param v Event view
     */
    public void onViewClick(final View v) {
        // The tag must read "a-b" with two integers. For example "3-2" requests location with 3
        // and 2. A tag without a dash throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        final String tag = v.getTag().toString();
        final String[] split = tag.split("-");
        /* Get location */
        requestLocation(this, Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Launches the company info contact
     */
    public void contactUs(final View v) {
        // The color_design_type flag chooses between opening a fixed web page and composing an
        // email to the info_email address.
        if (getResources().getBoolean(R.bool.color_design_type)) {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            final String url = "http://www.paintbrand.example/tools/app.inc.php?redirect=amb";
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            final String aEmailList[] = {
                    getString(R.string.info_email)
            };
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            // A chooser lets the user pick the mail app each time, with empty subject and body.
            startActivity(Intent.createChooser(emailIntent, ""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * <code>PreparePictureThread</code> loads a camera or gallery image asynchronously so that the
     * UI thread is not blocked. When done, it closes the progress dialog of the
     * <B><i>activity</i></b> and opens the color selection with the image.
     *
     * @see ColorcatchActivity#startColorSelectWithPhoto(Bitmap)
     */
    public static class PreparePictureThread extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Used only for request code 1338; it is null for 1337.
         */
        public final Uri imageUri;
        public final int requestCode;
        /**
         * Written in doInBackground and read in onPostExecute. When true, onPostExecute checks
         * connectivity instead of starting color selection.
         */
        public boolean networkCheckNeeded;
        /**
         * Weak, so a destroyed activity is not held; each step takes the activity again and skips
         * its work if it is gone.
         */
        public final WeakReference<ColorcatchActivity> activityRef;
        /**
         * @param activity    Activity associated with this thread referenced by <code>WeakReference</code>
         * @param requestCode Image request code
         * @param imageUri    URI of the picked gallery image, or null for the camera
         */
        public PreparePictureThread(final ColorcatchActivity activity, final int requestCode, final Uri imageUri) {
            super();
            this.requestCode = requestCode;
            this.imageUri = imageUri;
            this.networkCheckNeeded = false;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            final ColorcatchActivity activity = activityRef.get();
            if (activity != null) {
                // Stored in the activity's shared field so onPostExecute can dismiss it.
                activity.progressDialog3 = LoadingDialog.create(activity, null, null, true, false,
                        null);
            }
        }


        @Override
        public Bitmap doInBackground(final Void... params) {
            // Runs off the UI thread; without the activity the result stays null.
            final ColorcatchActivity activity = activityRef.get();
            Bitmap result = null;
            if (activity != null) {
                // Only 1337 and 1338 produce a bitmap; any other code yields null.
                switch (requestCode) {
                    case 1337:
                        result = BitmapUtils.getCameraImage(activity);
                        break;
                    case 1338:
                        // Only the gallery path can ask for a network check, and only when
                        // decoding fails while offline.
                        result = BitmapUtils.getGalleryImage(activity, imageUri);

                        /*
                         * Without a network connection the image may not be loadable
                         */
                        if (result == null && !ServiceAvailabilityChecker.isNetworkConnected()) {
                            // user needs a network connection
                            networkCheckNeeded = true;
                        }
                        break;
                }
            }
            return result;
        }

        @Override public void onPostExecute(final Bitmap result) {
            final ColorcatchActivity activity = activityRef.get();
            // If the task was cancelled or the activity is gone, nothing happens, and the dialog
            // is not dismissed here.
            if (activity != null && !isCancelled()) {
                // hide progress popup
                if (activity.progressDialog3 != null) {
                    activity.progressDialog3.dismiss();
                }
                // Let's check if we need to check network connection
                if (networkCheckNeeded) {
                    Logger.log(Log.VERBOSE, ColorcatchActivity.class.getSimpleName(), "We check network connection");
                    ServiceAvailabilityChecker.checkNetworkEnabled(activity);
                } else {
                    // With no bitmap and no network flag, the failure is only logged.
                    if (result != null) {
                        Logger.log(Log.VERBOSE, ColorcatchActivity.class.getSimpleName(), "Start viewWorkingPhoto with photo");
                        activity.startColorSelectWithPhoto(result);
                    } else {
                        Logger.log(Log.WARN, ColorcatchActivity.class.getSimpleName(), "Result is null");
                    }
                }
            }
        }
    }

    public void startColorSelectWithPhoto(final Bitmap bitmap) {
        final ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        // The bitmap reaches color selection through the application singleton, not through the
        // intent.
        colorcatchApplication.currentBitmap = bitmap;
        // A new sample with summary "-" and the default harmony name is attached to the default
        // swatch, with position 1 selected.
        final ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(new Date()); // create time
        colorSample.setSampleType(0);
        colorSample.setColorsSummary("-");
        colorSample.setHarmony(HarmonyPalettes.defaultCustomName());

        colorcatchApplication.currentSwatch = colorcatchApplication.getDefaultSwatch();
        colorcatchApplication.currentColorSample = colorSample;
        colorcatchApplication.selectedColorPosition = 1;

        final Intent searchColorIntent = new Intent(ColorcatchApplication.getAppContext(), ColorSelectActivity.class);
        // This path passes isColorDesign and colorViewType 5, while the navigation path passes
        // only colorViewType 2. Both use request 380, which onActivityResult handles only by
        // clearing databaseReady.
        searchColorIntent.putExtra("isColorDesign", true);
        searchColorIntent.putExtra("colorViewType", 5);
        startActivityForResult(searchColorIntent, 380);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Menu item ids are used directly as pager positions, so an item is accepted only if its
        // id is a position of the adapter.
        if (item.getItemId() < navAdapter.getItemCount()) {
            // The tab list is rebuilt from the context on each selection to find the tapped item;
            // requireNonNull throws if no tab matches.
            final NavigationPagerAdapter.NavItem navItem = NavigationPagerAdapter.getTab(NavigationPagerAdapter.buildTabs(getApplicationContext()),
                    item.getItemId());
            // The color select tab is not a page. It starts the activity, and returning false
            // keeps the bar's previous selection.
            if (Objects.requireNonNull(navItem).fragmentClass == ColorSelectActivity.class) {
                final ColorSample colorSample = new ColorSample();
                colorSample.setCreationDate(new Date()); // create time
                colorSample.setSampleType(0);
                colorSample.setColorsSummary("-");
                colorSample.setSequence(0);
                colorSample.setHarmony(HarmonyPalettes.defaultCustomName());
                ColorcatchApplication.getInstance().currentSwatch = ColorcatchApplication.getInstance().getDefaultSwatch();

                ColorcatchApplication.getInstance().currentColorSample = colorSample;
                ColorcatchApplication.getInstance().selectedColorPosition = 1;

                final Intent searchColorIntent = new Intent(this, ColorSelectActivity.class);
                searchColorIntent.putExtra("colorViewType", 2);
                startActivityForResult(searchColorIntent, 380);
                return false;
            }

            // The page changes without a scroll animation.
            viewPager.setCurrentItem(item.getItemId(), false);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Codes 1732 and 1844 go only to BaseActivity. Every other code first clears the
        // application's databaseReady flag and does not reach the base class.
        if (requestCode == 1732 || requestCode == 1844) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        ColorcatchApplication.getInstance().databaseReady = false;

        switch (requestCode) {
            case 1338:
            case 1337:
                final Uri imageUri;
                // A cancelled pick does nothing. The gallery (1338) passes the picked URI, and the
                // camera (1337) passes null.
                if (resultCode == RESULT_OK) {
                    if (requestCode == 1338) {
                        imageUri = data.getData();
                    } else
                        imageUri = null;
                    // viewWorkingPhoto with the image
                    new PreparePictureThread(ColorcatchActivity.this, requestCode, imageUri)
                            .execute();
                }
                break;

            // Reached when the credential screen returns, whatever its result code.
            case 721:
                passRequested = true;

                // Credentials were entered, check for updates again
                final ApplicationState applicationState = ColorcatchApplication.getInstance().applicationState;
                final String serialNumber = applicationState.getColorcatchSN();
                final String pass = applicationState.getColorcatchPass();


                // Once the device-limit dialog has been shown, credentials returned later do not
                // start a check.
                if (!updateDialogShown && ServiceAvailabilityChecker.isNetworkConnected()
                        && StringChecks.hasText(serialNumber) && StringChecks.hasText(pass)) {
                    checkForUpdates();
                }
                break;

            default: {
                break;
            }
        }
    }

    /**
     * Dispatches the button action of the update dialogs
     *
     * @param returnedStateCode
     */
    public void handleDialogAction(final int returnedStateCode) {
        // 0 comes from Yes on the update prompt, 1 from the success dialog, 2 from the error
        // dialogs and 3 from the rejected-serial dialog.
        switch (returnedStateCode) {
            case 0: // Installing swatchs
                // Set before any request is sent, so responses go to the install branch and
                // failures show an error dialog.
                installingSwatch = true;
                final String deviceId = StringChecks.getDeviceId(ColorcatchActivity.this);
                progressDialog3 = LoadingDialog.create(ColorcatchActivity.this, null, null, true, false, null);
                // One request is sent per pending entry, all at once. Each entry keeps its U and L
                // flags when it is passed to the URL builder.
                for (final String swatchId : pendingSwatchUpdates) {
                    if (StringChecks.hasText(deviceId)) {
                        final String getSwatchUrl = UrlBuilder.buildUpdateIphoneUrl(ColorcatchActivity.this, swatchId, deviceId);
                        final Request request = new Request.Builder().url(getSwatchUrl).build();
                        final OkHttpClient httpClient = new OkHttpClient();
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(final Call call, final IOException e) {
                                handleServerError(9);
                            }

                            @Override
                            public void onResponse(final Call call, final Response response) throws IOException {
                                // A non-successful status closes the body and goes to
                                // handleServerError with the HTTP code.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    handleServerError(response.code());
                                    return;
                                }
                                handleServerResponse(response.body().string());
                            }
                        });
                    } else {
                        break;
                    }
                }
                break;
            // Both codes only close the progress dialog; the entries stay in the lists until the
            // next check clears them.
            case 1: // Swatch update success or some error, dismiss dialog
            case 2:
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                break;
            case 3: // Serial was rejected, ask for the credentials again
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                final Intent serialPassRequest = new Intent(ColorcatchActivity.this,
                        ColorcatchPassRequestActivity.class);
                // viewType 3 here, while an "01" error opens the same screen with viewType 2. Both
                // return under 721, which can start a new check.
                serialPassRequest.putExtra("viewType", 3);
                startActivityForResult(serialPassRequest, 721);
                break;
            default:
                break;
        }
    }

    public final void handleServerError(final int responseError) {
        // Failed update checks are ignored; a failed swatch download closes the progress dialog
        // and shows an error.
        if (installingSwatch) {
            // Posted to the UI thread because the callers run on OkHttp threads. The button sends
            // 2, which dismisses the progress dialog again if it is still set.
            runOnUiThread(() -> {
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                        .setTitle(R.string.app_name).setIcon(R.drawable.ic_action_warning)
                        .setMessage(R.string.colorcatch_swatch_update_error_unknown)
                        .setPositiveButton(R.string.global_yes, (dialog, which) -> handleDialogAction(2)).show();
            });
        }
    }

    public final void handleServerResponse(final String requestResponse) {
        // Runs entirely on the UI thread, since it changes dialogs and fields also read there,
        // even though the callers are OkHttp callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text starting with "Error:" is an error unless it starts with "Error:00", which
                // is parsed like a normal list. Codes are matched with contains in the order 01,
                // 02, 03, so a message containing several codes takes the first in that order.
                if (requestResponse.startsWith("Error:") && !requestResponse.startsWith("Error:00")) {
                    if (requestResponse.contains("01")) {
                        // Code 01 erases and saves the password, then opens the credential screen.
                        // Its return comes back to onActivityResult under 721.
                        passRequested = false;
                        ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                        ColorcatchApplication.getInstance().applicationState.update();
                        final Intent serialPassRequest = new Intent(ColorcatchActivity.this, ColorcatchPassRequestActivity.class);
                        serialPassRequest.putExtra("viewType", 2);
                        startActivityForResult(serialPassRequest, 721);
                    } else if (requestResponse.contains("02")) {
                        // Code 02 marks the device-limit dialog as shown, which stops later
                        // credential returns from starting a check.
                        updateDialogShown = true;
                        new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.app_name).setIcon(R.drawable.ic_action_warning)
                                .setMessage(R.string.colorcatch_device_limit_exceed)
                                .setPositiveButton(R.string.global_yes,(dialog, which) -> handleDialogAction(2)).show();


                    } else if (requestResponse.contains("03")) {
                        // Code 03 erases and saves both serial and password; the dialog's button
                        // then asks for them again through handleDialogAction(3).
                        ColorcatchApplication.getInstance().applicationState.setColorcatchSN("");
                        ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                        ColorcatchApplication.getInstance().applicationState.update();

                        new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.app_name).setIcon(R.drawable.ic_action_warning)
                                .setMessage(R.string.colorcatch_manager_serial_failed_user_advise)
                                .setPositiveButton(R.string.global_yes,(dialog, which) -> handleDialogAction(3)).show();
                    } else {
                        // Any other error code shows the generic update error.
                        passRequested = false;
                        new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.app_name).setIcon(R.drawable.ic_action_warning)
                                .setMessage(R.string.colorcatch_swatch_update_error_unknown)
                                .setPositiveButton(R.string.global_yes, (dialog, which) -> handleDialogAction(2)).show();

                    }
                } else {
                    // Check mode parses the whole list, while install mode handles one downloaded
                    // swatch per call.
                    if (!installingSwatch) {
                        // Entries are separated by ',', fields of an entry by '>':
                        // server id > swatch date > logo date
                        final String[] lines = requestResponse.split(",");
                        // The lists are created together on first use and cleared on later checks,
                        // so no entry carries over from an earlier check.
                        if (pendingSwatchUpdates == null) {
                            pendingSwatchUpdates = new ArrayList<String>();
                            completedSwatchIds = new ArrayList<String>();
                        } else {
                            pendingSwatchUpdates.clear();
                            completedSwatchIds.clear();
                        }
                        // Determine what swatch need to be update
                        for (final String swatch : lines) {
                            // Empty entries, such as the one after a trailing comma, are skipped.
                            if (!"".equals(swatch)) {
                                final String[] swatchUpdateInfo = swatch.split(">");
                                int swatchId;
                                // A non-numeric id becomes -1 and its entry is ignored. Entries
                                // for swatches already stored must carry both date fields.
                                try {
                                    swatchId = Integer.valueOf(swatchUpdateInfo[0]);
                                } catch (final Exception e2) {
                                    swatchId = -1;
                                }
                                if (swatchId != -1) {
                                    // Looks up the local swatch with this server id; when there is
                                    // none, the entry is listed bare and installed later.
                                    final Swatch dbSwatch = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder().where(SwatchDao.Properties.SwatchServerID.eq(swatchId)).unique();
                                    // flags starts as the bare id; for example, 42 with a later
                                    // server swatch date but an earlier logo date becomes "42U".
                                    String flags = String.valueOf(swatchId);

                                    if (dbSwatch != null) {

                                        boolean needUpdate = false;
                                        // A negative difference means the server date is later
                                        // than the local modified date. For example, local 1000
                                        // and server 2000 give -1000, so "U" is added.
                                        final long dateCompare = dbSwatch.getModifiedDate().getTime() - StringChecks.parseTimestamp(swatchUpdateInfo[1]);
                                        if (dateCompare < 0) {
                                            needUpdate = true;
                                            flags += "U";
                                        }
                                        // The logo date is also compared with the swatch's
                                        // modified date.
                                        final long logoCompare = dbSwatch.getModifiedDate().getTime() - StringChecks.parseTimestamp(swatchUpdateInfo[2]);
                                        if (logoCompare < 0) {
                                            needUpdate = true;
                                            flags += "L";
                                        }
                                        // A stored swatch with status 3 is listed even without a
                                        // later date, and then as a bare id.
                                        if (needUpdate || dbSwatch.getStatus() == 3) {
                                            pendingSwatchUpdates.add(flags);
                                        }

                                    } else {
                                        pendingSwatchUpdates.add(flags);
                                    }
                                }
                            }
                        }
                        // Reloads the application's swatches whether or not anything is pending.
                        ColorcatchApplication.getInstance().loadSwatches();
                        // We have some swatch to install or update
                        if (pendingSwatchUpdates != null && !pendingSwatchUpdates.isEmpty()) {
                            // Cancel calls cancelDialogClick, which does nothing, so the entries
                            // wait until the next check clears them.
                            new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                    .setTitle(R.string.common_google_play_services_update_button)
                                    .setIcon(R.drawable.ic_baseline_new_releases_24)
                                    .setMessage(R.string.colorcatch_manager_swatchs_update_request)
                                    .setPositiveButton(R.string.global_yes,(dialog, which) -> handleDialogAction(0))
                                    .setNeutralButton(android.R.string.cancel, this::cancelDialogClick).show();

                        }

                    } else {
                        // In install mode each response is one swatch file; its first line carries
                        // a path whose last segment before the extension is the server id, e.g.
                        // ".../42.xml" gives "42". A first line without such a path is handled as a
                        // failed request.
                        final String[] lines = requestResponse.split("\r\n|\r|\n");// Splitline to detect first line
                        // With no '/' in the line, slashIndex is -1 and the id starts at the
                        // beginning; for example "42.xml" still gives "42".
                        final int slashIndex = lines[0].lastIndexOf('/');
                        final int dotIndex = lines[0].lastIndexOf('.');
                        if (dotIndex <= slashIndex) {
                            handleServerError(9);
                            return;
                        }
                        final String serverId = lines[0].substring(slashIndex + 1, dotIndex);
                        // Flags are stripped before comparing ids; for example "42UL" and "42"
                        // both match "42".
                        for (final String swatch : pendingSwatchUpdates) {
                            if (swatch.replace("U", "").replace("L", "").equals(serverId)) {
                                // This cannot throw, since every entry starts as the string form
                                // of a parsed integer.
                                final int swatchServerID = Integer.parseInt(serverId);
                                /*
                                 * We found the swatch, install or update it in the database
                                 */
                                final Swatch swatchToUpdate = Swatch.findByServerId(swatchServerID);
                                // A bare entry installs the swatch. The exception is a stored
                                // swatch with status 3, whose status becomes 6 without using the
                                // downloaded text.
                                if (!swatch.endsWith("U") && !swatch.endsWith("L")) {
                                    if (swatchToUpdate != null && swatchToUpdate.getStatus() == 3) {
                                        swatchToUpdate.setStatus(6);
                                        swatchToUpdate.update();
                                    } else {
                                        SwatchManager.installSwatch(requestResponse, swatchServerID, 1, null);
                                    }
                                } else {
                                    // The two booleans come from the flags: "42UL" passes true and
                                    // true, and "42L" passes false and true.
                                    SwatchManager.updateSwatch(requestResponse, swatchServerID, null, swatch.contains("U"),
                                            swatch.contains("L"));
                                }
                                // Added once for each matching entry, including the status-only
                                // change, so every match counts toward completion.
                                completedSwatchIds.add(serverId);
                            }
                        }
                        // Responses arrive one per request and in any order, so the success dialog
                        // appears only once every pending entry has been matched. A failed request
                        // goes to handleServerError, which closes the progress dialog and shows an
                        // error.
                        if (completedSwatchIds.size() == pendingSwatchUpdates.size()) {
                            final StringBuilder message = new StringBuilder(getString(R.string.colorcatch_swatch_update_succefull));
                            // Names are looked up after the installs; an id with no swatch found
                            // is left out of the message.
                            for (final String swatchId : completedSwatchIds) {
                                final Swatch swatch = Swatch.findByServerId(Integer.parseInt(swatchId));
                                if (swatch != null) {
                                    message.append(swatch.getName());
                                    message.append("\n");
                                }
                            }
                            // The list is reloaded once all entries are done, before the progress
                            // dialog closes and the success dialog appears.
                            ColorcatchApplication.getInstance().loadSwatches();
                            if (progressDialog3 != null) {
                                progressDialog3.dismiss();
                            }
                            new MaterialAlertDialogBuilder(ColorcatchActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                    .setTitle(R.string.global_successfully_done)
                                    .setIcon(R.drawable.ic_baseline_new_releases_24).setMessage(message.toString())
                                    .setPositiveButton(R.string.global_yes, (dialog, which) -> handleDialogAction(1)).show();

                        }
                    }
                }
            }

            // Cancel listener of the update prompt; it leaves both lists as they are.
            public void cancelDialogClick(DialogInterface dialog, int which) {
            }
        });

    }
}
