/*
 * Connects a test Nano sensor to the app over USB and drives the app's sensor screens. plug builds
 * a NanoSensorStandIn and a matching UsbDevice, registers them with ShadowUsbManager and
 * broadcasts the attach; attach, connect and run then follow the app to its connection screen,
 * calibrate and optionally measure. waitFor pumps the main looper in real time while the app's
 * transfer thread exchanges packets through ConnectionShadow and RequestShadow. The static sensor
 * and device fields are the state shared by all of these, so plug must run before grant, attach,
 * detach or before the app opens a connection, and unplug ends a test.
 */
package com.renrito.colorcatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import nano.NanoSensorStandIn;
import unnamed.CalibrationConfig;
import unnamed.StringChecks;

/**
 * Plugs the Nano sensor stand-in (stubs/nano) into the app as a USB device 2b6b:0400 (interface 0,
 * a bulk OUT and a bulk IN endpoint of 64 bytes): ShadowUsbManager lists and opens it, and the
 * attach, permission and detach broadcasts reach the app's USB receiver.
 * <p>
 * The bulk data goes through the two shadows below (robolectric.properties), because
 * Robolectric's own cannot carry this protocol: its UsbRequest has no endpoint (getEndpoint() is
 * null, so NanoDevice ignores every packet) and writes each packet at the buffer's position (the
 * second packet into the same buffer overflows; Android fills it from index 0); its pipes are not
 * flushed, so each packet waits up to a second; requestWait never reports a closed connection;
 * and getSerial() is null.
 */
public final class NanoUsb {
    public static final String SERIAL = "CC100001";
    /**
     * Target colours packed as 0xRRGGBB with no alpha; RED, for example, is red 0xC8 (200), green
     * 0x28 (40), blue 0x1E (30).
     */
    public static final int WHITE = 0xFFFFFF, GREY = 0x808080, RED = 0xC8281E, BLUE = 0x1E3CB4;

    /**
     * Replaced by every plug; tests use it to set the target and press the button, and each
     * ConnectionShadow keeps the one current when it was built.
     */
    public static NanoSensorStandIn sensor;
    public static UsbDevice device;

    private NanoUsb() {}

    /** A target colour by name: white, grey, red or blue. */
    public static int colour(String name) {
        switch (name) {
            case "grey": return GREY;
            case "red": return RED;
            case "blue": return BLUE;
            // Any other name, including "white" and misspellings, gives WHITE.
            default: return WHITE;
        }
    }

    /** Plugs a new sensor in; with permission the app opens it, otherwise it asks for it. */
    public static NanoSensorStandIn plug(boolean permission) {
        // The previous sensor is marked unplugged so a connection still bound to it fails its
        // transfers and stops waiting, rather than talking to a sensor no longer in the manager.
        if (sensor != null) {
            sensor.unplugged = true;
        }
        sensor = new NanoSensorStandIn(SERIAL);
        // USB endpoint numbering: 0x01 is OUT endpoint 1 and 0x81, with the direction bit set, is
        // IN endpoint 1; both are bulk with 64-byte packets.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "Nano", 0xFF, 0, 0);
        intf.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration config = new UsbConfiguration(1, "Nano", 0x80, 250);
        config.setInterfaces(new Parcelable[] {intf});
        // The serial reader returns SERIAL whatever package asks, so the device's serial matches
        // the one the sensor itself reports.
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2b6b, 0x0400, 0xFF, 0, 0, "Renrito", "Nano",
                "1.0", new UsbConfiguration[] {config}, SERIAL, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        // With permission false the device is listed but not yet usable, so the app takes its
        // permission-request path until grant is called.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permission);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        return sensor;
    }

