package nano;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for the Nano colour sensor (USB 2b6b:0400), a device these machines lack. It speaks the
 * app's framed protocol on its two bulk endpoints: the host's frames come in through fromHost(),
 * its own frames go out as IN packets of PACKET_SIZE bytes through nextPacket().
 * <p>
 * A frame is {@code 55 len 00 cmd seqHi seqLo 00 01 payload chk}, len = size - 3, chk making the
 * bytes after 55 add up to 0 (mod 256); a frame with a wrong checksum is refused. On plugIn() it
 * opens its session (0x38, 0x11) and confirms the host's 0x3F with 0x41. Host data commands
 * (frame 0x43) are answered with a 0x42 frame: B0 button state (0x30), 80 device info (0x00:
 * hardware, software and build versions, model), F0 battery level (0x70), A1 c / A2 LEDs on / off
 * (0x21 c / 0x22), 91 / 92 / 90 register writes (0x11 / 0x12 / 0x10), 83 an image: a long frame
 * announcing 224 x 224 bytes, the bytes in full packets, then a trailer {00, low byte of the
 * CRC-32 of the header packet from its byte 1 and of the data packets}.
 * <p>
 * The image is the target (one colour, or two side by side) seen in one-byte Bayer pixels (GRBG:
 * G R on even rows, B G on odd rows) through the channel sensitivities of the camera under its
 * LEDs, scaled by the exposure registers (0x3012 x 0x300C + 0x3014, against the power-on 2 x 434 +
 * 327), with +-8 of noise; with the LEDs off it sees almost nothing.
 */
public class NanoSensorStandIn {
    public static final int PACKET_SIZE = 64;
    public static final int IMAGE_SIDE = 224;
    private static final double[] SENSITIVITY = {0.92, 0.97, 0.80};
    private static final double DEFAULT_EXPOSURE = 2 * 434 + 327;

    private final String serial;
    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private final Map<Integer, Integer> registers = new HashMap<>();
    private final Random noise = new Random(7);
    private int sequence;
    private boolean ledsOn;
    private boolean buttonHeld;
    private int left = 0xFFFFFF;
    private int right = 0xFFFFFF;

    public volatile byte[] hardware = {3, 0, 1};
    public volatile byte[] software = {1, 4, 2};
    public volatile byte[] build = {0, 9, 5};
    public volatile String model = "NANO2";
    public volatile int battery = 80;
    /** Light reflected by the target against a matt white sheet; a little more saturates the camera. */
    public volatile double light = 1.0;
    /** A stalled sensor: it no longer answers the host. */
    public volatile boolean stalled;
    public volatile boolean unplugged;
    /** A transmission error: the next image comes with a wrong checksum. */
    public volatile boolean badChecksum;
    /** The pixels of the last image sent. */
    public volatile byte[] lastImage;

    public NanoSensorStandIn(String serial) {
        this.serial = serial;
        registers.put(0x300C, 434);
        registers.put(0x3012, 2);
        registers.put(0x3014, 327);
    }

    public String getSerial() {
        return serial;
    }

    /** The colour (0xRRGGBB) in front of the sensor. */
    public synchronized void setTarget(int rgb) {
        setTargets(rgb, rgb);
    }

    /** Two colours side by side: the left half of the image and the right half. */
    public synchronized void setTargets(int leftRgb, int rightRgb) {
        left = leftRgb;
        right = rightRgb;
    }

    public synchronized int getRegister(int address) {
        return registers.get(address);
    }

    /** The sensor opens its session once plugged in. */
    public synchronized void plugIn() {
        send(0x38, new byte[] {0x00});
        send(0x11, new byte[] {0x00});
    }

    /** The sensor's button pressed and released. */
    public void pressButton() {
        setButton(true);
        setButton(false);
    }

    public synchronized void setButton(boolean held) {
        buttonHeld = held;
        send(0x42, new byte[] {0x30, (byte) (held ? 1 : 0)});
    }

    /** Next IN packet for the host, null after the timeout or once unplugged. */
    public byte[] nextPacket(long timeoutMs) throws InterruptedException {
        return unplugged ? null : toHost.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** A bulk OUT transfer from the host. */
    public synchronized void fromHost(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length; i++) {
            sum += frame[i] & 0xFF;
        }
        if (stalled || frame.length < 5 || frame[0] != 0x55 || (sum & 0xFF) != 0) {
            return;
        }
        int start = frame[1] == 0 ? 10 : 8;
        int command = frame[start - 5] & 0xFF;
        if (command == 0x3F || command == 0x40) {
            send(0x41, new byte[] {0x00, (byte) command});
        } else if (command == 0x43 && frame.length > start) {
            onCommand(frame, start);
        }
    }

