/*
 * Process-wide singleton that stores one connection state code and one listener. start and stop
 * only move the state to 1 and 0, and the listener interface lists the events a caller can react
 * to.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * The Bluetooth SPP service of the colour device (also called BluetoothManager and DeviceHandle
 * by its callers). States: 0 none, 1 listening, 2 connecting, 3 connected, 4 Bluetooth off.
 * The code holds no serial protocol for the Bluetooth device, so the service only keeps its
 * state and its listener.
 */
public class BluetoothSppService {
    private static BluetoothSppService instance;
    private int state;
    private Listener listener;

    /**
     * Reads the application's bluetoothAvailable flag and does not create the service.
     */
    public static boolean isAvailable() {
        return ColorcatchApplication.getInstance().bluetoothAvailable;
    }

    /**
     * Lets a caller check for an existing service without creating one, as getInstance would.
     */
    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized BluetoothSppService getInstance() {
        if (instance == null) {
            instance = new BluetoothSppService();
        }
        return instance;
    }

    /**
     * State reads and writes are synchronized on the instance, so a change made on one thread is
     * seen by the others.
     */
    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public void start() {
        setState(1);
    }

    public void stop() {
        setState(0);
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Keeps a single listener: setting another replaces it, and null clears it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDevicePaired(BluetoothSppService service);

        void onDeviceConnected(BluetoothSppService service);

        void onDeviceDisconnected(BluetoothSppService service);

        void onDeviceColorMeasured(BluetoothSppService service, int[] colors);

        void onBluetoothOn(BluetoothSppService service);

        void onBluetoothOff(BluetoothSppService service);

        /**
         * The only default method, so implementers may leave scan-mode changes unhandled.
         */
        default void onScanModeChanged(BluetoothSppService service) {
        }
    }
}
