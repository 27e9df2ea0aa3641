/*
 * Tests NanoMessage frame building and NanoDevice's image transfer over the plugged-in sensor from
 * NanoUsb. The first test builds frames and reads their fields back. It also checks that every
 * frame's checksum brings the byte sum to zero. The second test connects a listener, requests an
 * image twice, and expects the second request to be refused once the sensor sends a bad checksum.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.NanoUsb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nano.NanoSensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class NanoDeviceTest {

    /**
     * The sensor is unplugged after each test, so no connection carries into the next one.
     */
    @After
    public void unplug() throws InterruptedException {
        NanoUsb.unplug();
    }

    /**
     * Adds every byte after the first as an unsigned value and keeps the low 8 bits. A well-formed
     * frame gives 0. For example, bytes summing to 0x1FF minus 0xFF leave 0x100, and the mask
     * turns that into 0.
     */
    static int sum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length; i++) {
            sum += frame[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    @Test
    public void framesAreBuiltAndParsedBack() {
        NanoMessage register = new NanoMessage(64);
        // The frame starts with 0x55, and the header id read back equals the first payload byte.
        register.buildPacket((byte) 0x43, new byte[] {(byte) 0x91, 0x0C, 0x30, (byte) 0xB2, 0x01});
        byte[] bytes = register.getBytes();
        assertEquals(0x55, bytes[0] & 0xFF);
        assertFalse(register.isLongFormat());
        assertEquals(bytes.length, register.getTotalLength());
        assertEquals(0x43, register.getCommandId());
        assertEquals(5, register.getPayloadSize());
        assertEquals((byte) 0x91, register.getHeaderId());
        assertEquals(0, sum(bytes));

        // a short frame's length byte reads unsigned up to 252
        NanoMessage info = new NanoMessage(64);
        info.buildPacket((byte) 0x43, new byte[150]);
        assertFalse(info.isLongFormat());
        assertEquals(info.getBytes().length, info.getTotalLength());
        assertEquals(150, info.getPayloadSize());

        NanoMessage firmware = new NanoMessage(64);
        // A 300-byte payload is too long for the short format, so the frame switches to the long
        // format. Its total length still equals the byte count.
        firmware.buildPacket((byte) 0x43, new byte[300]);
        assertTrue(firmware.isLongFormat());
        assertEquals(firmware.getBytes().length, firmware.getTotalLength());
        assertEquals(0x43, firmware.getCommandId());
        assertEquals(0, sum(firmware.getBytes()));

        NanoMessage ack = new NanoMessage(9);
        // buildCommand takes a command id, a message id, a message type and a payload, and each
        // reads back unchanged.
        ack.buildCommand((byte) 2, (byte) 0x12, (byte) 0x34, new byte[] {0x00, 0x42});
        assertEquals(2, ack.getCommandId());
        assertEquals(0x12, ack.getMessageId());
        assertEquals(0x34, ack.getMessageType());
        assertEquals(ack.getBytes().length, ack.getTotalLength());
        assertEquals(0, sum(ack.getBytes()));
    }

    @Test
    public void imageComesInALongTransferAndABadChecksumIsRefused() throws Exception {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.newUser();
        // AppRun.newUser runs first. plug(true) returns the sensor object, whose lastImage and
        // badChecksum the test uses later.
        NanoSensorStandIn sensor = NanoUsb.plug(true);
        NanoDevice device = app.usbDeviceHandler;
        LinkedBlockingQueue<Object> images = new LinkedBlockingQueue<>();
        // A one-element array lets the anonymous listener record the connection state for the wait
        // below.
        boolean[] connected = new boolean[1];
        device.setListener(app, new NanoDevice.NanoListener() {
            @Override public void onStateChanged() {}
            @Override public void onRegisterData(NanoMessage resp) {}
            @Override public void onButtonPressed(boolean active) {}
            @Override public void onRegistersDone() {}
            @Override public void onBatteryLevel(int batteryLevel) {}
            @Override public void onEepromData(ByteBuffer image) {
                // LinkedBlockingQueue rejects null, so a null image is queued as the marker
                // "refused".
                images.add(image == null ? "refused" : image);
            }
            @Override public void onConnectionChanged(boolean isConnected) {
                connected[0] = isConnected;
            }
        });
        sensor.plugIn();
        // Polls until the listener reports a connection, for up to 5000 ms.
        NanoUsb.waitFor(() -> connected[0], 5000);

        device.getImage();
        ByteBuffer image = (ByteBuffer) images.poll(10, TimeUnit.SECONDS);
        // The image arrives as a buffer of 224 × 224 bytes that matches the sensor's last image
        // exactly.
        assertEquals(224 * 224, image.capacity());
        assertArrayEquals(sensor.lastImage, image.array());

        // With a bad checksum, the device hands the listener null instead of an image.
        sensor.badChecksum = true;
        device.getImage();
        assertEquals("refused", images.poll(10, TimeUnit.SECONDS));
    }
}