    /** The user grants the permission the app asked for. */
    public static void grant() {
        // The manager is updated before the broadcast, so when the receiver runs the device
        // already reports permission.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        broadcast(new Intent("com.example.colorreader.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    /**
     * Plugs the sensor in while the screen shows, follows the app to its connection screen and
     * lets the sensor open its session there.
     */
    public static NanoConnectionAndCalibrationActivity attach(Activity screen, int target) {
        // The target is set before the app reaches the sensor; the connection screen is followed
        // from the next activity started within 5 s, and only then is plugIn called, so the
        // session opens once that screen exists.
        plug(true).setTarget(target);
        NanoConnectionAndCalibrationActivity connection = AppRun.follow(AppRun.nextStarted(screen, 5000));
        sensor.plugIn();
        return connection;
    }

    /**
     * From the screen on show: attaches the sensor (showing white), calibrates it when the app asks
     * and leaves the serial request that follows (cancelled); the app is then back on the screen
     * with the sensor ready.
     */
    public static NanoConnectionAndCalibrationActivity connect(Activity screen) {
        NanoConnectionAndCalibrationActivity connection = attach(screen, WHITE);
        // Up to 20 s for the calibration dialog; after the click, passRequest blocks until the
        // pass request starts, and cancelling it returns the app to the connection screen.
        waitFor(() -> dialog(connection) != null, 20000);
        dialog(connection).findViewById(R.id.tvCalibrateButton).performClick();
        shadowOf(connection).receiveResult(passRequest(connection), Activity.RESULT_CANCELED, null);
        return connection;
    }

    /** Waits until the connection screen, the sensor ready, asks for its serial and password; that intent. */
    public static Intent passRequest(NanoConnectionAndCalibrationActivity connection) {
        // A one-element array lets the lambda keep the intent it polled, since lambdas can capture
        // only effectively final locals.
        Intent[] request = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so activities started other than
        // ColorcatchPassRequestActivity are passed over and the loop keeps polling; a null intent
        // skips the class check.
        waitFor(() -> (request[0] = shadowOf(connection).getNextStartedActivity()) != null
                && request[0].getComponent().getClassName().equals(ColorcatchPassRequestActivity.class.getName()), 30000);
        return request[0];
    }

    /**
     * The start command's part (-Dnano=white|grey|red|blue), on the main screen: attaches the sensor
     * showing white (or grey), calibrates it when the app asks; with red or blue the calibrated
     * sensor then measures that colour on the colour screen. Prints what the app shows, then
     * detaches the sensor.
     */
    public static void run(ColorcatchActivity main, String target) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Only red and blue are measured; for them calibration runs against white, while white and
        // grey are themselves the calibration target.
        boolean measure = target.equals("red") || target.equals("blue");
        NanoConnectionAndCalibrationActivity connection = attach(main, measure ? WHITE : colour(target));
        waitFor(() -> dialog(connection) != null, 20000);
        // deviceState holds what the app read from the sensor on connecting, so it is read once
        // the dialog shows.
        CalibrationConfig config = app.usbDeviceHandler.deviceState;
        System.out.println("Nano " + config.getSerial() + " connected: hardware " + StringChecks.formatVersion(config.bufferTwo)
                + ", software " + StringChecks.formatVersion(config.bufferOne) + ", build " + StringChecks.formatVersion(config.bufferThree)
                + ", battery " + config.batteryLevel + "%");
        System.out.println("Shows: " + ((TextView) dialog(connection).findViewById(R.id.tvNotificationMessage1)).getText());
        dialog(connection).findViewById(R.id.tvCalibrateButton).performClick();
        Intent[] request = new Intent[1];
        // && binds tighter than ||: the wait ends either when the dialog shows with a nonzero
        // notificationType, which is printed as a calibration message, or when the pass request
        // starts, which is taken as calibration done.
        waitFor(() -> dialog(connection) != null && connection.notificationDialog.notificationType != 0
                || (request[0] = shadowOf(connection).getNextStartedActivity()) != null
                && request[0].getComponent().getClassName().equals(ColorcatchPassRequestActivity.class.getName()), 30000);
        // request[0] is null when the wait ended on the dialog without any started activity being
        // seen.
        if (request[0] == null) {
            System.out.println("Calibration: " + ((TextView) dialog(connection).findViewById(R.id.tvNotificationMessage1)).getText());
        } else {
            System.out.println("Calibration done, gains stored: red " + config.redGain + ", green " + config.greenGain + ", blue " + config.blueGain);
            System.out.println("Shows: " + ColorcatchPassRequestActivity.class.getSimpleName() + " (the serial " + config.getSerial() + " is new)");
            shadowOf(connection).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        }
        if (measure) {
            // Item 2 is the Nano item, which starts ColorSelectActivity; follow creates that
            // screen from the started intent.
            main.bottomNavigation.setSelectedItemId(2);
            ColorSelectActivity screen = AppRun.follow(AppRun.nextStarted(main, 5000));
            sensor.setTarget(colour(target));
            sensor.pressButton();
            // The measurement is done once the selected colour resolves to a swatch colour.
            waitFor(() -> screen.getSelectedColor().resolveSwatchColor() != null, 20000);
            SwatchColor measured = screen.getSelectedColor().resolveSwatchColor();
            System.out.println("Measured " + target + ": " + measured.getCode() + " " + measured.getName() + " (" + measured.getRgbRed()
                    + ", " + measured.getRgbGreen() + ", " + measured.getRgbBlue() + ") of " + measured.getPage().getSwatch().getName());
        }
        // Printing usbConnected after the detach broadcast shows whether the app took the device
        // as gone.
        detach();
        System.out.println("Nano detached: connected " + app.usbConnected);
    }

