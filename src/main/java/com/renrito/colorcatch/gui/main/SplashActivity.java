/*
 * Shows a splash screen while the application finishes starting, then sends the user to the next
 * screen. onCreate shows the version name, keeps any USB device that came with the launching
 * intent, and starts a ForwardAction task. The task waits for
 * ColorcatchApplication.startApplication in the background and keeps the splash up for at least
 * three seconds. On the UI thread it then picks the next activity from resource flags and stored
 * preferences. onPause cancels the task and onResume starts a fresh one. When a USB device is
 * present, the splash stays open until the calibration activity returns to onActivityResult.
 */
package com.renrito.colorcatch.gui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.global.DisclaimerActivity;
import com.renrito.colorcatch.gui.global.LoginActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.davies_colorgram.R;

import java.lang.ref.WeakReference;

import unnamed.ColorSampleRenderer;
import unnamed.Logger;
import unnamed.PrefsUtils;

public class SplashActivity extends Activity
{
    /**
     * Set in onCreate from the version text view; showUpgradeMessage returns early while it is
     * still null.
     */
    public TextView appVersionView;
    /**
     * The current start-up task. onPause cancels it and onResume replaces it when it is cancelled.
     */
    public ForwardAction forwardTask = null;

    /**
     * Only replaced when the launching intent carries a UsbManager.EXTRA_DEVICE, so a launch
     * without a device leaves it null.
     */
    public UsbDevice usbDevice = null;

    /**
     * Replaces the version text with "Upgrading to <versionName>" only while the application's
     * upgradeNeeded flag is set. Otherwise the plain version set in onCreate stays. It can be
     * called from background-task callbacks, which post it to the UI thread.
     */
    public void showUpgradeMessage(){

        if(SplashActivity.this.appVersionView ==null){
            return;
        }
        final String appVersion;

        try {
            final PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
            appVersion = pInfo.versionName;

            if(ColorcatchApplication.getInstance().upgradeNeeded){
                String upgrade = "Upgrading to " + appVersion;
                SplashActivity.this.appVersionView.setText(upgrade);

            }
        } catch (Exception e) {
            // A failed package lookup leaves the current text unchanged.
            return;
        }

    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same request code that onPostExecute passes when it starts
            // NanoConnectionAndCalibrationActivity. Whatever the result code, the main activity
            // opens next and the splash closes.
            case 1324:
                 Intent i = new Intent(SplashActivity.this, ColorcatchActivity.class);
                SplashActivity.this.startActivity(i);
                SplashActivity.this.finish();
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets reload the splash layout for the new configuration. Phones keep their layout,
        // since below API 26 onCreate locks them to portrait.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            setContentView(R.layout.splash);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Holds on to a USB device from the launching intent, so that onPostExecute can route to
        // calibration instead of the main screen.
        UsbDevice usbDevice_temp = getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if(usbDevice_temp!=null){
                usbDevice = usbDevice_temp;
            }



        setContentView(R.layout.splash);

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Only phones on API levels below 26 get the portrait lock; tablets and newer phones
        // follow the device orientation.
        if (!isTablet && Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appVersionView = findViewById(R.id.appVersionTextView);
        final String appVersion;
        try {
            final PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionView.setText(appVersion);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "SplashActivity", "Unable to get appVersion", e);
        }
            // Called before the start-up task is created, with this activity as the argument.
            ColorcatchApplication.getInstance().getColumnCount(SplashActivity.this);
             forwardTask = new ForwardAction(this);
            forwardTask.execute();

    }

    /**
     * Clears upgradeNeeded so that later screens and launches no longer show the upgrade text. It
     * then passes the content root to ColorSampleRenderer.recycleViews and drops the task
     * reference.
     */
    public void onDestroy() {
        ColorcatchApplication.getInstance().upgradeNeeded = false;
        ColorSampleRenderer.recycleViews(findViewById(android.R.id.content));
        forwardTask = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling makes onPostExecute skip navigation, but a task already inside doInBackground
        // keeps waiting for startApplication to return; onResume starts a new one.
        forwardTask.cancel(false);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the upgrade text again when coming back, because the task started in onCreate may
        // already have shown it and been cancelled.
        if(ColorcatchApplication.getInstance().upgradeNeeded){
            showUpgradeMessage();
        }
        // A new task records a new start time, so the three-second minimum counts again from this
        // resume.
        if (forwardTask.isCancelled()) {
            forwardTask = new ForwardAction(this);
            forwardTask.execute();
        }
    }

    /**
     * AsyncTask that will last at least 3 seconds and wait for Colorcatchapplication to be ready to starts
     *
     * Once these conditions are met, launches the next activity. If an upgrade is needed
     * before the application starts, this task will also display the version name on the screen.
     *
     */
    public static class ForwardAction extends AsyncTask<Void, Void, Void>
    {
        // failed installation
        public boolean installFailed;
        // minimum time to wait before starting main activity
        public final long minDisplayTime = 3000;
        /**
         * Set in onPreExecute and used by doInBackground to work out how much of minDisplayTime is
         * left.
         */
        public long startTime;
        // activity context
        public WeakReference<SplashActivity> activityRef;


