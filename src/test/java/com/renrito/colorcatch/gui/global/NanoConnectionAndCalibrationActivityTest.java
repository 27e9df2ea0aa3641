/*
 * Robolectric tests run the Nano sensor's connection and calibration screen against a simulated
 * USB sensor from NanoUsb, which can be plugged, granted, made to answer requests and unplugged.
 * dialogText polls until the screen's notification dialog of a given type is shown, and calibrate
 * waits for the must-be-calibrated dialog before pressing its calibrate button. Tests therefore
 * move through the dialogs in the order the screen raises them. They cover connecting and
 * detaching, a second attach, the info dialog, low battery, calibration on white, grey and reddish
 * targets, the exposure search, the 20-minute recalibration and the 30-second timeout.
 */
package com.renrito.colorcatch.gui.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.NanoUsb;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.CalibrationConfig;
import unnamed.ColorExtractor;
import unnamed.NanoDevice;
import unnamed.NanoInfoDialogFragment;
import unnamed.RgbColor;

@RunWith(RobolectricTestRunner.class)
public class NanoConnectionAndCalibrationActivityTest {

    @After
    public void unplug() throws InterruptedException {
        // JUnit runs this after every test, failed ones included, so the next test starts with no
        // sensor attached.
        NanoUsb.unplug();
    }

    /** Waits for the connection screen's dialog of that type and returns its message. */
    static String dialogText(NanoConnectionAndCalibrationActivity screen, int type) {
        // The condition is polled with 30000 as the limit; the type is checked as well as the
        // dialog, since the same dialog can show another notification.
        NanoUsb.waitFor(() -> NanoUsb.dialog(screen) != null && screen.notificationDialog.notificationType == type, 30000);
        return ((TextView) NanoUsb.dialog(screen).findViewById(R.id.tvNotificationMessage1)).getText().toString();
    }

