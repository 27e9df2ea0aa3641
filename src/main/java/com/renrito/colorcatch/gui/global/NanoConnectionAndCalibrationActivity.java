/*
 * Runs a USB-attached colour device from connection through white-target calibration to readiness,
 * then may check a web service for swatch updates before finishing. Device callbacks move one
 * shared integer, deviceState, on the application's CalibrationConfig. In state 1 the code waits
 * for a button release. State 2 samples the white target, 3 is ready or reloaded, 4 tunes exposure
 * registers, and 5 averages four frames into per-channel gains. A 30-second timeout and a reused
 * notification dialog report failures and offer a retry or a cancel. Once the device is ready, the
 * activity finishes, opens the pass request screen, or fetches swatch ids, asks the user,
 * downloads each swatch and then finishes.
 */
package com.renrito.colorcatch.gui.global;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.BluetoothStates;
import unnamed.CalibrationConfig;
import unnamed.ColorExtractor;
import unnamed.ColorScale;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.NanoDevice;
import unnamed.NanoInfoDialogFragment;
import unnamed.NanoMessage;
import unnamed.PrefsUtils;
import unnamed.RgbColor;
import unnamed.ServiceAvailabilityChecker;
import unnamed.StringChecks;
import unnamed.SwatchManager;
import unnamed.UrlBuilder;

/**
 * Fields are public and plain, and device callbacks, the nested dialog and the timeout runnable
 * all read and write them, so each acts as state shared across those entry points.
 */
public class NanoConnectionAndCalibrationActivity extends BaseActivity {
    private static final String TAG = "NanoConnectCalib";

    /**
     * The amount register3012 drops for each too-bright frame once register3014 is at its floor.
     * It is set to 1 when exposure tuning starts and on an under-exposure retry.
     */
    public int gainStep;
    /**
     * The red floor used by the white check in processCalibrationSample. onRegisterData sets it to
     * 220 or 160.
     */
    public double whiteThreshold;
    /**
     * Current step sizes for register3014 (D) and register300C (B). They start at 174 and 20 and
     * can only shrink, by halving.
     */
    public int registerStepD, registerStepB;
    /**
     * Set to 2 when raising register300C would pass 858. The next failed white check then resets
     * the registers and clears it back to 0.
     */
    public int calibrationMode;
    /**
     * Once a too-bright frame has halved a step, these flags make later raises halve that step
     * too, so each pass searches a narrower range.
     */
    public boolean halveStepD, halveStepB;
    /**
     * A value of 3 makes the dialog's cancel button also stop receiving from the device. It is set
     * to 1 at the register300C ceiling and to 0 after a register reset.
     */
    public int resultState;
    /**
     * The four white frames taken in state 5. Frame n goes to index n-1, because imagesCounter is
     * incremented before computeGains stores it.
     */
    public final RgbColor[] calibrationSamples = new RgbColor[4];
    /**
     * Counts the frames taken in state 5. It is reset to 0 every time that state is entered or
     * calibration restarts.
     */
    public int imagesCounter;
    /**
     * Cleared on every resume and set only in setNanoReadyToBeUsed. The timeout task and the
     * LEDs-off callback both branch on it.
     */
    public boolean nanoReady;
    /**
     * The last deviceState shown in the HUD. It starts at 0, so the first updateHudMessage call
     * for any other state changes the text.
     */
    public int hudState;
    /**
     * Counts consecutive battery readings at or below 5. Counts 0, 1 and 2 trigger a recheck, so
     * the fourth low reading in a row shows the dialog.
     */
    public int batteryLowCount = 0;
    /**
     * One loading dialog is reused for connecting, calibrating and ready messages. Several paths
     * replace it with a new one.
     */
    public LoadingDialog progressHud;
    /**
     * swatchUpdateList holds server ids, each with an optional "U" suffix, "L" suffix, or both.
     * updatedSwatchIds gathers the bare ids as their downloads come back. Both lists are created
     * on the first id-list response and cleared on later ones.
     */
    public List<String> swatchUpdateList, updatedSwatchIds;
    /**
     * When false, a web response is read as the comma-separated id list. When true, it is read as
     * one swatch file.
     */
    public boolean swatchUpdateRequested;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. That is
     * the main thread, so the timeout runnable runs there.
     */
    public final Handler handler = new Handler();
    /**
     * When true, onRegistersDone skips the 20-minute age check and a dev-mode toast is shown. The
     * code here only ever sets it to false.
     */
    public boolean skipCalibrationTimeout;

    /**
     * These corners bound the square that ColorExtractor.channelMeans averages. The outer corner
     * lies 40 pixels past the inner one on each axis, at (132, 132).
     */
    public final Point sampleCenterInner = new Point(92, 92);
    public final Point sampleCenterOuter = new Point(92 + 40, 92 + 40);

    /**
     * Created once in onResume and reused for every notification. setNotification must be called
     * on it before each show.
     */
    public CalibrationNotificationDialog notificationDialog;


    /**
     * Set when the server answers with error "02". After that, both checkSwatchUpdates call sites
     * finish the activity instead of starting a check.
     */
    public boolean deviceLimitExceeded = false;

    // ********************************************************
    // Basic Activity Life Circle
    // ********************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones below Android O are locked to portrait before super.onCreate runs. Tablets and
        // newer releases keep their default orientation.
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        Logger.log(Log.VERBOSE, TAG, "We entered NanoConnectionAndCalibrationActivity");

        // Without a device handler and its config no callback can work, so the activity finishes
        // cancelled. The return keeps the HUD from being created.
        if (ColorcatchApplication.getInstance().usbDeviceHandler == null || ColorcatchApplication.getInstance().usbDeviceHandler.deviceState == null) {
            finishWithResult(RESULT_CANCELED);
            return;
        }

        Logger.log(Log.VERBOSE, TAG, "We diplay progressHud in onCreate method");

        skipCalibrationTimeout = false;
        // This HUD shows the connecting text. updateHudMessage later reuses it for the calibrating
        // text.
        progressHud = LoadingDialog.create(this, null, getString(R.string.nano_connecting), true, false, null);
        ColorcatchApplication.getInstance().usbDeviceHandler.setListener(this, this);