        /**
         * Holds the activity only weakly. Each callback checks for null before using it, so the
         * task does not keep a destroyed splash in memory.
         */
        public ForwardAction(SplashActivity a)
        {
            super();
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // Timing starts before the background work, so the time spent in startApplication
            // counts toward the three-second minimum.
            startTime = System.currentTimeMillis();
            installFailed = false;

            if(activityRef.get()!=null){
                final SplashActivity a = activityRef.get();
                a.runOnUiThread(new Runnable() { public void run() {
                    a.showUpgradeMessage();
                } });
            }
        }

        /**
         * Both branches of doInBackground set it to false, so the loop body runs exactly once per
         * execution.
         */
        public boolean running = false;

        @Override
        public Void doInBackground(Void... params)
        {
            running = true;
            while(running){
                // Blocks this worker thread until the application reports success (true) or
                // failure (false).
                if(ColorcatchApplication.getInstance().startApplication()) {

                    running = false;
                    if (activityRef.get() != null) {
                        final SplashActivity a = activityRef.get();
                        a.runOnUiThread(new Runnable() {
                            public void run() {
                                a.showUpgradeMessage();
                            }
                        });
                    }

                    // Pads start-up to minDisplayTime. For example, if startApplication returns
                    // after 1200 ms, the thread sleeps 3000 - 1200 = 1800 ms. If it returns after
                    // 3000 ms or more, there is no sleep.
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - this.startTime;
                    if (elapsedTime < minDisplayTime) {
                        try {
                            long sleepTime = minDisplayTime - elapsedTime;
                            Thread.sleep(sleepTime);

                        } catch (InterruptedException e) {
                            // When the sleep is interrupted, navigation is posted straight to the
                            // UI thread instead of waiting out the remaining time.
                            if (activityRef.get() != null) {
                                SplashActivity b = activityRef.get();
                                b.runOnUiThread(new Runnable() {
                                    public void run() {
                                        onPostExecute(null);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // The toast uses the application context, so it can show even as the splash is
                    // closing.
                    if(activityRef.get()!=null) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(ColorcatchApplication.getAppContext(), "Installation failed,  please retry!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Read by onPostExecute, which then skips navigation and deletes the local
                    // database.
                    installFailed = true;
                    running = false;

                }
            }


            return null;

        }

        @Override
        public void onPostExecute(Void unused)
        {


            // If the activity has already been collected, the task ends without navigating or
            // finishing anything.
            SplashActivity a = activityRef.get();
            if(a==null){
                return;
            }
            running = false;

            // A task cancelled by onPause skips navigation but still reaches finish() below.
            if (!isCancelled()) {
                super.onPostExecute(unused);
                Context appContext = ColorcatchApplication.getAppContext();
                Resources res = appContext.getResources();
                if (!installFailed) {
                    // Country selection comes first. It is used only when the
                    // launch_select_country_on_start flag is set and the stored SELECTED_COUNTRY
                    // is still the default "none". The other screens are checked in order after
                    // it: login when there is no loginStatus key, then the disclaimer when it was
                    // not accepted, then calibration or the main screen.
                    if (!res.getBoolean(R.bool.launch_select_country_on_start) || !"none".equals(PrefsUtils.getString("SELECTED_COUNTRY", "none"))) {
                        if (res.getBoolean(R.bool.has_login_page) && !PrefsUtils.contains("loginStatus")) {
                            Intent intent = new Intent(appContext, LoginActivity.class);
                            a.startActivity(intent);
                        } else if (res.getBoolean(R.bool.color_design_type) && !PrefsUtils.getBoolean("disclaimerAcceptStatus", false)) {
                            Intent intent = new Intent(appContext, DisclaimerActivity.class);
                            a.startActivity(intent);
                        } else {
                            if(a.getUsbDevice()!=null) {
                                Logger.log(Log.WARN, "ForwardAction", "We launch nano calibration activity");
                                Intent intent = new Intent(appContext, NanoConnectionAndCalibrationActivity.class);
                                // Started for a result so that onActivityResult can open the main
                                // screen afterwards. The USB device is opened right after the
                                // launch and its outcome is stored as usbConnected.
                                a.startActivityForResult(intent, 1324);
                                ColorcatchApplication.getInstance().usbConnected = ColorcatchApplication.getInstance().openUsbDevice(a.getUsbDevice(),null);
                                // the splash stays until the calibration activity returns
                                return;
                            }else{
                                Intent intent = new Intent(appContext, ColorcatchActivity.class);
                                a.startActivity(intent);
                            }
                        }
                    } else {
                        // The extra asks the country screen to continue to the main activity once
                        // a country is chosen.
                        Intent intent = new Intent(appContext, SelectCountryActivity.class);
                        intent.putExtra("launch_main_activity", true);
                        a.startActivity(intent);
                    }
                } else {
                    // After a failed start-up, no next screen is opened; the splash only removes
                    // the database and closes.
                    appContext.deleteDatabase("colorcatch-db");
                }
            }
            Logger.log(Log.WARN,"ForwardAction", "We finish SplashAcitivity");
            a.finish();

        }

    }

    /**
     * Lets the static ForwardAction read the device kept by onCreate.
     */
    private UsbDevice getUsbDevice(){
        return usbDevice;
    }
}