    static void calibrate(NanoConnectionAndCalibrationActivity screen) {
        dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED);
        // The caller then lets the sensor answer with NanoUsb.passRequest, or waits for a failure
        // dialog.
        NanoUsb.dialog(screen).findViewById(R.id.tvCalibrateButton).performClick();
    }

    @Test
    public void attachingTheSensorConnectsItAndDetachingReleasesIt() {
        ColorcatchActivity main = AppRun.mainScreen();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // With the device plugged in but no permission granted yet, no handler exists.
        NanoUsb.plug(false);
        assertNull(app.usbDeviceHandler);
        NanoUsb.grant();
        // Granting starts the connection screen; the sensor's plugIn then lets it reach the
        // calibration request.
        NanoConnectionAndCalibrationActivity screen = AppRun.follow(AppRun.nextStarted(main, 5000));
        NanoUsb.sensor.plugIn();
        assertEquals(screen.getString(R.string.nano_nano_must_be_calibrate),
                dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED));
        CalibrationConfig config = app.usbDeviceHandler.deviceState;
        assertEquals(NanoUsb.SERIAL, config.getSerial());
        // The three version buffers hold what the simulated sensor reports: bufferTwo 3.0.1,
        // bufferOne 1.4.2 and bufferThree 0.9.5, which the info dialog later shows as hardware,
        // firmware and CPLD.
        assertArrayEquals(new byte[] {3, 0, 1}, config.bufferTwo);
        assertArrayEquals(new byte[] {1, 4, 2}, config.bufferOne);
        assertArrayEquals(new byte[] {0, 9, 5}, config.bufferThree);
        assertEquals(80, config.batteryLevel);

        // The thread is kept before detaching because detach clears the handler field, and the
        // thread must still end within the 5000 given.
        Thread transfer = app.usbDeviceHandler.transferThread;
        NanoUsb.detach();
        assertFalse(app.usbConnected);
        assertNull(app.usbDeviceHandler);
        assertTrue(screen.isFinishing());
        NanoUsb.waitFor(() -> !transfer.isAlive(), 5000);
    }

    /** A second attach of the open sensor stops the first handler; a detach keeps one receiver registered. */
    @Test
    public void aSecondAttachStopsTheFirstHandlerAndADetachKeepsOneReceiver() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        NanoUsb.attach(AppRun.mainScreen(), NanoUsb.WHITE);
        NanoDevice first = app.usbDeviceHandler;
        // A second attach broadcast for the same device, limited to the app's own package.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, NanoUsb.device).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, app.usbDeviceHandler);
        // The first handler's transfer thread is asked to stop rather than left running beside the
        // new one.
        assertTrue(first.transferThread.stopRequested);
        NanoUsb.detach();
        // Exactly one registration of the app's usbReceiver remains, so attaching twice and
        // detaching do not stack receivers.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getBroadcastReceiver() == app.usbReceiver).count());
    }

    /** The lines of the Nano's information dialog on show in the activity. */
    static String[] infoLines(androidx.fragment.app.FragmentActivity activity) {
        // Idling first lets the fragment transaction from show commit before the fragment list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View info = ((NanoInfoDialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NanoInfoDialogFragment).findFirst().get()).requireView();
        // The lines are read in order: serial, hardware, firmware, CPLD.
        int[] ids = {R.id.nanoSerialInfo, R.id.nanoHWInfo, R.id.nanoFWInfo, R.id.nanoCPLDInfo};
        String[] lines = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            lines[i] = ((TextView) info.findViewById(ids[i])).getText().toString();
        }
        return lines;
    }

    /** A tap on the Nano's image shows its serial and versions; with no Nano each line reads N/C. */
    @Test
    public void aTapOnTheNanoShowsItsSerialAndVersions() {
        ColorcatchActivity main = AppRun.mainScreen();
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(main, NanoUsb.WHITE);
        dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED);
        // Tapping the dialog's image opens the info dialog.
        NanoUsb.dialog(screen).findViewById(R.id.imgViewNotificationImage).performClick();
        assertArrayEquals(new String[] {"Serial number: " + NanoUsb.SERIAL, "Hardware: 3.0.1", "Firmware: 1.4.2", "CPLD: 0.9.5"},
                infoLines(screen));

        NanoUsb.detach();
        // After detach a fresh info dialog on the main screen has no device to read.
        new NanoInfoDialogFragment().show(main.getSupportFragmentManager(), null);
        assertArrayEquals(new String[] {"N/C", "N/C", "N/C", "N/C"}, infoLines(main));
    }

    @Test
    public void lowBatteryShowsItsWarningAndStopsTheConnection() {
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), NanoUsb.WHITE);
        // A battery reading of 3, against the 80 read at attach, raises the low-battery dialog,
        // and the hardware buffer stays unread.
        NanoUsb.sensor.battery = 3;
        assertEquals(screen.getString(R.string.nano_battery_low),
                dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.BATTERY_TO_LOW));
        assertNull(ColorcatchApplication.getInstance().usbDeviceHandler.deviceState.bufferTwo);
    }

    @Test
    public void whiteTargetCalibratesTheSensorAndStoresItsGains() {
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), NanoUsb.WHITE);
        dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED);
        // never calibrated: the calibration can't be skipped
        assertEquals(View.GONE, NanoUsb.dialog(screen).findViewById(R.id.tvCancelButton).getVisibility());
        calibrate(screen);
        // passRequest lets the sensor answer the screen's pending request so the calibration can
        // finish.
        NanoUsb.passRequest(screen);

        CalibrationConfig config = ColorcatchApplication.getInstance().usbDeviceHandler.deviceState;
        // the gains bring each channel of the white to 1.07 x 255
        RgbColor white = ColorExtractor.channelMeans(config, new Point(92, 92), new Point(132, 132));
        // With a tolerance of 2, a red mean of 240 for example needs a gain near 272.85 / 240,
        // about 1.137.
        assertEquals(1.07 * 255, white.red * config.redGain, 2);
        assertEquals(1.07 * 255, white.green * config.greenGain, 2);
        assertEquals(1.07 * 255, white.blue * config.blueGain, 2);
        // A new CalibrationConfig for the serial reads the stored values, so equal gains and time
        // show that they were saved.
        CalibrationConfig stored = new CalibrationConfig(NanoUsb.SERIAL);
        assertEquals(config.redGain, stored.redGain, 1e-9);
        assertEquals(config.greenGain, stored.greenGain, 1e-9);
        assertEquals(config.blueGain, stored.blueGain, 1e-9);
        assertEquals(config.lastCalibrationTime, stored.lastCalibrationTime);
        assertNotEquals(0, stored.lastCalibrationTime);
    }

    @Test
    public void greyTargetFailsTheWhiteCheck() {
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), NanoUsb.GREY);
        calibrate(screen);
        assertEquals(screen.getString(R.string.nano_calibration_failed),
                dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.CALIBRATION_FAILED));
        // A zero lastCalibrationTime in storage shows that the failed run saved nothing.
        assertEquals(0, new CalibrationConfig(NanoUsb.SERIAL).lastCalibrationTime);
    }

    @Test
    public void olderHardwareAcceptsAWhiteWithLessRed() {
        // red reads 0.92 x 210 = 193: under the 220 of newer sensors, above the 160 of older ones
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), 0xD2FFFF);
        // Setting the hardware version to 2.6.3 before calibrating is what makes the lower red
        // threshold apply.
        NanoUsb.sensor.hardware = new byte[] {2, 6, 3};
        calibrate(screen);
        NanoUsb.passRequest(screen);
        // The calibration passes, and its time is stored with the serial.
        assertEquals(2, ColorcatchApplication.getInstance().usbState);
        assertNotEquals(0, new CalibrationConfig(NanoUsb.SERIAL).lastCalibrationTime);
    }

    @Test
    public void saturatedWhiteRunsTheExposureSearch() {
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), NanoUsb.WHITE);
        // A light level of 1.06 saturates the white, so the screen has to search for a lower
        // exposure.
        NanoUsb.sensor.light = 1.06;
        calibrate(screen);
        NanoUsb.passRequest(screen);
        CalibrationConfig config = ColorcatchApplication.getInstance().usbDeviceHandler.deviceState;
        // the exposure ends between 250 and 251 in green, below saturation
        RgbColor white = ColorExtractor.channelMeans(config, new Point(92, 92), new Point(132, 132));
        assertEquals(250.5, white.green, 1);
        // The chosen register 0x3014 value lies below 327, is written to the sensor and is stored
        // with the serial.
        assertTrue(config.register3014 < 327);
        assertEquals(config.register3014, NanoUsb.sensor.getRegister(0x3014));
        assertEquals(config.register3014, new CalibrationConfig(NanoUsb.SERIAL).register3014);
    }

    @Test
    public void calibrationIsAskedAgainAfter20Minutes() {
        ColorcatchActivity main = AppRun.mainScreen();
        CalibrationConfig earlier = new CalibrationConfig(NanoUsb.SERIAL);
        // A calibration 21 minutes back, 1,260,000 ms, is past the 20-minute limit, so attaching
        // asks for calibration again.
        earlier.lastCalibrationTime = System.currentTimeMillis() - 21 * 60000;
        earlier.saveCalibrationDate();
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(main, NanoUsb.WHITE);
        dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED);
        // calibrated once: it may be skipped
        assertEquals(View.VISIBLE, NanoUsb.dialog(screen).findViewById(R.id.tvCancelButton).getVisibility());
    }

    @Test
    public void calibrationGivesUpAfter30Seconds() {
        NanoConnectionAndCalibrationActivity screen = NanoUsb.attach(AppRun.mainScreen(), NanoUsb.WHITE);
        dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.DEVICE_MUST_BE_CALIBRATED);
        // A stalled sensor never answers, so only the timeout can end the calibration.
        NanoUsb.sensor.stalled = true;
        NanoUsb.dialog(screen).findViewById(R.id.tvCalibrateButton).performClick();
        // At 29 seconds no dialog is shown; one more second reaches 30 and the too-long failure
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(NanoUsb.dialog(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(R.string.nano_calibration_failed),
                dialogText(screen, NanoConnectionAndCalibrationActivity.CalibrationNotificationDialog.CALIBRATION_FAILED_TOO_LONG));
    }
}