    private void onCommand(byte[] frame, int at) {
        switch (frame[at] & 0xFF) {
            case 0xB0:
                send(0x42, new byte[] {0x30, (byte) (buttonHeld ? 1 : 0)});
                break;
            case 0x80:
                byte[] name = model.getBytes();
                byte[] info = new byte[10 + name.length];
                System.arraycopy(hardware, 0, info, 1, 3);
                System.arraycopy(software, 0, info, 4, 3);
                System.arraycopy(build, 0, info, 7, 3);
                System.arraycopy(name, 0, info, 10, name.length);
                send(0x42, info);
                break;
            case 0xF0:
                send(0x42, new byte[] {0x70, (byte) battery});
                break;
            case 0xA1:
                ledsOn = true;
                send(0x42, new byte[] {0x21, frame[at + 1]});
                break;
            case 0xA2:
                ledsOn = false;
                send(0x42, new byte[] {0x22});
                break;
            case 0x91:
                registers.put(word(frame, at + 1), word(frame, at + 3));
                send(0x42, new byte[] {0x11});
                break;
            case 0x92:
                registers.put(word(frame, at + 1), frame[at + 3] & 0xFF);
                send(0x42, new byte[] {0x12});
                break;
            case 0x90:
                send(0x42, new byte[] {0x10});
                break;
            case 0x83:
                sendImage();
                break;
            default:
                break;
        }
    }

    // low byte first
    private static int word(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private void send(int command, byte[] payload) {
        byte[] packet = new byte[PACKET_SIZE];
        packet[0] = 0x55;
        packet[1] = (byte) (payload.length + 6);
        packet[3] = (byte) command;
        packet[4] = (byte) (sequence >> 8);
        packet[5] = (byte) sequence++;
        packet[7] = 0x01;
        System.arraycopy(payload, 0, packet, 8, payload.length);
        int sum = 0;
        for (int i = 1; i < payload.length + 8; i++) {
            sum += packet[i] & 0xFF;
        }
        packet[payload.length + 8] = (byte) -sum;
        toHost.add(packet);
    }

    private void sendImage() {
        int size = IMAGE_SIDE * IMAGE_SIDE;
        byte[] header = new byte[PACKET_SIZE];
        header[0] = 0x55;
        // long frame: 16-bit length, the reader counts 7 bytes of it before the image
        header[2] = (byte) ((size + 7) >> 8);
        header[3] = (byte) (size + 7);
        header[5] = 0x42;
        header[6] = (byte) (sequence >> 8);
        header[7] = (byte) sequence++;
        header[9] = 0x01;
        header[10] = (byte) 0x83;
        CRC32 crc = new CRC32();
        crc.update(header, 1, PACKET_SIZE - 1);
        toHost.add(header);
        byte[] image = image();
        lastImage = image;
        for (int i = 0; i < size; i += PACKET_SIZE) {
            byte[] packet = new byte[PACKET_SIZE];
            System.arraycopy(image, i, packet, 0, PACKET_SIZE);
            crc.update(packet);
            toHost.add(packet);
        }
        byte[] trailer = new byte[PACKET_SIZE];
        trailer[1] = (byte) (crc.getValue() ^ (badChecksum ? 0xFF : 0));
        badChecksum = false;
        toHost.add(trailer);
    }

    private byte[] image() {
        double exposure = (registers.get(0x3012) * registers.get(0x300C) + registers.get(0x3014)) / DEFAULT_EXPOSURE;
        double scale = light * exposure * (ledsOn ? 1 : 0.05);
        byte[] pixels = new byte[IMAGE_SIDE * IMAGE_SIDE];
        for (int y = 0; y < IMAGE_SIDE; y++) {
            for (int x = 0; x < IMAGE_SIDE; x++) {
                // channel 0 red, 1 green, 2 blue
                int channel = y % 2 == 0 ? (x % 2 == 1 ? 0 : 1) : (x % 2 == 1 ? 1 : 2);
                int rgb = x < IMAGE_SIDE / 2 ? left : right;
                int target = rgb >> (16 - 8 * channel) & 0xFF;
                long value = Math.round(target * SENSITIVITY[channel] * scale + noise.nextInt(17) - 8);
                pixels[x + y * IMAGE_SIDE] = (byte) Math.max(0, Math.min(255, value));
            }
        }
        return pixels;
    }
}
