/*
 * Holds the single application object: it opens the local greenDAO database at launch, creates or
 * upgrades its schema, and loads swatches, color samples and projects into public lists that
 * screens read and change through getInstance(). On first run it decrypts a database bundled as an
 * asset and writes it to the databases folder. onCreate prepares Firebase, the installer class,
 * the database session and, depending on resource flags, the Bluetooth and USB receivers;
 * startApplication reads daoSession, so it only works after onCreate has opened the database. The
 * USB receiver checks a device, asks for permission if needed, and then openUsbDevice claims
 * interface 0 and starts a NanoDevice that reports to the current activity. BluetoothReceiver
 * follows the adapter's state to start or stop the Bluetooth SPP service.
 */
package com.renrito.colorcatch;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.ApplicationStateDao;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorDao;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.DaoMaster;
import com.renrito.colorcatch.datamodel.DaoSession;
import com.renrito.colorcatch.datamodel.HarmonyColorDao;
import com.renrito.colorcatch.datamodel.HarmonyDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.PhotoDao;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.ProjectDao;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColorDao;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.datamodel.SwatchPageDao;
import com.renrito.colorcatch.datamodel.TextureDao;
import com.renrito.colorcatch.datamodel.TextureGroupDao;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.utils.ImageLoader;
import com.renrito.davies_colorgram.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.DbUtils;
import org.greenrobot.greendao.database.Database;

import unnamed.SwatchManager;
import unnamed.ColorScale;
import unnamed.Logger;
import unnamed.BluetoothStates;
import unnamed.BluetoothSppService;
import unnamed.PaintingProcessor;
import unnamed.HarmonyPalettes;
import unnamed.PrefsUtils;
import unnamed.NanoDevice;
import unnamed.PermissionHelper;
import unnamed.FileUtils;
import unnamed.PackageVersions;
import unnamed.BitmapUtils;
import unnamed.CryptoUtils;

/**
 * onCreate stores the one instance in mInstance, so getInstance and getAppContext only work after
 * onCreate has run.
 */
public class ColorcatchApplication extends Application {

    public final String tag = "ColorcatchApplication";
    public static final String LOG = "Colorcatch";
    /**
     * Set in onCreate. The static getters and BluetoothReceiver read the application through this
     * field.
     */
    public static ColorcatchApplication mInstance;

    /**
     * Set through setCurrentActivity. The USB code passes this activity to NanoDevice as its
     * listener and calls startNanoCalibration on it when it is not null.
     */
    public BaseActivity mCurrentActivity = null;

    /**
     * Filled by startApplication from the state row, or looked up by the default server id.
     * checkSwatches flags it when no swatch is flagged.
     */
    public Swatch mDefaultSwatch;
    /**
     * Created in onCreate after any database copy. It stays null if loading the installer class
     * fails, because onCreate returns before opening the database.
     */
    public DaoSession daoSession;
    /**
     * The raw database under daoSession. addColumn, repairColorTable and the createTable calls run
     * their SQL on it directly.
     */
    public Database writableDatabase;

    /**
     * Taken from the system service in onCreate and taken again in openUsbDevice before each open.
     */
    public UsbManager mUsbManager;

    /**
     * mUSBDevice, usbConnection and usbInterface are set together when an interface is claimed.
     * releaseUsbConnection clears them.
     */
    public UsbDevice mUSBDevice;
    public UsbDeviceConnection usbConnection;
    public UsbInterface usbInterface;

    // USB Connection infos
    public int usbState = -1;

    /**
     * Holds the result of the last openUsbDevice call made by usbReceiver. handleDeviceDetached
     * sets it back to false.
     */
    public boolean usbConnected = false;

    /**
     * One custom action serves both the permission PendingIntent and the receiver's filter, so the
     * result of the permission dialog comes back to usbReceiver as this action.
     */
    private static final String ACTION_USB_PERMISSION = "com.example.colorreader.USB_PERMISSION";

    /**
     * The code keeps at most one handler: openUsbDevice stops any earlier handler before it
     * creates a new one.
     */
    public NanoDevice usbDeviceHandler;

