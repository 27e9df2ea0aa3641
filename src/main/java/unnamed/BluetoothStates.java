/*
 * Turns Bluetooth adapter states and scan modes into readable text, and holds byte tables plus a
 * shared state value split into bytes.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

public class BluetoothStates {

    public static final byte[] headerBytes = {2, 6, 3};
    public static final byte[] trailerBytes = {4, 5, 3};

    /**
     * Mutable and shared by every caller; the two byte getters read it.
     */
    public static int state = 0;

    /**
     * Takes bits 8–15 of state; for state 0x1234 this gives 0x12.
     */
    public static byte getHighByte() {
        return (byte) (state >> 8);
    }

    /**
     * The cast keeps bits 0–7, so state 0x1234 gives 0x34.
     */
    public static byte getLowByte() {
        return (byte) (state);
    }

    /**
     * The parameter hides the static state field, so only the argument is described.
     */
    public static String describeAdapterState(int state) {
        String result;
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                result = "Adapter off";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                result = "Adapter turning on";
                break;
            case BluetoothAdapter.STATE_ON:
                result = "Adapter on";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                result = "Adapter turning off";
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                result = "Adapter connecting";
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                result = "Adapter connected";
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                result = "Adapter disconnecting";
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                result = "Adapter disconnected";
                break;
            default:
                // An unmatched value is appended with no space, so 99 yields "unknown99".
                result = "unknown" + state;
        }
        return result;
    }

    public static String describeScanMode(int scanMode) {
        String result;
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                result = "Scan mode connectable and discoverable";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                result = "Scan mode connectable";
                break;
            case BluetoothAdapter.SCAN_MODE_NONE:
                result = "Scan mode none";
                break;
            default:
                // Same fallback as for adapter states: "unknown" followed directly by the number.
                result = "unknown" + scanMode;
        }
        return result;
    }

}