    /** The dialog the connection screen shows, null while it shows none. */
    public static Dialog dialog(NanoConnectionAndCalibrationActivity connection) {
        // Null both when the screen has no notificationDialog and when its dialog is not showing,
        // so callers wait instead of clicking a hidden dialog.
        Dialog dialog = connection.notificationDialog == null ? null : connection.notificationDialog.getDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper, its clock going on with the real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is on the wall clock, not the looper's, because the sensor and the app's
        // transfer thread run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            // Each round moves the looper's clock 20 ms and then sleeps 20 ms, so delayed posts
            // and the background thread advance together; a 20000 ms timeout allows at most about
            // 1000 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** After a test: the sensor is pulled out unseen and the app's transfer thread has ended. */
    public static void unplug() throws InterruptedException {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (sensor != null) {
            // Only the flag is set and nothing is broadcast, so the app is not told; the shadow's
            // loop sees the flag, requestWait returns null and the transfer thread can end.
            sensor.unplugged = true;
        }
        if (app != null && app.usbDeviceHandler != null) {
            // Waits at most 5 s and does not fail if the thread is still alive then.
            app.usbDeviceHandler.transferThread.join(5000);
        }
    }

    public static void detach() {
        // The flag goes first so the connection stops before the device leaves the manager and the
        // app's receiver gets the detach; sensor must have been set by plug.
        sensor.unplugged = true;
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void broadcast(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast within the app, and idling the main looper delivers it to
        // the receiver before this returns.
        app.sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The connection to the sensor: bulk OUT transfers go to it, requestWait takes its IN packets. */
    @Implements(UsbDeviceConnection.class)
    public static class ConnectionShadow extends ShadowUsbDeviceConnection {
        /**
         * Bound when the app opens the device, so a later plug does not redirect this connection
         * to the new sensor.
         */
        private final NanoSensorStandIn plugged = sensor;
        /**
         * volatile so the loop in requestWait, which blocks the thread calling it, sees a release
         * made from another thread.
         */
        private volatile boolean released;
        /**
         * Set by RequestShadow.queue and cleared by requestWait; it holds one request, so a second
         * queue before a packet replaces the first.
         */
        RequestShadow pending;

        @Implementation
        protected String getSerial() {
            return plugged.getSerial();
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // -1 is Android's failure result for bulkTransfer; nothing reaches a released or
            // unplugged sensor.
            if (released || plugged.unplugged) {
                return -1;
            }
            // Only the first length bytes are copied, so the sensor keeps its own array even if
            // the caller reuses buffer.
            plugged.fromHost(Arrays.copyOf(buffer, length));
            return length;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            released = true;
            // The flag is set before the real release so requestWait stops within one 100 ms poll.
            return super.releaseInterface(intf);
        }

        /** Waits for the sensor's next packet and fills the queued request from index 0. */
        @Implementation
        @Override
        protected UsbRequest requestWait() {
            try {
                // Polling in 100 ms slices lets a release or unplug end the wait within about 100
                // ms, returning null as for a closed connection.
                while (!released && !plugged.unplugged) {
                    byte[] packet = plugged.nextPacket(100);
                    RequestShadow request = pending;
                    // pending is cleared before returning, so each packet needs a fresh queue
                    // call.
                    if (packet != null && request != null) {
                        pending = null;
                        // At most the queued length is copied: a 10-byte packet into a 64-byte
                        // request fills bytes 0 to 9 and leaves position at 10, which tells the
                        // reader how many bytes arrived.
                        int length = Math.min(packet.length, request.length);
                        System.arraycopy(packet, 0, request.buffer.array(), 0, length);
                        request.buffer.position(length);
                        return request.real;
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and null returned, as for a closed connection.
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /** A request on the IN endpoint, completed by ConnectionShadow.requestWait. */
    @Implements(UsbRequest.class)
    public static class RequestShadow {
        /**
         * The real UsbRequest behind this shadow; requestWait returns it so the app matches the
         * completed request to the one it queued.
         */
        @RealObject UsbRequest real;
        ConnectionShadow connection;
        ByteBuffer buffer;
        int length;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            // The private mEndpoint field is set so the real request's getEndpoint reports the
            // endpoint it was initialized with.
            ReflectionHelpers.setField(real, "mEndpoint", endpoint);
            // The ConnectionShadow behind the connection is kept because queue parks requests
            // there; queue before initialize would find no connection.
            this.connection = Shadow.extract(connection);
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            this.buffer = buffer;
            this.length = length;
            connection.pending = this;
            return true;
        }

        /**
         * No resources are held, so closing does nothing.
         */
        @Implementation
        protected void close() {
        }
    }
}