    /**
     * Releases the claimed interface before it closes the connection. When no connection is open
     * it does nothing, and mUSBDevice then keeps its value.
     */
    public final void releaseUsbConnection() {

        if (null != usbConnection) {
            if (null != usbInterface) {
                usbConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbConnection.close();
            usbConnection = null;
            mUSBDevice = null;
        }
    }

    /**
     * Returns true only when the device was opened and interface 0 was claimed. In that case a new
     * NanoDevice is already transferring data.
     */
    public boolean openUsbDevice(UsbDevice device, BaseActivity activity) {

        boolean supported = false;

        // Any earlier connection is closed first. If the new open fails, usbConnection is
        // therefore null, and the check at the end stops and drops the handler left from the
        // previous device.
        releaseUsbConnection();

        UsbInterface intf = device.getInterface(0);
        UsbDeviceConnection connection = null;

        try {

            // openDevice throws IllegalArgumentException for a device it does not accept. The
            // catch turns that into a null connection, which is handled like any failed open.
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            if (mUsbManager != null) {
                connection = mUsbManager.openDevice(device);
            }
        }
        catch (IllegalArgumentException e) {
            connection = null;
        }

        if (null != connection) {
            // With force set to false, the claim fails while a kernel driver holds the interface;
            // the connection is then closed in the else branch.
            if (connection.claimInterface(intf, false)) {
                mUSBDevice = device;
                usbConnection = connection;
                usbInterface = intf;

                // Start usbDeviceHandler; a handler of an earlier opening is stopped first
                if (usbDeviceHandler != null) {
                    usbDeviceHandler.stopReceiving();
                }
                // The handler gets the new connection and interface. A listener is attached only
                // when a caller activity exists; with a null activity the handler still starts but
                // reports to no one.
                usbDeviceHandler = new NanoDevice(usbConnection,intf);
                if (activity != null) {
                    usbDeviceHandler.setListener(activity,activity);
                }

                // Start listening to USB Events
                usbDeviceHandler.startTransfer();

                supported = true;
            }
            else {
                // Without this close, the opened connection would stay open with no field pointing
                // to it.
                connection.close();
            }
        }

        // usbConnection is null here on every failed path, because of the release done at the
        // start.
        if (usbConnection == null) {

            if (usbDeviceHandler != null) {

                usbDeviceHandler.stopReceiving();
                usbDeviceHandler = null;
            }
        }

        return supported;
    }

    /**
     * Accepts exactly two vendor and product id pairs. && binds tighter than ||, so each pair is
     * tested as a unit. For example, vendor 0x08ee with product 0x0400 matches neither pair and is
     * rejected. A null device gives false.
     */
    public final boolean isSupportedDevice(UsbDevice device) {
       return null != device
               && (0x2b6b == device.getVendorId() && 0x0400 == device.getProductId()
               || 0x08ee == device.getVendorId() && 0xdf01 == device.getProductId());
    }

    /**
     * Runs once per process. A non-null applicationStateDao marks the start as done, so later
     * calls return true at once. The work depends on the state row: with no row the schema is
     * created, and with an older stored version it is upgraded. After that the lists are loaded
     * and repaired in a fixed order.
     */
    public synchronized boolean startApplication() {


        if (applicationStateDao == null) {

            applicationStateDao = daoSession.getApplicationStateDao();
            List<ApplicationState> applicationStates = applicationStateDao.queryBuilder().list();
            try {
                // Read before the branch because createDatabase stores this value and the upgrade
                // check compares against it. If the lookup fails, it stays 0.0.
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.reportException(tag, "Error getting package version", e, true);
            }

            if (applicationStates.isEmpty()) {
                createDatabase();
            }
            else {

                // Only the first state row is used; any other rows are ignored.
                applicationState = applicationStates.get(0);
                // For example, a stored version of 340 with 345 installed runs the upgrade.
                // Clearing the caches afterwards means later loads build new entity objects from
                // the changed rows.
                if (applicationState.getAppVersion() < versionCode) {
                    upgradeNeeded = true;
                    upgradeDatabase();
                    daoSession.clearCaches();
                }

                // Once the state row holds a swatch, the server-id lookup below is skipped on
                // later starts.
                mDefaultSwatch = applicationState.getSwatch();
                if (null == mDefaultSwatch) {

                    try {

                        // uniqueOrThrow() throws a DaoException when no swatch or more than one
                        // carries the default server id; the start is then reported as failed.
                        mDefaultSwatch = daoSession.getSwatchDao().queryBuilder().where(SwatchDao.Properties.SwatchServerID
                                .eq(getResources()
                                        .getInteger(R.integer.default_swatch_id))).uniqueOrThrow();
                        mDefaultSwatch.setFlagged(true);
                        mDefaultSwatch.update();

                    } catch (DaoException e) {
                        Logger.reportException(tag, "DAOException getting default swatch", e, true);
                        // Returning false here skips loading swatches, samples and projects for
                        // this start; the marker is cleared so that a later call starts again.
                        applicationStateDao = null;
                        return false;
                    }

                    // The swatch found is saved into the state row, so the next start reads it
                    // directly.
                    applicationState.setSwatch(mDefaultSwatch);
                    applicationState.update();
                }
            } // end if database NOT empty

            // Order matters. checkColorSamples saves harmony repairs before loadMyColors reads the
            // samples. loadProjects must fill projects before refreshProjectSamples goes through
            // them.
            loadSwatches();

            checkColorSamples();

            loadMyColors(this);

            //clear null SwatchColors from the myColors collection
            ColorSample.clearNullSwatchColors(myColors, true);

            loadProjects();
            refreshProjectSamples();

            // update the name search column unless it is already up to date
            if (!databaseUpdating && PrefsUtils.getInt("name_search_database_update", 0) != 1) {
                // The preference is 0 before any run, -1 while updateNameSearch is working and 1
                // after it ends. A -1 left by an unfinished run therefore also starts a new run
                // here.
                updateNameSearch();
            }

            checkSwatches();

            // Runs last, after the swatch lists and samples are loaded and repaired.
            appInstaller.refreshColors(getResources());
        }
        return true;
    }


    /**
     * Each addColumn returns false when the ALTER fails, for example because the column already
     * exists. That makes the calls safe to repeat on every upgrade. Some return values decide
     * one-time work further down. createTable with true only creates tables that are missing.
     */
    public void upgradeDatabase() {
        boolean failed = false;
        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, SQLITE_TEXT);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, SQLITE_INT_NOT_NULL);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, SQLITE_TEXT);
        HarmonyColorDao.createTable(writableDatabase, true);
        HarmonyDao.createTable(writableDatabase, true);
        // The name-search columns are computed again only when NameForSearch was just added.
        // Name2ForSearch is tried only in that case, and the flag stays true only if both columns
        // were added.
        boolean updateNameSearch = addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NameForSearch.columnName, SQLITE_TEXT);
        if (updateNameSearch) {
            updateNameSearch = addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Name2ForSearch.columnName, SQLITE_TEXT);
        }
        addColumn("COLOR", ColorDao.Properties.Note.columnName, SQLITE_TEXT);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, SQLITE_INT_NOT_NULL);
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, SQLITE_INT);

        Logger.log(Log.VERBOSE,tag,"Create Texture and TextureGroup table if it does not exist");
        TextureGroupDao.createTable(writableDatabase, true);
        TextureDao.createTable(writableDatabase, true);
        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, SQLITE_INT);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, SQLITE_TEXT);
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, SQLITE_INT);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, SQLITE_TEXT);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, SQLITE_TEXT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, SQLITE_INT);
        // True only when the column was added in this run. Together with addHasNano2Colors it
        // limits the per-swatch flag computation below to the first upgrade that adds these
        // columns.
        boolean addHasNanoColors = addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, SQLITE_INT);
        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, SQLITE_INT);
        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, SQLITE_INT);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, SQLITE_INT);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupId.columnName, SQLITE_INT);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupStatus.columnName, SQLITE_INT);
        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, SQLITE_INT);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, SQLITE_INT);
        boolean addHasNano2Colors = addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, SQLITE_INT);

        // Runs after every COLOR column has been added, because the rebuild copies all columns the
        // DAO knows from the old table by name.
        repairColorTable();

        //check color bleach for databases older than version 345
        List<Color> colors = daoSession.getColorDao().loadAll();
        for (Color color : colors) {
            if (applicationState.getAppVersion() < 345) {
                color.adjustBleach();
            }

            //colors without the empty flag get it from their link to a swatch color
            try {
                // isEmpty is called only to see whether it throws. When it does, the empty flag is
                // set from whether the color resolves to a swatch color.
                color.isEmpty();
            } catch (Exception e) {
                color.setEmpty(null == color.resolveSwatchColor());
            }
        }
        // Writes every loaded color in one transaction, including colors that did not change.
        daoSession.getColorDao().updateInTx(colors);

        if (updateNameSearch) {
            updateNameSearch();
        }

        //migrate photo color samples to the photo sample type
        List<Photo> updatedPhotos = new ArrayList<>();
        List<Project> projects = daoSession.getProjectDao().loadAll();
        for (Project project : projects) {
            for (Photo photo : project.getPhotos()) {
                // Both samples are loaded before migration, because migratePhotoSample may replace
                // the photo's references to them.
                ColorSample c1 = photo.loadColorSample();
                ColorSample c2 = photo.loadMaskColorSample();
                // Both samples are migrated in the same pass; the photo is listed for update once
                // either copy is set.
                if ((c1 != null && migratePhotoSample(photo, c1, false))
                        | (c2 != null && migratePhotoSample(photo, c2, true))) {
                    // The condition uses the single |, which evaluates both sides, so the mask
                    // sample is migrated even when the color sample already returned true. The
                    // photo is still added to the list only once.
                    updatedPhotos.add(photo);
                }
            }

            // Project samples that carry a source id get sample type 1.
            for (ColorSample colorSample : project.getColorSamples()) {
                if (colorSample.getSourceId() != null) {
                    colorSample.setSampleType(1);
                    colorSample.updateInDao();
                }
            }

            // Resets the project's cached photo list so the next getPhotos call loads it again.
            project.clearPhotos();
        }
        // These photos now point to new sample copies and are saved in one transaction.
        if (!updatedPhotos.isEmpty()) {
            daoSession.getPhotoDao().updateInTx(updatedPhotos);
        }

        // If the asset update fails, failed stays true and the version is not raised. Because the
        // stored version is still lower, the upgrade runs again on the next start.
        try {
            appInstaller.updateSwatchesFromAssets(getResources());
        } catch (Exception e) {
            Logger.log(Log.ERROR, tag, "**** Unable to update swatchs from assets ****", e);
            failed = true;
        }

        if (!failed) {
            SwatchDao swatchDao = daoSession.getSwatchDao();
            List<Swatch> swatches = swatchDao.loadAll();
            // A swatch counts as having values only if all three coordinates of its first color
            // are non-zero. For example, (12.0, 0.0, 40.0) gives false. Any exception, such as a
            // swatch with no first color, also gives false.
            for (Swatch swatch : swatches) {
                if (addHasNanoColors) {
                    try {
                        double nanoR = swatch.getFirstColor().getCoordX();
                        double nanoG = swatch.getFirstColor().getCoordY();
                        double nanoB = swatch.getFirstColor().getCoordZ();
                        if (nanoR == 0.0 || nanoG == 0.0 || nanoB == 0.0) {
                            swatch.setHasNanoColors(false);
                            Logger.log(Log.WARN, tag, swatch.getName() + " has not Nano colors values");
                        } else {
                            swatch.setHasNanoColors(true);
                            Logger.log(Log.INFO, tag, swatch.getName() + " has Nano colors values");

                        }
                    } catch (Exception e) {
                        swatch.setHasNanoColors(false);
                        Logger.log(Log.WARN, tag, swatch.getName() + " has not Nano colors values");
                    }
                }
                if (addHasNano2Colors) {
                    try {
                        double nanoR = swatch.getFirstColor().getCoord2X();
                        double nanoG = swatch.getFirstColor().getCoord2Y();
                        double nanoB = swatch.getFirstColor().getCoord2Z();
                        if (nanoR == 0.0 || nanoG == 0.0 || nanoB == 0.0) {
                            swatch.setHasNanoColorsSecondary(false);
                            Logger.log(Log.WARN, tag, swatch.getName() + " has not Nano2 colors values");
                        } else {
                            swatch.setHasNanoColorsSecondary(true);
                            Logger.log(Log.INFO, tag, swatch.getName() + " has Nano2 colors values");

                        }
                    } catch (Exception e) {
                        swatch.setHasNanoColorsSecondary(false);
                        Logger.log(Log.WARN, tag, swatch.getName() + " has not Nano2 colors values");
                    }
                }
            }
            // The flags are saved in one transaction. Only after that is the current version
            // stored, which ends the upgrade.
            swatchDao.updateInTx(swatches);
            applicationState.setAppVersion(versionCode);
            daoSession.getApplicationStateDao().update(applicationState);
        }
    }


    /**
     * This task compute the search name column of Swatchcolor DB and save each item
     */
    public void updateNameSearch() {

        databaseUpdating = true;
        PrefsUtils.putInt("name_search_database_update", -1);

        // update the nameForSearch column of the swatch colors
        Logger.log(Log.VERBOSE, tag, "Update Name thread started!");
        // The elapsed time is logged in whole seconds because of integer division; 2500 ms is
        // logged as 2s.
        Long startTimeLong = System.currentTimeMillis();
        SwatchManager.truncateColorNames(this);
        Logger.log(Log.VERBOSE, tag, "Elapsed time for get the nameForSearch column : " + ((System.currentTimeMillis() - startTimeLong) / 1000) + "s");
        PrefsUtils.putInt("name_search_database_update", 1);
        databaseUpdating = false;
    }


    /**
     * Builds a single ALTER TABLE statement. For example, ("COLOR", "NOTE", SQLITE_TEXT) gives
     * ALTER TABLE 'COLOR' ADD COLUMN 'NOTE' TEXT;. Any type other than the two integer constants
     * gives TEXT. Returns false on an SQLiteException, such as a column that already exists or a
     * table that is missing.
     */
    public final boolean addColumn(String tableName, String column, int type) {
        String typeString = "' TEXT;";
        switch (type) {
            case SQLITE_INT:
                typeString = "' INTEGER;";
                break;
            case SQLITE_INT_NOT_NULL:
                // SQLite only allows adding a NOT NULL column with a non-null default, so existing
                // rows get 0.
                typeString = "' INTEGER NOT NULL DEFAULT(0);";
                break;
        }
        String[] sql = new String[] {"ALTER TABLE '" + tableName + "' ADD COLUMN '" + column + typeString};


        try {
            DbUtils.executeSqlStatements(writableDatabase, sql);
            return true;
        } catch (SQLiteException e) {
            return false;
        }

    }

    /**
     * Checks that a color without swatch color can be saved; otherwise the COLOR table is
     * rebuilt without the NOT NULL constraint on the swatch color id.
     */
    public final void repairColorTable() {
        ColorDao colorDao = daoSession.getColorDao();
        try {
            // The probe inserts a color with no swatch color and deletes it again right away. If
            // both calls succeed, the table is left as it is.
            Color color = Color.fromSwatchColor(null);
            colorDao.insert(color);
            colorDao.delete(color);

        } catch (Exception e) {
            Logger.log(Log.WARN, tag, "Error saving color to ColorDao - probably because of notnull constrint for swatchColorid in Color", e);
            Logger.log(Log.DEBUG, tag, "Preparing to remove NOTNULL constraint for swatchColoId Column in ColorDao");

            // The column list is taken from the DAO. The same names are used in both the INSERT
            // and the SELECT, so each of them must already exist in the old table.
            String columns = TextUtils.join(",", colorDao.getAllColumns());

            try {
                StringBuilder sql = new StringBuilder();
                // The table is renamed first so its rows survive. createTable then builds COLOR
                // again from the DAO's definition, the rows are copied across, and the old table
                // is dropped.
                sql.append("ALTER TABLE ").append("COLOR").append(" RENAME TO ").append("COLOR").append("_old;");
                writableDatabase.execSQL(sql.toString());
                ColorDao.createTable(writableDatabase, true);
                writableDatabase.execSQL("INSERT INTO COLOR(" + columns + ") SELECT " + columns + " FROM COLOR_old;");
                writableDatabase.execSQL("DROP TABLE " + "COLOR" + "_old;");
            } catch (Exception e2) {
                Logger.log(Log.WARN, tag, "Unable to modify NotNull constraint for SwatchColorId in Color", e);
            }
        }
    }


    /**
     * Makes sure the color count of each color sample matches its harmony; a sample that
     * doesn't gets a custom harmony for its color count.
     */
    public final void checkColorSamples() {
        // For example, a sample with 3 colors whose harmony expects 5 gets a custom harmony for 3
        // colors. A sample with no harmony is handled the same way. Each changed sample is saved
        // on its own.
        List<ColorSample> colorSamples = daoSession.getColorSampleDao().loadAll();
        for (ColorSample colorSample : colorSamples) {
            if (colorSample.getHarmony() == null || colorSample.getColorCount() != HarmonyPalettes.harmonyColorCount(colorSample.getHarmony())) {
                Logger.log(Log.DEBUG, tag, "Check ColorSample " + colorSample.getHarmony() + " - number of colors = " + colorSample.getColorCount());
                HarmonyPalettes.applyHarmonyName(colorSample, HarmonyPalettes.customHarmonyName(colorSample.getColorCount()), false);
                colorSample.updateInDao();
            }
        }
    }

    /**
     * Only the second pass decides anything: it reloads the swatches and returns at the first
     * flagged one. If none is flagged, including when the table is empty, the default swatch is
     * flagged, if there is one.
     */
    public void checkSwatches() {

        // check if a swatch is flagged. If not, set flag to default swatch
        List<Swatch> swatches = daoSession.getSwatchDao().loadAll();
        // This first pass only calls isFlagged on each swatch and logs its name.
        for (Swatch s : swatches) {
            Logger.log(Log.DEBUG,tag,"1 - Swatch to check = " + s.getName());
            s.isFlagged();
        }
        boolean found;
        swatches = daoSession.getSwatchDao().loadAll();
        for (Swatch s : swatches) {
            Logger.log(Log.DEBUG,tag,"Swatch to check = " + s.getName());
            found = s.getFlagged();
            if (found) {
                return;
            }
        }
        if (mDefaultSwatch != null) {
            mDefaultSwatch.setFlagged(true);
            mDefaultSwatch.update();
        }
    }


    /**
     * Moves a photo color sample to the photo sample type. A new or transferred sample
     * is copied and the copy is set on the photo.
     *
     * @param photo the photo the sample belongs to
     * @param c1 the color sample to migrate
     * @param isMask whether the sample is the mask sample of the photo
     * @return true if a copy was set on the photo
     */
    public final boolean migratePhotoSample(Photo photo, ColorSample c1, boolean isMask) {

        if (c1 != null) {
            // Samples of type 0 or 1 are left as they are, and a type-2 copy replaces them on the
            // photo. The caller must then save the photo, which is why true is returned.
            if (c1.getSampleType() != null && (c1.getSampleType() == 0
                    || c1.getSampleType() == 1)) {

                ColorSample c3 = new ColorSample();
                c3.copyFrom(c1);
                c3.setSampleType(2);
                c3.save(daoSession);

                if (isMask) {
                    photo.setMaskColorSample(c3);
                } else {
                    photo.setColorSample(c3);
                }
                return true;
            } else {
                // Any other sample, including one with no type, is converted in place. Its source
                // id is cleared and its type set to 2. The photo's reference does not change, so
                // false is returned.
                if (c1.getSourceId() != null) {
                    c1.setSourceId(null);
                }

                c1.setSampleType(2);
                c1.updateInDao();
            }
        }

        return false;
    }


    /**
     * Cleans the project color samples and makes sure every photo has a color sample
     * and a mask color sample with five colors.
     */
    public void refreshProjectSamples() {
        // Needs projects to be filled by loadProjects first.
        for (Project project : projects) {
            List<ColorSample> samples = project.getColorSamples();
            if (samples != null) {
                ColorSample.clearNullSwatchColors(samples, true);
            }
            for (Photo photo : project.getPhotos()) {
                ColorSample c = photo.loadColorSample();
                if (c != null) {
                    c.removeInvalidColors(!c.isNew());
                } else {
                    // A new sample gets a default photo color and a custom harmony for its color
                    // count. It is saved before being set on the photo, so the photo stores a real
                    // id.
                    c = new ColorSample();
                    c.setCreationDate(new Date());
                    c.setSampleType(2);
                    c.addDefaultPhotoColor();
                    HarmonyPalettes.applyHarmonyName(c, HarmonyPalettes.customHarmonyName(c.getColorCount()), false);
                    c.save(daoSession);
                    photo.setColorSample(c);
                    photo.persist();
                }
                ColorSample mc = photo.loadMaskColorSample();
                if (mc == null) {
                    // The mask sample starts as a copy of the photo's color sample c, whether c
                    // was loaded or just created.
                    mc = new ColorSample();
                    mc.setCreationDate(new Date());
                    mc.copyFrom(c);
                    mc.setSampleType(2);
                    mc.save(daoSession);
                    photo.setMaskColorSample(mc);
                    photo.persist();
                }
                // A mask that does not have exactly 5 colors gets the custom harmony for 5 colors.
                if (mc.getColorCount() != 5) {
                    HarmonyPalettes.applyHarmonyName(mc, HarmonyPalettes.customHarmonyName(5), true);
                }
            }
        }
    }


    /**
     * Reads the asset named dbName as text and decrypts it with a key from the string resources.
     * It then writes the result to dbpath + dbName, so dbpath must end with a separator.
     */
    public void copyDatabase(String dbpath, String dbName) {

        Logger.log(Log.VERBOSE, tag, "Copy Database.");

        String fullFilePath = dbpath + dbName;
        InputStream is = null;

        try {

            // key used to decrypt the bundled database
            String protocol = getString(R.string.colorcatch_protocol);

            String file64 = FileUtils.readText(dbName);

            String aDecryptedFile = "";
            Logger.log(Log.VERBOSE,tag, "Encrypted database size is : " + file64.length());

            try {
                aDecryptedFile = CryptoUtils.decrypt(protocol,file64);
                Logger.log(Log.VERBOSE,tag, "Uncrypted database size is : " + aDecryptedFile.length());

            } catch (Exception e) {
                Logger.reportException(tag, String.format("Error decrypting Database File for copy : %s",dbName), e, true);
            }

            is = new ByteArrayInputStream(aDecryptedFile.getBytes(StandardCharsets.ISO_8859_1));

            File filePath = new File(dbpath);
            // Creates the databases folder when it does not exist yet, before the output file is
            // opened.
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            //Open the empty db as the output stream
            FileOutputStream fos = new FileOutputStream(fullFilePath);

            DbUtils.copyAllBytes(is, fos);

            Logger.log(Log.VERBOSE, tag, "Database copy finish!!");

            is.close();
            fos.close();

        } catch (FileNotFoundException e) {

            Logger.reportException(tag, String.format("Unable to found file for dbpath %s and dbName %s", dbpath, dbName), e, true);

        } catch (IOException e) {

            Logger.reportException(tag, String.format("IOException for dbpath %s and dbName %s", dbpath, dbName), e, true);
        }

    }

    /**
     * Compares the name exactly with the names from databaseList(). An empty list gives false.
     */
    public final boolean databaseExists(String name) {
        Logger.log(Log.VERBOSE, tag, "We check if database already exist", false);

        boolean ok = false;

        String[] dbs = databaseList();
        if (dbs.length > 0) {
            for (String db : dbs) {
                if (db.equals(name)) {
                    ok = true;
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Only acts when the detached device is the one currently opened; any other device gives
     * false. The handler is stopped before the connection is released, so it no longer reads from
     * it.
     */
    public boolean handleDeviceDetached(UsbDevice deviceAttached) {

        boolean deviceClosed = false;

        if (null != mUSBDevice && mUSBDevice.equals(deviceAttached)) {

            deviceClosed = true;

            usbConnected = false;

            if (usbDeviceHandler != null) {

                usbDeviceHandler.stopReceiving();

            }

            mUSBDevice = null;
            usbDeviceHandler = null;

            // Still closes the connection even though mUSBDevice is already null, because
            // releaseUsbConnection only checks usbConnection.
            releaseUsbConnection();

            BitmapUtils.recycleBitmaps();
        }

        return deviceClosed;
    }

    /**
     * Called from onCreate only when the has_nano flag is set. The receiver handles attach, detach
     * and the permission result.
     */
    public void registerUsbReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.EXTRA_PERMISSION_GRANTED);

        registerReceiver(usbReceiver, filter);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase's init provider may start after the application (as under Robolectric); an
        // app it already made is returned as it is
        FirebaseApp.initializeApp(this);
        // Initialize the Firebase Analytics instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // mInstance is set before code that uses getInstance(), such as the store-mode override
        // below.
        mInstance = this;

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        Logger.log(Log.INFO, tag, " **************************************");
        Logger.log(Log.INFO, tag, " *** STARTING COLORCATCHAPPLICATION ***");
        Logger.log(Log.INFO, tag, " **************************************");

        try {
            File f = new File(getFilesDir(), "imports/textures/");
            // The flag is set only when the folder exists and holds at least one file. Any
            // exception from the listing is caught and only logged.
            if (f.exists() && f.isDirectory() && f.listFiles().length > 0) {
                texturesImported = true;
            }
        } catch (Exception e) {
            Logger.log(Log.ERROR, tag, "Imported textures folder does not exist", e);
        }

        packageVersionState = PackageVersions.fromPackageName(getPackageName());
        // the debug flag forces the Amazon store mode
        if (getResources().getBoolean(R.bool.dbg_amazon_store)) {
            getInstance().packageVersionState = 2;
        }

        Logger.log(Log.VERBOSE, tag, "App is logged in Firebase Crashlytics");
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Logger.setReporting(true);
        Logger.log(Log.INFO, tag, "Device layout = " + getString(R.string.device_format), true);

        // These flags start false on each launch. databaseUpdating becomes true only while
        // updateNameSearch runs.
        databaseReady = false;
        imageLoaderReady = false;
        databaseUpdating = false;
        imageLoader = new ImageLoader();

        ClassLoader classLoader = AppInstaller.class.getClassLoader();
        Class<?> installerClass;

        try {
            Logger.log(Log.VERBOSE, tag, "PackageName = " + getPackageName(), false);

            // The installer's class name is the package name with every ".debug" removed, plus
            // ".ColorcatchAppInstaller". For example, a.b.debug gives a.b.ColorcatchAppInstaller.
            // newInstance needs a public constructor with no arguments.
            installerClass = classLoader.loadClass(getPackageName().replace(".debug", "") + ".ColorcatchAppInstaller");
            appInstaller = (AppInstaller) installerClass.newInstance();
            Logger.log(Log.VERBOSE, tag, "aClass.getName() = " + installerClass.getName(), false);

        } catch (Exception e) {
            Logger.reportException(tag, "Error charging classLoader and installer", e, true);
            Toast.makeText(mInstance, "Unable to load classLoader and installer", Toast.LENGTH_LONG).show();

            // Returning here skips opening the database, so daoSession, writableDatabase and the
            // receivers stay unset.
            return;
        }

        String dbName = "colorcatch-db";
        boolean hasJustBeenCopied = false;
        String dbPath = getApplicationInfo().dataDir + "/databases/";
        boolean doesDBExist = databaseExists(dbName);

        // The bundled copy is used only when no database exists and the asset is present. The
        // copied file is marked as having up-to-date search names, so updateNameSearch is not run
        // for it.
        if (!doesDBExist && FileUtils.assetExists(dbName)) {
            //we copy the DB from resource
            copyDatabase(dbPath, dbName);
            hasJustBeenCopied = true;

            PrefsUtils.putInt("name_search_database_update", 1);

        }

        // setup database
        Logger.log(Log.DEBUG, tag, "We get writable database");
        // The helper opens the file and creates the schema when the file is new. All DAOs come
        // from this one session.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), dbName);
        writableDatabase = helper.getWritableDb();
        daoSession = new DaoMaster(writableDatabase).newSession();

        Logger.log(Log.DEBUG, tag, "daoSession is now ready");

        // Called after the session exists, so the installer can use the database it was told
        // about.
        if (hasJustBeenCopied) {
            appInstaller.onDatabaseCopied();
        }

        // Bluetooth is used only when the resource asks for it and the device has an adapter.
        bluetoothAvailable = getResources().getBoolean(R.bool.need_bluetooth)
                && BluetoothAdapter.getDefaultAdapter() != null;
        if (bluetoothAvailable) {
            registerBluetoothReceiver();
        }

        databaseUpdating = false;

        // Sets the preference to 0 only when it has no value yet, so a stored -1 or 1 is kept.
        if (!PrefsUtils.contains("name_search_database_update")) {
            PrefsUtils.putInt("name_search_database_update", 0);
        }


        if (getResources().getBoolean(R.bool.has_nano)) {

            // We register broadcast to be aware of USB device Attach
            Logger.log(Log.VERBOSE, tag, "We register broadcast usbReceiver");

            registerUsbReceiver();

        }

        canShareToTwitter = false;
        // Sharing is enabled when the resource allows it and any one of the three listed packages
        // is installed.
        if (getResources().getBoolean(R.bool.can_share)) {
            if ((ColorScale.isPackageInstalled("com.twitter.android")
                    || ColorScale.isPackageInstalled("com.twidroidpro")
                    || ColorScale.isPackageInstalled("com.twidroid")))
                canShareToTwitter = true;
        }

    } // onCreate()

    /**
     * An intent with no device extra gives null, which isSupportedDevice rejects, so such intents
     * are ignored for every action.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only supported devices are handled
            if (checkSupportedDevice(ColorcatchApplication.this, usbDevice)) {
                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_DETACHED: // USB Device detach after application start
                        // The receiver stays registered, so a later attach still reaches it.
                        handleDeviceDetached(usbDevice);
                        break;
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        // With permission already granted, the device is opened at once. Otherwise
                        // a permission request is sent whose answer comes back to this receiver as
                        // ACTION_USB_PERMISSION.
                        synchronized (this) {

                            // Activate nano ONLY if we have permission to activate it
                            if (getUsbManager(ColorcatchApplication.this).hasPermission(usbDevice)) {

                                usbConnected = openUsbDevice(usbDevice,getActivity(ColorcatchApplication.this));
                                if (getActivity(ColorcatchApplication.this) != null) {
                                    // Calibration is started whenever an activity exists, whatever
                                    // openUsbDevice returned.
                                    getActivity(ColorcatchApplication.this).startNanoCalibration();
                                }
                            } else {
                                // There is usb device connected but we need user permission
                                Logger.log(Log.VERBOSE, tag, "Prepare mPermissionIntent : " + ACTION_USB_PERMISSION);

                                // Both branches send the same request; they differ only in the
                                // PendingIntent flags, which are 0 in this branch and FLAG_MUTABLE
                                // in the other.
                                if (PermissionHelper.needsLegacyBluetoothPermissions()) {
                                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ColorcatchApplication.this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(ColorcatchApplication.this.getPackageName()), 0);
                                    getUsbManager(ColorcatchApplication.this).requestPermission(usbDevice, mPermissionIntent);
                                }
                                else {
                                    // the permission intent must be mutable to receive the permission result
                                    final int flag = PendingIntent.FLAG_MUTABLE;

                                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ColorcatchApplication.this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(ColorcatchApplication.this.getPackageName()), flag);
                                    getUsbManager(ColorcatchApplication.this).requestPermission(usbDevice, mPermissionIntent);
                                }
                            }
                        }
                        break;
                    case ACTION_USB_PERMISSION: // We receive permission usb request result
                        synchronized (this) {
                            // A missing extra is treated as a refusal.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                usbConnected = openUsbDevice(usbDevice,getActivity(ColorcatchApplication.this));
                                if (getActivity(ColorcatchApplication.this) != null) {
                                    getActivity(ColorcatchApplication.this).startNanoCalibration();
                                }
                            } else {
                                Logger.log(Log.ERROR, tag, "Permission denied for device " + usbDevice);
                            }
                        }
                        break;
                } // end switch
            }
        }
    };

    /**
     * Falls back to the state row's swatch and keeps it for later calls. It needs
     * applicationState, which is set by startApplication.
     */
    public Swatch getDefaultSwatch() {

        if (null == mDefaultSwatch) {
            mDefaultSwatch = mInstance.applicationState.getSwatch();
        }
        return mDefaultSwatch;
    }

    public int screenColumns;

    /**
     * Calculated once, from the first non-null activity, as the smaller screen dimension, and
     * cached after that. For example, 1080x1920 gives 1080. It stays 0 until an activity is
     * passed.
     */
    public int getColumnCount(Activity a) {

        if (screenColumns <= 0 && a != null) {

            int screenWidth = BitmapUtils.getScreenWidth(a);
            int screenHeight = BitmapUtils.getScreenHeight(a);

            screenColumns = Math.min(screenWidth,screenHeight);
        }
        return screenColumns;
    }

    /**
     * Counts swatches in shopSwatches that are both active and flagged, so loadSwatches must run
     * first.
     */
    public int countSelectedSwatches() {
        int count = 0;
        for (Swatch item : shopSwatches) {
            if (item.isActive() && item.isFlagged()) {
                count++;
            }
        }

        return count;
    }

    /**
     * The state row is built with the current versionCode only when none exists. The addColumn
     * calls fail quietly for columns the DAO schema already created.
     */
    public void createDatabase() {

        if (applicationState == null) {
            applicationState = new ApplicationState();
            applicationState.setAppVersion(versionCode);
            applicationState.setDidInAppRestore(false);
            applicationState.setWorkingColorPos(0);
        }

        long l = System.currentTimeMillis();

        HarmonyColorDao.createTable(writableDatabase, true);
        HarmonyDao.createTable(writableDatabase, true);
        TextureGroupDao.createTable(writableDatabase, true);
        TextureDao.createTable(writableDatabase, true);

        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, SQLITE_TEXT);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, SQLITE_INT_NOT_NULL);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, SQLITE_TEXT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NameForSearch.columnName, SQLITE_TEXT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Name2ForSearch.columnName, SQLITE_TEXT);
        addColumn("COLOR", ColorDao.Properties.Note.columnName, SQLITE_TEXT);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, SQLITE_INT_NOT_NULL);
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, SQLITE_INT);
        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, SQLITE_INT);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, SQLITE_TEXT);
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, SQLITE_INT);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, SQLITE_TEXT);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, SQLITE_TEXT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, SQLITE_INT);
        addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, SQLITE_INT);
        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, SQLITE_INT);
        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, SQLITE_INT);
        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, SQLITE_INT);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, SQLITE_INT);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupId.columnName, SQLITE_INT);
        addColumn("TEXTURE_GROUP", TextureGroupDao.Properties.TextureGroupStatus.columnName, SQLITE_INT);
        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, SQLITE_INT);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, SQLITE_INT);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, SQLITE_INT);
        addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, SQLITE_INT);

        repairColorTable();

        long time = System.currentTimeMillis();


        boolean failed = false;
        try {
            appInstaller.updateSwatches(getResources());

        } catch (Exception e) {
            failed = true;
        }

        // The state row is inserted only after the installer succeeds. After a failure the table
        // stays empty, and the next start calls createDatabase again.
        if (!failed) {

            // insert application state
            daoSession.getApplicationStateDao().insertOrReplace(applicationState);
            appInstaller.onDatabaseUpgraded();
            PrefsUtils.putInt("name_search_database_update", 1);

        }

    }

    public void loadSwatches() {

        SwatchDao swatchDao = daoSession.getSwatchDao();
        // The size of this resource array decides which status values are loaded.
        int shopSwatchCount = getResources().getStringArray(R.array.shop_swatch_list).length;

        // With a non-empty shop list, shopSwatches holds status 1, 3 and 6 and allSwatches holds
        // status 3, both sorted by name. Otherwise only status 1 and 6 are loaded, and allSwatches
        // is left as it was.
        if (shopSwatchCount > 0) {
            shopSwatches =
                    swatchDao.queryBuilder()
                            .whereOr(SwatchDao.Properties.Status.eq(1),
                                    SwatchDao.Properties.Status.eq(3),
                                    SwatchDao.Properties.Status.eq(6)
                            )
                            .orderAsc(SwatchDao.Properties.Name).list();
            allSwatches = swatchDao.queryBuilder().where(SwatchDao.Properties.Status.eq(3)).orderAsc(SwatchDao.Properties.Name).list();
        } else {
            shopSwatches = swatchDao.queryBuilder().whereOr(SwatchDao.Properties.Status.eq(1),
                    SwatchDao.Properties.Status.eq(6))
                    .orderAsc(SwatchDao.Properties.Name).list();
        }


    }

    public void loadProjects() {
        // Sorted by creation date, oldest first. refreshProjectSamples uses this list.
        projects = daoSession.getProjectDao().queryBuilder().orderAsc(ProjectDao.Properties.CreationDate).list();
        Logger.log(Log.INFO, tag, "Number of projects : " + projects.size());
    }

    public void loadMyColors(Context context) {
        Logger.log(Log.DEBUG, tag, "We load myColors from " + context.getClass().getSimpleName());
        // myColors holds only samples of type 0, oldest first. context is used only for the log
        // line.
        myColors = daoSession.getColorSampleDao().queryBuilder()
                .where(ColorSampleDao.Properties.SampleType.eq(0))
                .orderAsc(ColorSampleDao.Properties.CreationDate).list();
        Logger.log(Log.DEBUG, tag, "Number of myColors : " + myColors.size());
        for (ColorSample colorSample : myColors) {
            colorSample.resetColorList();
        }
    }

    /**
     * These static helpers take the instance as a parameter and read or write its fields directly.
     */
    public static boolean checkSupportedDevice(ColorcatchApplication instance, UsbDevice device) {
        return instance.isSupportedDevice(device);
    }

    public static UsbManager getUsbManager(ColorcatchApplication app) {
        return app.mUsbManager;
    }

    /**
     * Returns the value it was given, so it can be used inside a condition.
     */
    public static boolean setBluetoothEnabled(ColorcatchApplication instance, boolean enabled) {
        instance.bluetoothEnabled = enabled;
        return enabled;
    }

    public static boolean getBluetoothEnabled(ColorcatchApplication instance) {
        return instance.bluetoothEnabled;
    }

    public static BaseActivity getActivity(ColorcatchApplication instance) {
        return instance.mCurrentActivity;
    }

    public static ColorcatchApplication getInstance() {
        return mInstance;
    }

    /**
     * Needs onCreate to have set mInstance.
     */
    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    public void setCurrentActivity(BaseActivity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public void setDefaultSwatch(Swatch defaultSwatch) {
        mDefaultSwatch = defaultSwatch;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Firebase analytics
    public FirebaseAnalytics firebaseAnalytics;

    // Column types for addColumn
    private static final int SQLITE_TEXT = 0;
    private static final int SQLITE_INT = 1;
    private static final int SQLITE_INT_NOT_NULL = 2;

    // Application exchange data
    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    // Bitmap shared between screens
    public Bitmap currentBitmap;

    /**
     * Created in onCreate; imageLoaderReady starts false alongside it.
     */
    public ImageLoader imageLoader;
    /**
     * Set by onCreate from the class loaded by name. It stays null if that fails.
     */
    public AppInstaller appInstaller;

    /**
     * The single state row, read or created by startApplication and updated when an upgrade ends.
     */
    public ApplicationState applicationState;
    public ApplicationStateDao applicationStateDao;

    public List<Swatch> allSwatches;
    public List<Swatch> shopSwatches;
    public ColorSample currentColorSample;
    public List<ColorSample> myColors;

    public List<Project> projects;
    public List<Project> projectSelection;

    public int packageVersionState;

    public int selectedMaskPosition;

    /**
     * A double so it can be compared with getAppVersion() and stored with setAppVersion.
     */
    public double versionCode;

    public boolean databaseReady;
    /**
     * true while updateNameSearch runs; startApplication then skips starting a second run.
     */
    public boolean databaseUpdating;
    public boolean canShareToTwitter;
    public boolean imageLoaderReady;
    public boolean databaseCopied;
    public boolean nanoPending;
    public boolean upgradeNeeded;
    public int selectedColorPosition;
    public boolean sampleReady;
    public Project currentProject;
    public Photo currentPhoto;
    public Swatch currentSwatch;
    public PaintingProcessor paintingProcessor;


    public boolean texturesImported;
    public List<SellingPoint> sellingPointsDirectory;
    public List<SellingPoint> sellingPointsSecondary;
    public List<SellingPoint> sellingPointsTertiary;
    public BluetoothReceiver bluetoothReceiver;
    public boolean bluetoothEnabled;
    public boolean bluetoothAvailable;
    public Date lastModifiedDate;
    public boolean locationAvailable;
    public Location lastLocation;
    public boolean latitudeAvailable;
    public double latitude;
    public boolean longitudeAvailable;
    public double longitude;
    public boolean altitudeAvailable;
    public double altitude;


    /**
     * Follows the bluetooth adapter scan mode and state to start or stop the bluetooth SPP service.
     */
    public static class BluetoothReceiver extends BroadcastReceiver {

        public final String tag = "BtBcReceiver";

        /**
         * Each pair keeps the value from the previous broadcast and the current one. Both start at
         * 0.
         */
        public int previousScanMode, scanMode, previousAdapterState, adapterState;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get the action that is calling
            String action = intent.getAction();


            // ****************************************************
            // Scan mode change
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {

                // The old mode is moved into previousScanMode before the new one is read, so the
                // code below can see the transition.
                previousScanMode = scanMode;
                scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);

                // Print results on Logs
                Logger.log(Log.DEBUG, tag, "Previous scan state was :"
                        + BluetoothStates.describeScanMode(previousScanMode)
                        + " - new scan mode is : "
                        + BluetoothStates.describeScanMode(scanMode));


                // From discoverable to connectable
                if (BluetoothSppService.hasInstance() &&
                        (previousScanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                                && scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE)) {

                    // Neither connected nor connecting
                    if (BluetoothSppService.getInstance().getState() != 3
                            && BluetoothSppService.getInstance().getState() != 2) {
                        if (BluetoothSppService.getInstance().getListener() != null) {
                            BluetoothSppService.getInstance().getListener().onScanModeChanged(BluetoothSppService.getInstance());
                        }
                    }

                }
            } // END : if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))

            // ****************************************************
            // Adapter state change (auto bluetooth restart)
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                Logger.log(Log.VERBOSE, tag, "Adapter state changed");

                previousAdapterState = adapterState;

                // A missing extra gives 0, which matches no case in the switch below.
                adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                // Print results on Logs
                Logger.log(Log.VERBOSE, tag, "Previous adapter state was :"
                        + BluetoothStates.describeAdapterState(previousAdapterState)
                        + " - new adapter state is : "
                        + BluetoothStates.describeAdapterState(adapterState));


                // Bluetooth ON?
                switch (adapterState) {
                    case BluetoothAdapter.STATE_ON:
                        Logger.log(Log.INFO, tag, "Adapter is on, We try to start mSPPService");

                        // The enabled flag stops a second start if STATE_ON arrives again. The
                        // thread running onReceive then waits 750 ms before it checks the service
                        // state.
                        if (!getBluetoothEnabled(getInstance()))
                        {
                            setBluetoothEnabled(getInstance(), true);
                            try {
                                Thread.sleep(750);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Start the service if it is not running yet
                            if (BluetoothSppService.getInstance().getState() == 0
                                    || BluetoothSppService.getInstance().getState() == 1) {
                                // Start Bluetooth SPP service
                                BluetoothSppService.getInstance().start();

                                // Notify observer that bt is now ON :)
                                if (BluetoothSppService.getInstance().getListener() != null) {
                                    Logger.log(Log.VERBOSE, tag, "ColorcatchManagerListener not null - we notify it that bluetooth is now on");
                                    ((BluetoothSppService.getInstance().getListener())).onBluetoothOn(BluetoothSppService.getInstance());
                                } else {
                                    Logger.log(Log.DEBUG, tag, "ColorcatchManagerListener is null - cant notify bluetooth is on");
                                }
                            }
                        }
                        break;
                    // Both states are handled the same way, and the flag makes sure the work runs
                    // once. For example, TURNING_OFF clears the flag and stops the service; the
                    // OFF that follows finds the flag false and does nothing.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:

                        if (getBluetoothEnabled(getInstance())) {
                            setBluetoothEnabled(getInstance(), false);

                            if (BluetoothSppService.hasInstance()) {
                                if (BluetoothSppService.getInstance().getListener() != null) {
                                    // The listener is told first, then the state is set to 4. The
                                    // thread waits 1500 ms before stop is called.
                                    BluetoothSppService.getInstance().getListener().onBluetoothOff(BluetoothSppService.getInstance());
                                }
                                // Change state because bluetooth is off
                                BluetoothSppService.getInstance().setState(4);

                                // Give 1500ms before stopping the service
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                BluetoothSppService.getInstance().stop();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;

                }

            } // END : if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        }

    }

    /**
     * This method register the ColorcatchApplication bluetoothReceiver used to enable or disable Device Bluetooth Services.
     */
    public void registerBluetoothReceiver () {

        // The receiver is registered before the adapter is checked. If the adapter is already on,
        // no STATE_ON broadcast will come for it, so the service is started here.
        bluetoothReceiver = new BluetoothReceiver();

        final IntentFilter localIntentFilter1 = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        localIntentFilter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Register Receiver
        ColorScale.registerReceiver(this, bluetoothReceiver, localIntentFilter1);

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothEnabled = true;
            BluetoothSppService.getInstance().start();
        } else {
            bluetoothEnabled = false;
        }
    }

    /**
     * Installer loaded by name at startup that fills and updates the database.
     */
    public interface AppInstaller {
        void onDatabaseUpgraded();

        void refreshColors(Resources resources);

        void updateSwatches(Resources resources);

        void setDebugMode(boolean debugMode);

        void updateSwatchesFromAssets(Resources resources);

        void onDatabaseCopied();

        void reloadSwatches(Resources resources, boolean force);

        boolean getDebugMode();

        void activateSwatchesForCountry(boolean forceActivation);

        void setUserType(Resources resources, boolean professional);

        void setPending(boolean pending);
    }

}