        // In a user calibration the code jumps straight to state 2 and starts the 30-second
        // timeout before the reset and the register write. If the device never answers, the user
        // still gets the too-long failure dialog.
        if (getIntent().getBooleanExtra(getString(R.string.user_calibration), false)) {
            Logger.log(Log.VERBOSE, TAG, "This is a user calibration");

            ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.deviceState = 2;
            startCalibrationTimeout();
            ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.reset();
            ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.sendRegisters();
        } else {
            // In a default calibration nothing is sent here. The work starts when
            // onConnectionChanged reports a connection.
            Logger.log(Log.VERBOSE, TAG, "This is default calibration");
        }
    }

    @Override
    public void onResume() {
        // Repeats the onCreate guard, because the device handler can be gone by the time the
        // activity is resumed.
        if (ColorcatchApplication.getInstance().usbDeviceHandler == null || ColorcatchApplication.getInstance().usbDeviceHandler.deviceState == null) {
            finishWithResult(RESULT_CANCELED);
        } else {
            nanoReady = false;
            // The listener is re-attached only while the application reports USB as connected.
            // onPause detaches it under the same condition.
            if (ColorcatchApplication.getInstance().usbConnected)
                ColorcatchApplication.getInstance().usbDeviceHandler.setListener(this, this);
            // The dialog is created lazily so a resumed activity keeps the same instance,
            // including the notification type set on it earlier.
            if (notificationDialog == null)
                notificationDialog = new CalibrationNotificationDialog();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null as the second argument drops this activity from that listener slot while it
        // is paused. The HUD is dismissed at the same point.
        if (ColorcatchApplication.getInstance().usbConnected)
            ColorcatchApplication.getInstance().usbDeviceHandler.setListener(this, null);
        if (progressHud != null)
            progressHud.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending timeout, so the failure dialog is never posted for an activity that
        // is no longer visible.
        stopCalibrationTimeout ();
    }


    // ********************************************************
    // Methods from listeners
    // ********************************************************

    @Override
    public void onConnectionChanged(final boolean connected) {
        Logger.log(Log.VERBOSE, TAG, "Nano Connection event :" + (connected ? " connected" : " disconnected"));
        if (connected) {
            // On connect a single-byte command goes to the device. The replies arrive through the
            // register-data, battery and button callbacks.
            ColorcatchApplication.getInstance().usbDeviceHandler.sendData(new byte[] {-80});
        } else {
            Logger.log(Log.INFO, TAG, "We try to dismiss progress hud onNanoConnected");
            if (progressHud != null && progressHud.isShowing()) {
                Logger.log(Log.VERBOSE, TAG, "We dismiss progress hud onNanoConnected");
                progressHud.dismiss();
            } else {
                Logger.log(Log.WARN, TAG, "Unable to dismiss hud, hud is null");
            }
            // A disconnect always ends the activity as cancelled, whether or not the HUD could be
            // dismissed.
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onRegisterData(NanoMessage msg) {
        Logger.log(Log.VERBOSE, TAG, msg.getDeviceInfo());

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        CalibrationConfig config = application.usbDeviceHandler.deviceState;

        // The three revisions are copied into the shared config, where the state checks and later
        // logs read them.
        config.bufferTwo = msg.getHardwareRevision();
        config.bufferOne = msg.getSoftwareRevision();
        config.bufferThree = msg.getBuildRevision();

        // State 1 is chosen when bufferTwo is newer than headerBytes and not equal to
        // trailerBytes. Every other case gives 2. State 2 lowers the white floor for red
        // from 220 to 160.
        application.usbState = CalibrationConfig.isNewerVersion(config.bufferTwo, BluetoothStates.headerBytes) && !CalibrationConfig.isSameVersion(config.bufferTwo, BluetoothStates.trailerBytes) ? 1 : 2;

        // Reset to 220 on every device-info message, so a reply for newer hardware restores the
        // higher floor.
        whiteThreshold = 220;
        if (application.usbState == 2) {
            whiteThreshold = 160;
        }

        Logger.log(Log.DEBUG, TAG, "*** Hardware version is " + StringChecks.formatVersion(config.bufferTwo) + " - it's a NANO version " + application.usbState);

        // In user calibration, state 2 becomes 3 once device info has arrived, and the registers
        // are sent again. Their completion is then handled under state 3 in
        // onRegistersDone.
        if (config.deviceState == 2) {
            config.deviceState = 3;
            ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.sendRegisters();
            Logger.log(Log.VERBOSE, TAG, "After loading config in prefs\n" + config);
        }
    }

    @Override
    public void onBatteryLevel(int v) {
        // Both null checks return silently, because this callback can arrive after the handler or
        // its config is gone.
        NanoDevice nanoDevice = ColorcatchApplication.getInstance().usbDeviceHandler;
        if (nanoDevice == null) return;
        CalibrationConfig config = nanoDevice.deviceState;
        if (config == null) return;
        // A healthy reading in state 2 records the level and sends a one-byte command that moves
        // the sequence on. A healthy reading in any other state is only recorded and logged.
        if (v > 5 && config.deviceState == 2) {
            batteryLowCount = 0;
            Logger.log(Log.VERBOSE, TAG, "Battery level is : " + v);
            config.batteryLevel = v;
            nanoDevice.sendData(new byte[] {-128});
        } else if (v <= 5) {
            // A low reading is rechecked up to three times before the user is told. One transient
            // low value therefore does not stop calibration.
            if (batteryLowCount > 2) {
                batteryLowCount = 0;
                if (progressHud != null && progressHud.isShowing())
                    progressHud.dismiss();
                // The battery dialog cannot be cancelled. Its OK button sends a power-on request
                // rather than starting calibration.
                notificationDialog.setNotification(CalibrationNotificationDialog.BATTERY_TO_LOW, false);
                notificationDialog.show(getSupportFragmentManager(), null);
            } else {
                nanoDevice.checkBattery();
                batteryLowCount++;
            }
        } else {
            batteryLowCount = 0;
            config.batteryLevel = v;
            Logger.log(Log.ERROR, TAG, config.getStateDescription());
        }
    }


    @Override
    public void onButtonPressed(final boolean released) {
        // Only state 1 is handled. While the button is held, the HUD text asks for a release, but
        // only if the HUD is already showing.
        if (!released && ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.deviceState == 1) {
            Logger.log(Log.VERBOSE, TAG, "Nano Button is pressed ...");
            runOnUiThread(() -> {
                Logger.log(Log.VERBOSE, TAG, "                   ... advise user to release it");
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.setMessage(getString(R.string.nano_please_release_button));
                    progressHud.show();
                }
            });
        } else if (ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.deviceState == 1) {
            // Releasing the button in state 1 moves to state 2 and requests the battery level.
            // onBatteryLevel then carries the sequence on.
            ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.deviceState = 2;
            Logger.log(Log.DEBUG, TAG, "Button is released - hide hud dialog");
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
            ColorcatchApplication.getInstance().usbDeviceHandler.checkBattery();
        }
    }

    @Override
    public void onStateChanged() {
        Logger.log(Log.VERBOSE, TAG, "leds on with status : " + ColorcatchApplication.getInstance().usbDeviceHandler.ledState);
        // LED state 4 means the lights needed for a frame are on, so an image is requested. The
        // image comes back through onEepromData.
        if (ColorcatchApplication.getInstance().usbDeviceHandler.ledState == 4) {
            Logger.log(Log.VERBOSE, TAG, "We are in 9 leds on mode - we ask for image" + ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.getStateDescription());
            ColorcatchApplication.getInstance().usbDeviceHandler.getImage();
        } else if (ColorcatchApplication.getInstance().usbDeviceHandler.ledState == 0) {
            Logger.log(Log.VERBOSE, TAG, "Leds are off");
            runOnUiThread(() -> {
                // LEDs off while ready means setNanoReadyToBeUsed had switched them off and
                // returned early. Calling it again now passes its LED check.
                if (NanoConnectionAndCalibrationActivity.this.nanoReady) {
                    Logger.log(Log.VERBOSE, TAG, "device is ready");
                    setNanoReadyToBeUsed ();
                } else {
                    Logger.log(Log.VERBOSE, TAG, "device not ready");
                    // LEDs off while not ready follows a failed white check, which turned the LEDs
                    // off after showing its dialog.
                    if (progressHud != null)
                        progressHud.dismiss();
                }
            });
        } else {
            Logger.log(Log.VERBOSE, TAG, "Unkown case in leds status changed");
        }
    }

    @Override
    public void onRegistersDone() {
        NanoDevice nanoDevice = ColorcatchApplication.getInstance().usbDeviceHandler;
        CalibrationConfig config = nanoDevice.deviceState;

        Logger.log(Log.VERBOSE, TAG, "Set registers finish - device state is " + config.getStateDescription());

        // The state is read once, so the branches below see a single value even if another
        // callback changes the config meanwhile.
        final int deviceState = config.deviceState;
        if (deviceState == 3) {
            // Calibration is demanded when the device was never calibrated (time 0), or when the
            // last one is over 20 × 60000 = 1,200,000 ms old and the check is not skipped. The
            // dialog is cancellable only if an earlier calibration exists.
            if (config.lastCalibrationTime == 0 || (!skipCalibrationTimeout && System.currentTimeMillis() - config.lastCalibrationTime > 20 * 60000)) {
                Logger.log(Log.VERBOSE, TAG, "Display fragment announcing user he has to calibrate -- no cancel possibility");
                if (progressHud != null)
                    progressHud.dismiss();
                notificationDialog.setNotification(CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED, config.lastCalibrationTime != 0);
                notificationDialog.show(getSupportFragmentManager(), null);
            } else {
                // Readiness runs through runOnUiThread because it touches the HUD and creates a
                // Handler.
                runOnUiThread(this::setNanoReadyToBeUsed);
            }
        } else if (deviceState == 4) {
            // In state 4 a finished register write means the next exposure step is in place, so a
            // fresh frame is requested for adjustExposure.
            nanoDevice.getImage();
        } else if (deviceState == 2) {
            // The LEDs are switched on first if needed. The image is then requested from
            // onStateChanged and not here.
            if (nanoDevice.ledState != 4) {
                nanoDevice.ledsOn((byte) 4);
            } else {
                nanoDevice.getImage();
            }
        } else
            Logger.log(Log.VERBOSE, TAG, "onSetRegisters - No action perform : " + ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.getStateDescription());
    }

    @Override
    public void onEepromData(ByteBuffer imageBuffer) {
        Logger.log(Log.VERBOSE, TAG, "We received image - " + ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.getStateDescription());
        // With no buffer, another image is requested and the state is left as it is, so the same
        // step simply runs again.
        if (imageBuffer == null) {
            Logger.log(Log.DEBUG, TAG, "imageBuffer is null");
            ColorcatchApplication.getInstance().usbDeviceHandler.getImage();
            return;
        }

        CalibrationConfig config = ColorcatchApplication.getInstance().usbDeviceHandler.deviceState;
        // The raw bytes are stored on the config because channelMeans reads the pixels from there.
        config.pixelData = imageBuffer.array();

        RgbColor centerColor = ColorExtractor.channelMeans(config, sampleCenterInner, sampleCenterOuter);

        Logger.log(Log.WARN, TAG, "centerColor for Calibration is " + centerColor);
        processCalibrationSample(config, centerColor);
    }

    // ********************************************************
    // Model Calibration Helpers
    // ********************************************************

    public final void processCalibrationSample(CalibrationConfig config, RgbColor centerColor) {
        // Called with the mean centre colour of each frame. It dispatches on deviceState: 2 checks
        // the white target, 4 tunes exposure, and 5 gathers frames for gains. The HUD text is
        // refreshed first for the current state.
        updateHudMessage(config.deviceState);
        final int deviceState = config.deviceState;
        if (deviceState == 2) {
            // Set before the checks, so cancelling any dialog raised during the white check also
            // stops the device from sending data.
            resultState = 3;
            // This is the white-target check. If any channel is below its floor (red <
            // whiteThreshold, which is 220 or 160 by hardware version; green < 230; blue < 160), the
            // sample is rejected. Mode 2 means a previous exposure run hit the 300C ceiling. In
            // that case the registers are reset and the failure is shown as under-exposure.
            if (centerColor.red < whiteThreshold || centerColor.green < 230 || centerColor.blue < 160) {
                Logger.log(Log.WARN, TAG, "calibrateCC4 - Calibration failed we are under limits");
                if (calibrationMode == 2) {
                    calibrationMode = 0;
                    config.reset();
                    resultState = 0;
                    notificationDialog.setNotification(CalibrationNotificationDialog.REG300C_TO_MAX, false);
                } else {
                    notificationDialog.setNotification(CalibrationNotificationDialog.CALIBRATION_FAILED, config.lastCalibrationTime != 0);
                }
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                notificationDialog.show(getSupportFragmentManager(), null);
                // Turning the LEDs off leads to onStateChanged with LEDs off while nanoReady is
                // false, which dismisses the HUD.
                ColorcatchApplication.getInstance().usbDeviceHandler.ledsOff();

            } else if (centerColor.green > 254) {
                // Green at 255 means the sensor is saturated. Exposure tuning then starts from
                // fixed steps in state 4, and sending the registers leads onRegistersDone to
                // request the first frame.
                Logger.log(Log.WARN, TAG, "calibrateCC4 - We start exposition calibration");

                gainStep = 1;
                registerStepD = 174;
                registerStepB = 20;
                halveStepD = false;
                halveStepB = false;
                config.deviceState = 4;
                config.sendRegisters();

            } else {
                // Green within range needs no exposure change. The code goes straight to state 5
                // with the counter at 0, and the frame now requested becomes sample 1.
                Logger.log(Log.WARN, TAG, "calibrateCC4 - We start gains calibration");
                imagesCounter = 0;
                config.deviceState = 5;
                ColorcatchApplication.getInstance().usbDeviceHandler.getImage();
            }

        } else if (deviceState == 4) {
            adjustExposure(config, centerColor);
        } else if (deviceState == 5) {
            // Incremented before computeGains, so the first frame in state 5 is stored at index 0.
            imagesCounter++;
            computeGains(config, centerColor);
        } else
            Logger.log(Log.ERROR, TAG, "No treated case in calibrateCC4 method - " + config.getStateDescription());
    }

    /**
     * Makes one step of a search per frame, driven only by the green channel. Green above 251
     * lowers exposure, below 250 raises it, and 250 or 251 ends the search. In state 4,
     * onRegistersDone asks for the next image after each write, so this method runs again on the
     * new frame.
     */
    public final void adjustExposure(CalibrationConfig config, RgbColor centerColor) {
        NanoDevice nanoDevice = ColorcatchApplication.getInstance().usbDeviceHandler;

        // Too bright (green > 251). Once 3014 has reached its floor value of 153, only 3012 is
        // lowered, by gainStep. Otherwise 300C is lowered first while it is off 434, and then
        // 3014. Each step is halved, never below 1. For example, 20 becomes 10, then 5, then 2,
        // then 1.
        if (centerColor.green > 251) {
            if (config.register3014 == 153) {
                nanoDevice.setRegister16(12306, config.register3012 -= gainStep);
            } else if (config.register300C != 434) {
                halveStepB = true;
                registerStepB = Math.max(1, (int) (registerStepB / 2.0));
                nanoDevice.setRegister16(12300, config.register300C -= registerStepB);
            } else {
                halveStepD = true;
                registerStepD = Math.max(1, (int) (registerStepD / 2.0));
                nanoDevice.setRegister16(12308, config.register3014 -= registerStepD);
            }

        } else if (centerColor.green < 250 && config.register3014 < 327) {
            // Too dark while register3014 is under its 327 cap. The value is raised by the D step
            // and capped, so 250 + 174 = 424 is written as 327. The step is halved only after an
            // earlier too-bright frame.
            if (halveStepD)
                registerStepD = Math.max(1, (int) (registerStepD / 2.0));
            nanoDevice.setRegister16(12308, config.register3014 = Math.min(config.register3014 + registerStepD, 327));

        } else if (centerColor.green < 250 && config.register3014 == 327) {
            // Too dark with register3014 at its cap, so register300C is raised by the B step
            // instead. If that would pass 858, nothing is written. The cancellable ceiling dialog
            // is shown, and its retry resets the steps.
            if (halveStepB)
                registerStepB = Math.max(1, (int) (registerStepB / 2.0));
            if (config.register300C + registerStepB > 858) {
                calibrationMode = 2;
                resultState = 1;
                notificationDialog.setNotification(CalibrationNotificationDialog.REG300C_TO_MAX, true);
                notificationDialog.show(getSupportFragmentManager(), null);
            } else {
                nanoDevice.setRegister16(12300, config.register300C = Math.min(config.register300C + registerStepB, 858));
            }

        } else {
            // Any other frame ends the search: green of 250 or 251, or green below 250 with
            // register3014 above 327. Gain sampling then starts in state 5 from frame 1.
            Logger.log(Log.VERBOSE, TAG, "After exposition calibration\n" + config + "\n" + centerColor);
            imagesCounter = 0;
            config.deviceState = 5;
            nanoDevice.getImage();
        }
    }

    /**
     * Stores each frame's centre colour until four have arrived, then averages them per channel
     * and derives the three gains on the shared config. It also stamps the calibration time and
     * saves both values, then declares the device ready.
     */
    public final void computeGains(CalibrationConfig config, RgbColor computeColor) {
        Logger.log(Log.DEBUG, TAG, "We compute Calibration Gains");
        calibrationSamples[imagesCounter - 1] = computeColor;

        Logger.log(Log.VERBOSE, TAG, "mediumWhiteColor " + imagesCounter + " = " + computeColor);
        if (imagesCounter < 4) {
            // Each call below four requests exactly one more image, so state 5 ends after the
            // fourth frame.
            ColorcatchApplication.getInstance().usbDeviceHandler.getImage();
        } else {
            RgbColor tmp = new RgbColor();
            for (int i = 0; i < 4; i++) {
                tmp.red += calibrationSamples[i].red;
                tmp.green += calibrationSamples[i].green;
                tmp.blue += calibrationSamples[i].blue;
            }
            Logger.log(Log.VERBOSE, TAG, "Before compute computeColor = " + tmp + " -- imagesCounter = " + imagesCounter);
            tmp.red /= 4;
            tmp.green /= 4;
            tmp.blue /= 4;

            // Green is scaled so the averaged green reaches 255, with 7% headroom. For example, tmp.green
            // = 240 gives f of about 1.137. Red and blue are then matched to green through their
            // ratio to green. A zero channel average would give an infinite gain.
            final double f = 1.07 * (255.0 / tmp.green);
            config.greenGain = f;
            config.redGain = f * (tmp.green / tmp.red);
            config.blueGain = f * (tmp.green / tmp.blue);
            // This timestamp is what the 20-minute check in onRegistersDone compares against.
            config.lastCalibrationTime = System.currentTimeMillis();

            // The && short-circuits, so the calibration date is saved only if saving the gains
            // succeeded. A failure is logged, but the flow carries on.
            boolean success = config.saveGains() && config.saveCalibrationDate();
            if (!success) {
                Logger.log(Log.ERROR, TAG, "Failed to save Gains settings to prefs!");
            }

            Logger.log(Log.INFO, TAG, "Calibration gains succesfully finished :\n" + config + "\n" + tmp);


            // This callback can come from a non-main thread. If the direct call throws, the same
            // work is repeated through runOnUiThread.
            try {
                setNanoReadyToBeUsed ();
            } catch (Exception e) {
                runOnUiThread(() -> {
                    NanoConnectionAndCalibrationActivity.this.setNanoReadyToBeUsed ();
                });
            }
        }
    }

    /**
     * Makes the device usable and decides where the activity goes next. It may need two passes: if
     * the LEDs are on, it turns them off and returns, and the LEDs-off callback calls it again. On
     * the final pass it swaps the HUD text, then after 1.5 seconds routes to the pass screen, the
     * swatch check or finish.
     */
    public final void setNanoReadyToBeUsed () {
        Logger.log(Log.VERBOSE, TAG, "We set nano ready to be used");
        this.nanoReady = true;

        // The one-time pref flag means the device details and marker exception reach Crashlytics
        // only once per install.
        boolean sendInfos = PrefsUtils.getBoolean("device_infos_sent", false);
        if (!sendInfos) {
            FirebaseCrashlytics.getInstance().log(StringChecks.getDeviceModel() + " - Android " + StringChecks.getAndroidVersion());
            FirebaseCrashlytics.getInstance().recordException(new NanoConnectedException ());
            PrefsUtils.putBoolean("device_infos_sent", true);
        }

        // The timeout is removed first, so no failure dialog can appear while the ready flow is
        // running.
        stopCalibrationTimeout ();

        final ColorcatchApplication app = ColorcatchApplication.getInstance();

        ColorManager.init();
        // State 3 is set on every pass, so the next registers-done callback treats the device as
        // calibrated.
        app.usbDeviceHandler.deviceState.deviceState = 3;

        if (app.usbDeviceHandler.ledState != 0) {
            app.usbDeviceHandler.ledsOff();
            return;
        }
        // true when called from a background thread
        boolean runOnUIThread = Looper.myLooper() != Looper.getMainLooper();

        // The old HUD is dismissed and a new one shows the ready text. That creation must happen
        // on the main thread, hence the branch.
        if (progressHud != null) {
            Logger.log(Log.INFO, TAG, "We display progress hud in setNanoReadyToBeUsed method");
            progressHud.dismiss();
            if (runOnUIThread) {
                runOnUiThread(() -> progressHud = LoadingDialog.create(this, null, getString(R.string.nano_nano_ready), false, false, null));
            } else {
                progressHud = LoadingDialog.create(this, null, getString(R.string.nano_nano_ready), false, false, null);
            }
        }

        final Runnable runnable = () -> {
            // Runs after 1.5 seconds. The listener is registered again with both slots pointing
            // here before the routing below.
            app.usbDeviceHandler.setListener(NanoConnectionAndCalibrationActivity.this, NanoConnectionAndCalibrationActivity.this);

            Logger.log(Log.DEBUG, TAG, "We try to dismiss progress hud setNanoReadyToBeUsed");
            if (progressHud != null) {
                Logger.log(Log.INFO, TAG, "We dismiss progress hud");
                progressHud.dismiss();
            } else {
                Logger.log(Log.WARN, TAG, "Progress hud is null nothing to dismiss");
            }

            int newDeviceFlag = 0;
            // A serial that differs from the stored one marks a new device. The pass screen then
            // opens with view type 1.
            String serial = app.usbDeviceHandler.deviceState.getSerial();

            if (!serial.equals(app.applicationState.getColorcatchSN())) {
                newDeviceFlag = 1; // serial has changed

            } else {
                // When the serials match, this assignment keeps the same text, taken from the
                // stored value.
                serial = app.applicationState.getColorcatchSN();
            }

            String currentPasswordID = app.applicationState.getColorcatchPass();

            Logger.log(Log.VERBOSE, TAG, "Serial is : " + serial + " --- password id : *<hidden>* --- and package name is " + getPackageName());

            // Both boolean resources must be true for any web step. Otherwise the activity
            // finishes OK right away.
            if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb) && getResources().getBoolean(R.bool.dbg_nano_reg_nano)) {
                // The pass request screen opens for a new device or when the stored credentials
                // are not valid. Otherwise the swatch check runs only with a valid pair, no
                // device-limit flag, and network access.
                if (newDeviceFlag == 1 || !(StringChecks.hasText(serial) && StringChecks.hasText(currentPasswordID))) {
                    Logger.log(Log.VERBOSE, TAG, "We launch colorcatch pass request activity");
                    Intent intent = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                    if (newDeviceFlag == 1) {
                        Logger.log(Log.VERBOSE, TAG, "This is a new device - display new device view");
                        intent.putExtra("viewType", 1);
                    }
                    // Request code 1764 is matched in onActivityResult, and also when a password
                    // error reopens this screen.
                    startActivityForResult(intent, 1764);

                } else {
                    // Reached only with a known device and stored credentials. A device-limit flag
                    // or no network ends the activity without a swatch check.
                    if (!StringChecks.areNotEmpty(serial, currentPasswordID) || deviceLimitExceeded || !ServiceAvailabilityChecker.isNetworkConnected()) {
                        finishWithResult(RESULT_OK);
                    } else {
                        checkSwatchUpdates ();
                    }
                }
            } else {
                if (skipCalibrationTimeout)
                    showToast ("Dev mode is enabled");
                finishWithResult(RESULT_OK);
            }
        };

        // new Handler() needs a looper on the current thread. From a background thread, the
        // handler is therefore created inside runOnUiThread on the main looper.
        if (runOnUIThread) {
            runOnUiThread(() -> new Handler().postDelayed(runnable, 1500));
        } else {
            new Handler().postDelayed(runnable, 1500);
        }

    }

    /**
     * Restarts sampling in state 2 from the dialog's retry. It resets the frame counter and
     * restarts the 30-second timeout. It then switches the LEDs on, so onStateChanged requests the
     * frame, or requests it directly if they are already on. Any other state does nothing.
     */
    public final void startNanoCalibration () {
        final NanoDevice device = ColorcatchApplication.getInstance().usbDeviceHandler;
        if (device.deviceState.deviceState == 2) {
            runOnUiThread(() -> updateHudMessage(device.deviceState.deviceState));
            imagesCounter = 0;
            startCalibrationTimeout ();

            if (device.ledState != 4) {
                device.ledsOn((byte) 4);
            } else {
                device.getImage();
            }
        }
    }


    // ********************************************************
    // Results Handler
    // ********************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The database flag is cleared on every result, before the request code is checked.
        super.onActivityResult(requestCode, resultCode, data);

        ColorcatchApplication.getInstance().databaseReady = false;

        Logger.log(Log.INFO, TAG, "onActivity result : " + requestCode);

        if (requestCode == 1764) {
            // After the pass screen, the swatch check runs only on RESULT_OK with no device limit
            // and a network. Every other outcome finishes OK.
            if (resultCode == RESULT_OK && !deviceLimitExceeded && ServiceAvailabilityChecker.isNetworkConnected()) {
                checkSwatchUpdates ();
            } else {
                finishWithResult(RESULT_OK);
            }
        }
    }


    // ********************************************************
    // Notifications Dialog
    // ********************************************************

    static public class CalibrationNotificationDialog extends DialogFragment {
        /**
         * Notification types read in onCreateDialog. CALIBRATION_FAILED and
         * CALIBRATION_FAILED_TOO_LONG share the same message and buttons.
         */
        public static final int CALIBRATION_FAILED = 1 ;
        public static final int DEVICE_MUST_BE_CALIBRATED = 0 ;
        public static final int BATTERY_TO_LOW = 4 ;
        public static final int REG300C_TO_MAX = 3 ;
        public static final int CALIBRATION_FAILED_TOO_LONG = 2 ;

        public int notificationType;
        /**
         * cancelable controls both back-key dismissal and whether the cancel button is shown.
         * underExposed is set only by the ceiling notification and picks the retry path of the OK
         * button.
         */
        public boolean cancelable, underExposed;

        /**
         * Must be called before show, because onCreateDialog and setupButtons read these fields
         * when the dialog is built.
         */
        public void setNotification(int type, boolean isCancelable) {
            notificationType = type;
            cancelable = isCancelable;
        }

        /**
         * Builds the notification view for the current type and wraps it in a platform Material
         * dialog without an action bar. Showing any notification first cancels the pending
         * calibration timeout.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final NanoConnectionAndCalibrationActivity activity = (NanoConnectionAndCalibrationActivity) getActivity();
            activity.stopCalibrationTimeout ();

            final TextView messageTextView1;

            final LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate (R.layout.notification_fragment, null);
            messageTextView1 = view.findViewById(R.id.tvNotificationMessage1);

            switch (notificationType) {
                case DEVICE_MUST_BE_CALIBRATED -> {
                    messageTextView1.setText(R.string.nano_nano_must_be_calibrate);
                    setupButtons(view);
                }
                case BATTERY_TO_LOW -> {
                    messageTextView1.setText(R.string.nano_battery_low);
                    setupButtons(view);
                }
                case REG300C_TO_MAX -> {
                    Logger.log(Log.VERBOSE, TAG, "Show notif mess REG300C_TO_MAX");
                    underExposed = true;
                    messageTextView1.setText(R.string.nano_calibration_failed);
                    setupButtons(view);
                }
                case CALIBRATION_FAILED_TOO_LONG , CALIBRATION_FAILED -> {
                    messageTextView1.setText(R.string.nano_calibration_failed);
                    setupButtons(view);
                }
                // An unknown type gets only a message. setupButtons is not called, so its buttons
                // have no listeners.
                default -> messageTextView1.setText(R.string.failure);
            }

            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Dialog_NoActionBar);
            dialog.setContentView(view);

            return dialog;
        }

        /**
         * Wires the shared layout's buttons and image for the current notification type. Battery
         * notifications get an OK that powers the device on. Every other type gets a calibrate
         * button that restarts calibration, and an image that opens the device info dialog.
         */
        public final void setupButtons(View view) {
            final NanoConnectionAndCalibrationActivity activity;
            final TextView messageTextView2, okButton, cancelButton;
            final ImageView iconeImageView;

            messageTextView2 = view.findViewById(R.id.tvNotificationMessage2);
            okButton = view.findViewById(R.id.tvCalibrateButton);
            cancelButton = view.findViewById(R.id.tvCancelButton);
            iconeImageView = view.findViewById(R.id.imgViewNotificationImage);

            setCancelable(cancelable);
            activity = (NanoConnectionAndCalibrationActivity) getActivity();

            if (cancelable) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // The OK button dismisses first. For calibration notices it goes back to state 2 and
            // either resends the registers with fresh step sizes (under-exposure), or starts
            // sampling again with the current registers.
            okButton.setOnClickListener(v -> {
                dismiss();
                if (notificationType == BATTERY_TO_LOW) {
                    ColorcatchApplication.getInstance().usbDeviceHandler.sendPowerOn();

                } else {
                    CalibrationConfig config = ColorcatchApplication.getInstance().usbDeviceHandler.deviceState;
                    config.deviceState = 2;
                    if (underExposed) {
                        Logger.log(Log.WARN, TAG, "Device is under exposed, set original cam registers");
                        activity.gainStep = 1;
                        activity.registerStepD = 174;
                        activity.registerStepB = 20;
                        activity.halveStepD = false;
                        activity.halveStepB = false;
                        activity.startCalibrationTimeout ();

                        config.sendRegisters();

                    } else {
                        Logger.log(Log.WARN, TAG, "Device is not under exposed, start nano calibration");
                        activity.startNanoCalibration ();
                    }
                }
            });

            // Cancel always finishes the activity as cancelled. Data receiving is stopped only
            // after a failure that set resultState to 3.
            cancelButton.setOnClickListener(v -> {
                dismiss();
                if (activity.resultState == 3) {
                    ColorcatchApplication.getInstance().usbDeviceHandler.stopReceiving();
                }
                activity.finishWithResult(RESULT_CANCELED);
            });

            if (notificationType == BATTERY_TO_LOW) {
                messageTextView2.setVisibility(View.GONE);
                iconeImageView.setImageDrawable(ColorScale.getDrawable (R.drawable.ic_battery_low));
                okButton.setText(android.R.string.ok);
            } else {
                messageTextView2.setVisibility(View.VISIBLE);
                messageTextView2.setText(ColorScale.fromHtml("<font color='#ff0000'>" + getString(R.string.nano_window_must_be_closed) + "</font>"), TextView.BufferType.SPANNABLE);
                iconeImageView.setImageDrawable(ColorScale.getDrawable (R.drawable.nano_calibration));
                iconeImageView.setOnClickListener(v -> new NanoInfoDialogFragment().show(getParentFragmentManager(), null));
                okButton.setText(R.string.nano_calibrate);
            }
        }

        @Override
        public void onResume() {
            // The window is given a transparent background and a fixed width from resources, with
            // wrap-content height, each time the dialog resumes.
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(getResources().getDimensionPixelSize(R.dimen.notification_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            super.onResume();
        }
    }

    // ********************************************************
    // Devices Helpers
    // ********************************************************

    public final void updateHudMessage (final int deviceState) {
        // Runs on the UI thread and changes the HUD only when the state differs from the last one
        // shown. State 1 shows the connecting text and any other state the calibrating text.
        // show() brings the HUD back even if it was dismissed earlier.
        runOnUiThread(() -> {
            try {
                if (progressHud != null && hudState != deviceState) {
                    hudState = deviceState;
                    if (hudState != 1)
                        progressHud.setMessage(getString(R.string.nano_calibrating));
                    else
                        progressHud.setMessage(getString(R.string.nano_connecting));
                    progressHud.show();
                }
            } catch (Exception e) {
                Logger.log(Log.ERROR, TAG, "Error occured when changing nanoHud message", e);
            }
        });
    }

    /**
     * Never thrown. One instance is recorded in Crashlytics once per install as a marker that a
     * device connected.
     */
    public class NanoConnectedException extends Exception {
        public NanoConnectedException() {
            super("Nano successfully connected");
        }
    }

    // ********************************************************
    // Methods For Timeouts Handling
    // ********************************************************

    public Runnable calibrationTimeoutTask = new Runnable() {
        // Acts only if the device never became ready within the delay. It resets the config, sets
        // resultState to 3 so cancelling also stops receiving, and shows a cancellable too-long
        // failure dialog.
        @Override
        public void run() {
            if (!nanoReady) {
                resultState = 3;
                ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.reset();
                if (progressHud != null)
                    progressHud.dismiss();
                notificationDialog.setNotification(CalibrationNotificationDialog.CALIBRATION_FAILED_TOO_LONG, true);
                notificationDialog.show(getSupportFragmentManager(), "calibration_failed_too_long");
            }
        }
    };

    public void startCalibrationTimeout() {
        // Each call posts another copy after 30000 ms. removeCallbacks in stopCalibrationTimeout
        // removes every pending copy at once.
        handler.postDelayed(calibrationTimeoutTask, 30000);
    }

    public void stopCalibrationTimeout () {
        handler.removeCallbacks(calibrationTimeoutTask);
    }


    // ********************************************************
    // Methods For Swatch Update Handling
    // ********************************************************

    public void checkSwatchUpdates () {
        // Temporary swatches are deleted before the check. The request goes out only when a device
        // id is available.
        SwatchManager.deleteTemporarySwatches();

        String serial = StringChecks.getDeviceId(this);

        if (StringChecks.hasText(serial)) {
            String url = UrlBuilder.buildCheckIphoneUrl(this, serial);
            // Cleared before the request, so its answer is read as the id list and a failure
            // callback shows nothing.
            swatchUpdateRequested = false;

            Logger.log(Log.INFO, TAG, "Check update - request :\n " + url);
            // OkHttp runs these callbacks on a background thread. The response text is handed to
            // handleSwatchUpdateResponse, which moves to the UI thread itself.
            new OkHttpClient().newCall(new Request.Builder().url(url).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            Logger.log(Log.INFO, TAG, "answered \n " + url);
                            NanoConnectionAndCalibrationActivity.this.handleSwatchUpdateResponse(response.body().string());
                        }

                        @Override
                        public void onFailure(Call call, final IOException e) {
                            Logger.log(Log.INFO, TAG, "failed \n " + url);
                            // Transport failures pass code 9. During the list check this has no
                            // visible effect.
                            NanoConnectionAndCalibrationActivity.this.onSwatchRequestFailed(9);
                        }
                    });
        }
    }

    public final void onSwatchRequestFailed (final int errorCode) {
        // Failed update checks are ignored; a failed swatch download closes the loading dialog
        // and shows an error.
        if (swatchUpdateRequested) {
            runOnUiThread(() -> {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                new MaterialAlertDialogBuilder(NanoConnectionAndCalibrationActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                        .setTitle(R.string.app_name).setIcon(R.drawable.ic_action_warning)
                        .setMessage(R.string.colorcatch_swatch_update_error_unknown)
                        .setPositiveButton(R.string.global_yes, (d, w) -> onUnknownErrorConfirm()).show();
            });
        }
    }

    /**
     * Handles every web answer on the UI thread. Answers starting with "Error:" are mapped to a
     * password retry, a device limit or a generic error. Otherwise the text is read as the id list
     * or, once downloads were requested, as one swatch file.
     */
    public final void handleSwatchUpdateResponse (final String responseString) {
        runOnUiThread(() -> {
            Logger.log(Log.VERBOSE, TAG, "Return of the http request for network swatchs updates : " + responseString);

            if (responseString.startsWith("Error:")) {
                // Tested in this order, so an error text containing both "01" and "02" is treated
                // as a password failure. The stored password is cleared, and the pass screen opens
                // with view type 2.
                if (responseString.contains("01")) {
                    Logger.log(Log.WARN, TAG, "Password failed");

                    ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                    ColorcatchApplication.getInstance().applicationState.update();

                    Intent intent = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                    intent.putExtra("viewType", 2);
                    startActivityForResult(intent, 1764);

                } else if (responseString.contains("02")) {
                    Logger.log(Log.WARN, TAG, "Too many devices registered with this colorcatch serial.");
                    // Setting the flag before the dialog means a return from the pass screen will
                    // not start another check. Confirming the dialog finishes the activity.
                    deviceLimitExceeded = true;
                    new MaterialAlertDialogBuilder(NanoConnectionAndCalibrationActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                            .setTitle(R.string.app_name)
                            .setIcon(R.drawable.ic_action_warning)
                            .setMessage(R.string.colorcatch_device_limit_exceed)
                            .setPositiveButton(R.string.global_yes, (d, w) -> onDeviceLimitConfirm())
                            .show();

                } else {
                    Logger.log(Log.ERROR, TAG, "Unknown error\n" + responseString);
                    new MaterialAlertDialogBuilder(NanoConnectionAndCalibrationActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                            .setTitle(R.string.app_name)
                            .setIcon(R.drawable.ic_action_warning)
                            .setMessage(R.string.colorcatch_swatch_update_error_unknown)
                            .setPositiveButton(R.string.global_yes, (d, w) -> onUnknownErrorConfirm())
                            .show();
                }
            } else {
                Logger.log(Log.VERBOSE, TAG, "Request succesfully done :\n");
                if (swatchUpdateRequested) {
                    // Line breaks of any of the three common forms are accepted. Only the first
                    // line is used to identify the swatch.
                    String[] lines = responseString.split ("\r\n|\r|\n");

                    // The first line must hold a path with '/' and a '.' after the id. For
                    // ".../123.txt" the id is "123". A first line without such a path is handled
                    // as a failed request.
                    String firstLine = lines [0];

                    int fromPosition = firstLine.lastIndexOf('/');
                    int toPosition = firstLine.lastIndexOf('.');
                    if (toPosition <= fromPosition) {
                        onSwatchRequestFailed(9);
                        return;
                    }

                    String swatchId = firstLine.substring(fromPosition + 1, toPosition);
                    Logger.log(Log.DEBUG, TAG, "The SwatchId to threat is :" + swatchId);

                    Logger.log(Log.DEBUG, TAG, "We received content");
                    // An entry matches when it equals the id after removing "U" and "L". Suffixed
                    // entries update the existing swatch's data and/or logo. Plain entries either
                    // change a status-3 local swatch to status 6 or install the file as a new
                    // swatch.
                    for (String swatchIdLetter : swatchUpdateList) {
                        if (swatchIdLetter.replace("U", "").replace("L", "").equals(swatchId)) {
                            int update;
                            update = Integer.parseInt(swatchId);

                            Swatch localSwatch = Swatch.findByServerId(update);
                            if (swatchIdLetter.endsWith("U") || swatchIdLetter.endsWith("L")) {
                                SwatchManager.updateSwatch(responseString, update, null, swatchIdLetter.contains("U"), swatchIdLetter.contains("L"));
                            } else {
                                if (localSwatch != null && localSwatch.getStatus() == 3) {
                                    localSwatch.setStatus(6);
                                    localSwatch.update();
                                } else {
                                    SwatchManager.installSwatch(responseString, update, 1, null);
                                }
                            }
                            // One bare id is added for each matching list entry, so the counts
                            // below line up when each requested file comes back once.
                            updatedSwatchIds.add(swatchId);
                        }
                    }
                    // The success dialog appears only once every requested swatch has come back. A
                    // failed request shows an error instead.
                    if (updatedSwatchIds.size() == swatchUpdateList.size()) {
                        // The message lists the name of each updated swatch that can be found
                        // locally, one per line, after the success text.
                        StringBuilder str = new StringBuilder(getString(R.string.colorcatch_swatch_update_succefull));

                        for (String swatchDbId : updatedSwatchIds) {
                            Swatch tempSwatch = Swatch.findByServerId(Integer.parseInt(swatchDbId));
                            if (tempSwatch != null) {
                                str.append(tempSwatch.getName());
                                str.append("\n");
                            }
                        }

                        // Swatches are reloaded before the dialog, so the rest of the app sees the
                        // installed or updated ones.
                        ColorcatchApplication.getInstance().loadSwatches();

                        if (progressHud != null) {
                            progressHud.dismiss();
                        }

                        new MaterialAlertDialogBuilder(NanoConnectionAndCalibrationActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.global_successfully_done)
                                .setIcon(R.drawable.ic_baseline_new_releases_24)
                                .setMessage(str.toString())
                                .setPositiveButton(R.string.global_yes, (d, w) -> onSuccessConfirm())
                                .show();
                    }
                } else {
                    String updateSwatchesIds = responseString;
                    // The list is comma-separated "id>date>date" entries. The second field is
                    // compared with the swatch's modified date for data, and the third for the
                    // logo.
                    String[] updateSwatchesIdsList = updateSwatchesIds.split(",");

                    if (swatchUpdateList == null) {
                        swatchUpdateList = new ArrayList<>();
                        updatedSwatchIds = new ArrayList<>();
                    } else {
                        swatchUpdateList.clear();
                        updatedSwatchIds.clear();
                    }
                    for (String pair : updateSwatchesIdsList) {
                        if (!"".equals(pair)) {
                            String[] separated = pair.split(">");
                            int id = -1;
                            try {
                                // A non-numeric id leaves the value at -1 and the entry is
                                // skipped. A missing date field would make the separated[1] or [2]
                                // lookups below fail.
                                id = Integer.valueOf(separated[0]);
                            } catch (Exception e) {
                                Logger.log(Log.ERROR, TAG, "Error when trying to get the swatchID \n", e);
                            }
                            if (id != -1) {
                                SwatchDao dao = ColorcatchApplication.getInstance().daoSession.getSwatchDao();
                                Swatch updateSwatch = dao.queryBuilder().where(SwatchDao.Properties.SwatchServerID.eq(id)).unique();
                                String swatchIDToAdd = String.valueOf(id);
                                if (updateSwatch != null) {
                                    Logger.log(Log.INFO, TAG, "Comparing date " + StringChecks.formatDate(updateSwatch.getModifiedDate()) + " to " + separated[1]);
                                    boolean update = false;
                                    long time = updateSwatch.getModifiedDate().getTime();
                                    // A local modified date earlier than the server date means the
                                    // server is newer. For example, a swatch older than its data
                                    // date but newer than its logo date is listed as "12U".
                                    if ((time - StringChecks.parseTimestamp(separated[1])) < 0) {
                                        Logger.log(Log.VERBOSE, TAG, "Swatch " + updateSwatch.getName() + " needs update!");
                                        update = true;
                                        swatchIDToAdd += "U";
                                    }
                                    if ((time - StringChecks.parseTimestamp(separated[2])) < 0) {
                                        Logger.log(Log.VERBOSE, TAG, "Logo of swatch " + updateSwatch.getName() + " needs update!");
                                        update = true;
                                        swatchIDToAdd += "L";
                                    }
                                    // An existing swatch is listed if either part is newer, or if
                                    // its status is 3 even with no newer date. A swatch missing
                                    // from the database is always listed, with no suffix, so it
                                    // gets installed.
                                    if (update || updateSwatch.getStatus() == 3) {
                                        swatchUpdateList.add(swatchIDToAdd);
                                    }
                                } else {
                                    Logger.log(Log.VERBOSE, TAG, "Swatch with id " + id + " does not exist in db");
                                    swatchUpdateList.add(swatchIDToAdd);
                                }
                            }
                        }
                    }
                    // Only a non-empty list raises the update prompt. Its cancel button does
                    // nothing more, so the activity stays open.
                    if (swatchUpdateList != null && !swatchUpdateList.isEmpty()) {
                        new MaterialAlertDialogBuilder(NanoConnectionAndCalibrationActivity.this, R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.common_google_play_services_update_button)
                                .setIcon(R.drawable.ic_baseline_new_releases_24)
                                .setMessage(R.string.colorcatch_manager_swatchs_update_request)
                                .setPositiveButton(R.string.global_yes, (d, w) -> onUpdateConfirm())
                                .setNeutralButton(android.R.string.cancel, (d, w) -> onUpdateCancel())
                                .show();
                    } else {
                        finishWithResult(RESULT_OK);
                    }
                }
            }
        });
    }

    private void onDeviceLimitConfirm() { // dialog positive button listener
        handleSwatchUpdateAction (2);
    }

    private void onUnknownErrorConfirm() { // dialog positive button listener
        handleSwatchUpdateAction (2);
    }

    private void onUpdateConfirm() { // dialog positive button listener
        handleSwatchUpdateAction (1);
    }

    private static void onUpdateCancel() { // dialog neutral button listener
    }

    private void onSuccessConfirm() { // dialog positive button listener
        handleSwatchUpdateAction (0);
    }

    public void handleSwatchUpdateAction (int action) { // 1: do the update, 2: close activity
        // Action 0 only dismisses the HUD here and then finishes below. Action 2 skips straight to
        // that finish.
        if (action == 0) {
            if (progressHud != null) {
                progressHud.dismiss();
            }
        } else if (action == 1) {
            // Set before the requests, so each returning body is read as a swatch file, and
            // failures now show the error dialog.
            swatchUpdateRequested = true;

            String serial = StringChecks.getDeviceId(this);

            // One request goes out per listed entry. The HUD is replaced for each one, and each
            // response is handled on its own in handleSwatchUpdateResponse.
            for (String updateId : swatchUpdateList) {
                if (StringChecks.hasText(serial)) {
                    if (progressHud != null) {
                        progressHud.dismiss();
                        progressHud = LoadingDialog.create(this, null, null, true, false, null);
                    }

                    // The entry is passed with its "U" or "L" suffix. The answer's first line must
                    // still carry the bare id for matching.
                    String url = UrlBuilder.buildUpdateIphoneUrl(this, updateId, serial);
                    new OkHttpClient().newCall(new Request.Builder().url(url).build())
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // Unsuccessful HTTP answers are closed and reported with their
                                    // status code. Only successful bodies are read as swatch
                                    // files.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        NanoConnectionAndCalibrationActivity.this.onSwatchRequestFailed(response.code());
                                        return;
                                    }
                                    NanoConnectionAndCalibrationActivity.this.handleSwatchUpdateResponse(response.body().string());
                                }

                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    NanoConnectionAndCalibrationActivity.this.onSwatchRequestFailed(9);
                                }
                            });
                }
            }

        }
        // Both the success path and the error or limit path end here with RESULT_OK. Action 1
        // returns without finishing and waits for the downloads.
        if (action == 0 || action == 2) {
            if (progressHud != null) {
                progressHud.dismiss();
            }
            finishWithResult(RESULT_OK);
        }
    }

}
