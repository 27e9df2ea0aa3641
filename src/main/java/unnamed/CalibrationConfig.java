/*
 * Per-device calibration record keyed by the device serial. The constructor loads registers, gains
 * and the calibration time from the preferences, falling back to the register defaults, gains of 1
 * and a time of 0. Callers change the public fields, then push the registers to the attached USB
 * device with sendRegisters and store them with saveGains and saveCalibrationDate. The class also
 * reads single bytes of the raw camera image in pixelData and compares device versions.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Arrays;

/**
 * Calibration state of one Nano device: the calibration step, the device versions, the battery,
 * the camera exposure registers (0x300C, 0x3012, 0x3014), the white gains and the last image.
 * Gains, registers and the calibration date are kept in the preferences under the device serial.
 */
public class CalibrationConfig {
    public static final int REG300C_DEFAULT = 434;
    public static final int REG3012_DEFAULT = 2;
    public static final int REG3014_DEFAULT = 327;

    // 1 button, 2 calibrate, 3 ready, 4 exposure, 5 gains
    public int deviceState = 1;
    public byte[] bufferOne, bufferTwo, bufferThree;
    public int batteryLevel;
    public boolean batteryWarningDismissed;
    public long lastCalibrationTime;
    public int register300C, register3012, register3014;
    public double redGain, greenGain, blueGain;
    public byte[] pixelData;

    private final String serial;

    public CalibrationConfig(String serial) {
        this.serial = serial;
        register300C = PrefsUtils.getInt(key("reg300C"), REG300C_DEFAULT);
        register3012 = PrefsUtils.getInt(key("reg3012"), REG3012_DEFAULT);
        register3014 = PrefsUtils.getInt(key("reg3014"), REG3014_DEFAULT);
        // Gains are stored as strings, so a stored value that is not a number makes
        // Double.parseDouble throw NumberFormatException and construction fails.
        redGain = Double.parseDouble(PrefsUtils.getString(key("redGain"), "1"));
        greenGain = Double.parseDouble(PrefsUtils.getString(key("greenGain"), "1"));
        blueGain = Double.parseDouble(PrefsUtils.getString(key("blueGain"), "1"));
        // Stored as the decimal string of a long, and 0 when it has never been saved.
        lastCalibrationTime = Long.parseLong(PrefsUtils.getString(key("calibrationDate"), "0"));
    }

    private String key(String name) {
        // For example, serial "A1" and name "redGain" give "nano_A1_redGain", so each device keeps
        // its own values.
        return "nano_" + serial + "_" + name;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Back to the original camera registers.
     */
    public void reset() {
        // Only the registers return to their defaults; the gains stay. Nothing reaches the
        // preferences or the device until saveGains or sendRegisters runs.
        register300C = REG300C_DEFAULT;
        register3012 = REG3012_DEFAULT;
        register3014 = REG3014_DEFAULT;
    }

    public void sendRegisters() {
        // Needs a device handler on the application. All three registers go in one list, each
        // built by NanoDevice.formatRegister from its address and value.
        ColorcatchApplication.getInstance().usbDeviceHandler.setRegisters16(Arrays.asList(
                NanoDevice.formatRegister(0x300C, register300C),
                NanoDevice.formatRegister(0x3012, register3012),
                NanoDevice.formatRegister(0x3014, register3014)));
    }

    public boolean saveGains() {
        // The && chain stops at the first write that returns false, so a false result can leave
        // later keys unwritten while earlier ones are already stored.
        return PrefsUtils.putString(key("redGain"), String.valueOf(redGain))
                && PrefsUtils.putString(key("greenGain"), String.valueOf(greenGain))
                && PrefsUtils.putString(key("blueGain"), String.valueOf(blueGain))
                && PrefsUtils.putInt(key("reg300C"), register300C)
                && PrefsUtils.putInt(key("reg3012"), register3012)
                && PrefsUtils.putInt(key("reg3014"), register3014);
    }

    public boolean saveCalibrationDate() {
        return PrefsUtils.putString(key("calibrationDate"), String.valueOf(lastCalibrationTime));
    }

    public String getStateDescription() {
        // Readable label for logs; unknown codes still show their number.
        switch (deviceState) {
            case 1: return "state 1 (button)";
            case 2: return "state 2 (calibration)";
            case 3: return "state 3 (ready)";
            case 4: return "state 4 (exposure)";
            case 5: return "state 5 (gains)";
            default: return "state " + deviceState;
        }
    }

    // One byte per pixel of the 224 x 224 Bayer image
    public int getPixelAt(int x, int y) {
        // Row-major index; for example, (3, 1) gives 3 + 224 = 227. x must be below 224 for the
        // row to be right.
        return getPixelValue(x + y * 224);
    }

    public int getPixelValue(int index) {
        // The mask reads the byte as unsigned, so 0xFF gives 255 rather than -1.
        return pixelData[index] & 0xFF;
    }

    // Versions are compared byte by byte, most significant first
    public static boolean isNewerVersion(byte[] version, byte[] reference) {
        // Bytes compare unsigned, so 0x80 (128) beats 0x7F, and the first differing byte decides;
        // for example, {1, 2} against {1, 3} is not newer.
        for (int i = 0; i < Math.min(version.length, reference.length); i++) {
            if ((version[i] & 0xFF) != (reference[i] & 0xFF)) {
                return (version[i] & 0xFF) > (reference[i] & 0xFF);
            }
        }
        // When the shared prefix is equal, the longer array counts as newer, so {1, 2, 0} beats
        // {1, 2}, while equal arrays give false.
        return version.length > reference.length;
    }

    public static boolean isSameVersion(byte[] version, byte[] reference) {
        // Requires the same length and the same bytes, so {1, 2} and {1, 2, 0} differ.
        return Arrays.equals(version, reference);
    }
}
