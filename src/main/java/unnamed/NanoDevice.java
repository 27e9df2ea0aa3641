/*
 * Drives a USB bulk link to a nano device: it picks the bulk endpoints, runs a reader thread and
 * turns device replies into listener callbacks. Outgoing commands go through
 * DataHandler.MSG_WRITE, which wraps them in a packet and writes them synchronously through
 * TransferThread.sendPacket. Incoming packets are read by TransferThread with queued UsbRequests
 * and are either routed to DataHandler.MSG_READ or, during a long transfer, gathered into a buffer
 * and checked against a trailer packet. DataHandler.receiving is the shared flag that gates both
 * directions: while it is set, sendData and postIncomingPacket drop their input. Register writes,
 * firmware upload and LED or image requests are multi-step exchanges in which each device
 * confirmation pops a queue or sends the next chunk, while BatteryCheckHandler and the Timer in
 * scheduleLedsOff add periodic work.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NanoDevice {
    public final UsbDeviceConnection connection;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;
    /**
     * Max packet size of the in endpoint; it sizes the reusable in NanoMessage and sets the
     * threshold at which TransferThread treats a packet as the trailer of a long transfer.
     */
    public final int inPacketSize;
    /**
     * Its handleMessage is called directly by sendData, postIncomingPacket and the transfer
     * thread, so its cases run on the caller's thread rather than through the handler's queue.
     */
    public final DataHandler dataHandler = new DataHandler(this);
    /**
     * Completed UsbRequests are returned here by the transfer thread and reused by obtainRequest,
     * so a new request is only created when the pool is empty.
     */
    public final LinkedList<UsbRequest> requestPool = new LinkedList<UsbRequest>();
    /**
     * Created with the device but only started by startTransfer; its monitor also guards
     * stopRequested and each outgoing bulk write.
     */
    public final TransferThread transferThread = new TransferThread();
    /**
     * Created in a field initializer, so, like any Handler built with the no-argument constructor,
     * it posts to the Looper of the thread that constructs the NanoDevice.
     */
    public final BatteryCheckHandler batteryHandler = new BatteryCheckHandler(this);
    /**
     * Built from the connection's serial; its deviceState field must equal 3 before battery
     * polling starts or queries, and scheduleLedsOff is what sets it to 3.
     */
    public CalibrationConfig deviceState;
    /**
     * Set to 0 when the device confirms LEDs off and to byte 9 of the LEDs-on confirmation;
     * requestImage only acts when it is 0 or 4.
     */
    public byte ledState;
    public NanoListener listener;
    public Context context;
    /**
     * Queue of "REG=0x.... ...." strings; the head entry is the one in flight and is only removed
     * when the device confirms it with data command 17.
     */
    public List<String> pendingRegs16;
    /**
     * Same layout as pendingRegs16 but each entry is sent with an 8-bit value; drained only after
     * pendingRegs16 is empty, and popped on data command 18.
     */
    public List<String> pendingRegs8;
    /**
     * Asset file name read from the "firmware/" folder when the device answers with data command
     * 64 to start a firmware upload.
     */
    public String firmwareName;
    // cleared once an ack packet has been sent
    public boolean ackPending;

    /**
     * Set by getImage and cleared on transfer completion, LEDs-off confirmation or a button status
     * with a listener present; while set, further getImage calls send nothing.
     */
    public boolean imageRequested;
    /**
     * Picks which queue DataHandler pops when data command 16 confirms a register: true for
     * onRegQueue, false for offRegQueue.
     */
    public boolean onRegMode;
    public List<String> offRegQueue;
    public List<String> onRegQueue;

    /**
     * Static, so it is shared by every instance, and each constructor call resets it to false.
     */
    public static boolean debug;

    public NanoDevice(UsbDeviceConnection connection, UsbInterface intf) {
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        this.connection = connection;
        this.deviceState = new CalibrationConfig(connection.getSerial());
        this.ledState = 0;

        // Only bulk endpoints are kept; if the interface has several of one direction, the last
        // one found wins.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = ep;
                } else {
                    in = ep;
                }
            }
        }
        // Both directions are required, because the transfer thread reads from inEndpoint and
        // every write goes to outEndpoint.
        if (out == null || in == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }

        this.outEndpoint = out;
        this.inEndpoint = in;
        this.inPacketSize = this.inEndpoint.getMaxPacketSize();
        debug = false;
    }

    /**
     * Concatenates the per-byte strings from StringChecks.toHexString with no separator; an empty
     * array yields an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(StringChecks.toHexString(b));
        }
        return sb.toString();
    }

    /**
     * Thread.start may only be called once, so a second call throws IllegalThreadStateException
     * rather than restarting the reader.
     */
    public void startTransfer() {
        transferThread.start();
    }

    /**
     * Writes directly through the transfer thread with packet type 64 and sub command 1, bypassing
     * sendData, so it is not blocked by the receiving flag.
     */
    public void sendPowerOn() {
        NanoMessage request = new NanoMessage(outEndpoint.getMaxPacketSize());
        request.buildPacket((byte) 64, new byte[] {
                (byte) 0x01 // sub command
        });
        transferThread.sendPacket(request);
    }

    /**
     * Dropped without logging while a long transfer is in progress; otherwise handled
     * synchronously on the calling thread, which is the transfer thread.
     */
    public final void postIncomingPacket(NanoMessage packet){
        if (!dataHandler.receiving) {
            Message newMessage = Message.obtain(dataHandler, DataHandler.MSG_READ);
            newMessage.obj = packet;
            dataHandler.handleMessage(newMessage);
        }
    }

    /**
     * Sends the first register of the "on" queue.
     * <p>
     * The register format is <em>REG=0xXXXX</em> or <em>REG=0xXX</em>.
     * </p>
     */
    public final void sendOnRegister() {
        // Only the head of the queue is sent; it stays queued until data command 16 confirms it,
        // and that handler then removes it and calls this again.
        if (onRegQueue != null && !onRegQueue.isEmpty()) {
            onRegMode = true;
            String reg = onRegQueue.get(0);
            // For "REG=0x1234" this strips the prefix and parses 0x1234, which splits into
            // address[0] = 0x34 and address[1] = 0x12 below.
            int val = Integer.parseInt(reg.replace("REG=", "").replace("0x", "").trim(), 16);

            byte[] address = new byte[2];
            address[0] = (byte) (val & 0xff);
            if (reg.length() < 3)
                address[1] = 0;
            else
                address[1] = (byte) ((val >> 8) & 0xff);

            // Goes through sendData, so the request is silently dropped while a long transfer is
            // receiving.
            sendData(new byte[]{(byte) -112, address[0], address[1], (byte) 16});
        }
    }

    /**
     * Mirror of sendOnRegister for offRegQueue, ending the frame with 8 instead of 16 and clearing
     * onRegMode so the confirmation pops this queue.
     */
    public final void sendOffRegister() {
        if (offRegQueue != null && !offRegQueue.isEmpty()) {
            onRegMode = false;
            String reg = offRegQueue.get(0);
            int val = Integer.parseInt(reg.replace("REG=", "").replace("0x", "").trim(), 16);

            byte[] address = new byte[2];
            address[0] = (byte) (val & 0xff);
            if (reg.length() < 3)
                address[1] = 0;
            else
                address[1] = (byte) ((val >> 8) & 0xff);

            sendData(new byte[]{(byte) -112, address[0], address[1], (byte) 8});

        }
    }

    /**
     * Builds a 9-byte command of type 2 whose payload is {status, commandId}, where the status
     * byte is 0x00 for ack and 0x0f for nack. It writes with a 200 ms timeout straight to the
     * connection, outside TransferThread's lock, and is called both from the transfer thread at
     * the end of a long transfer and from DataHandler for data command 66.
     */
    public final void sendAckPacket(byte commandId, byte msgId, byte msgType, boolean ack) {
        NanoMessage resp = new NanoMessage(9);
        byte[] ackReq = new byte[]{(byte) 0x00, commandId};
        if (!ack) {
            ackReq[0] = (byte) 0x0f;
        }
        resp.buildCommand((byte) 2, msgId, msgType, ackReq);

        Logger.log(debug, Log.DEBUG, "NanoDevice", "OUT : command acked - " + resp.toString());
        byte[] packet = resp.getBytes();

        connection.bulkTransfer(outEndpoint, packet, packet.length, 200);

        if (ackPending) {
            ackPending = false;
        }
    }

    /**
     * Blocks the calling thread; when it runs from DataHandler cases, that is the transfer thread,
     * so no packets are processed while it sleeps.
     */
    public final void sleepMs(long ms){
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            // An interrupt only cuts the pause short; the interrupted status is not restored.
            e.printStackTrace();
        }
    }

    /**
     * Called only when queueing the next in read; a fresh request is initialized on inEndpoint,
     * while a pooled one is reused as-is.
     */
    public final UsbRequest obtainRequest(){
        synchronized (requestPool) {
            if (requestPool.isEmpty()) {
                UsbRequest req = new UsbRequest();
                Logger.log(debug, Log.DEBUG, "NanoDevice", "Init in EndPoint");
                req.initialize(connection, inEndpoint);
                return req;
            } else {
                return requestPool.removeFirst();
            }
        }
    }

    /**
     * Writes packet type 63 with side command 1 directly through the transfer thread; it is sent
     * after the device's command 17 is answered.
     */
    public final void sendCloseSession() {
        NanoMessage request = new NanoMessage(outEndpoint.getMaxPacketSize());
        request.buildPacket((byte) 63, new byte[] {
                (byte) 0x01 // side command
        });
        transferThread.sendPacket(request);
    }

    /**
     * The byte is sign-extended before shifting, so positions 0 to 7 still read the right bit: for
     * 0x80 (-128), shifting by 7 gives -1 and masking leaves 1.
     */
    public static int getBit(byte byt, int position)
    {
        return (byt >> position) & 1;
    }

    /**
     * Produces the "REG=0x.... ...." layout that setRegisters16 and sendRegisters16 parse, for
     * example address 0x12 and value 0xFF give "REG=0x0012 00FF".
     */
    public static String formatRegister(int address, int value) {
        return String.format(Locale.US, "REG=0x%04x %04X", Integer.valueOf(address), Integer.valueOf(value));
    }

    /**
     * Entry point for all single-command writes; while DataHandler.receiving is set, the bytes are
     * discarded with only a warning, so callers get no retry.
     */
    public void sendData(byte[] datas) {
        if (!dataHandler.receiving) {
            Logger.log(debug, Log.DEBUG, "NanoDevice", "We can send datas to nano -- it is not receiving datas");
            Message newMessage = Message.obtain(dataHandler, DataHandler.MSG_WRITE);
            newMessage.obj = datas;
            dataHandler.handleMessage(newMessage);
        } else {
            Logger.log(debug, Log.WARN, "NanoDevice", "Can't send datas to nano, it is receiving datas");
        }

    }

    /**
     * The device's answer comes back as data command 112 and reaches the listener through
     * onBatteryLevel.
     */
    public void checkBattery() {
        Logger.log(debug, Log.VERBOSE, "NanoDevice", "We check Battery level");
        sendData(new byte[]{(byte) -16});
    }

    /**
     * Requests the image once; ignored while a request is pending.
     */
    public void getImage() {
        // The flag is set before sending, so if sendData drops the command during a transfer, the
        // flag stays set and later calls send nothing until one of the clearing replies arrives.
        if (!imageRequested) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice", "Trying to get Image");
            imageRequested = true;
            sendData(new byte[]{(byte) -125});
        }
    }

    /**
     * Any queued 16-bit writes are discarded first, so this one register replaces whatever was
     * pending.
     */
    public void setRegister16(int address, int value) {
        if (pendingRegs16 == null) {
            pendingRegs16 = new ArrayList<>();
        } else {
            pendingRegs16.clear();
        }
        pendingRegs16.add(String.format(Locale.US, "REG=0x%04X %04X", Integer.valueOf(address), Integer.valueOf(value)));
        sendRegisters16();
    }

    /**
     * Replaces the pending queue with a copy of regs and starts sending its head; an empty list
     * leaves nothing to send and no completion callback.
     */
    public void setRegisters16(List<String> regs) {
        if (pendingRegs16 == null) {
            pendingRegs16 = new ArrayList<>();
        } else {
            pendingRegs16.clear();
        }
        pendingRegs16.addAll(regs);
        sendRegisters16();
    }

    public final void sendRegisters16(){
        // Sends only the head entry; the rest are chained one by one by DataHandler after each
        // data command 17 confirmation.
        if (pendingRegs16 != null && pendingRegs16.size() > 0) {
            // Entries must hold an address and a value separated by one space, otherwise
            // register[1] is out of range.
            String[] register = pendingRegs16.get(0).split(" ");
            Logger.log(false, Log.VERBOSE, "NanoDevice",
                    String.format("Register 16 bits %s to set to %s", register[0], register[1]));
            byte[] address = new byte[2];
            byte[] value = new byte[2];
            int iAddress = Integer.parseInt(register[0].replace("REG=", "").replace("0x", "").trim(), 16);
            int iValue = Integer.parseInt(register[1], 16);

            address[0] = (byte) (iAddress & 0xff);
            if (register[0].length() < 3) {
                address[1] = 0;
            } else {
                address[1] = (byte) ((iAddress >> 8) & 0xff);
            }

            // Both halves go out low byte first; for "REG=0x0012 00FF" the frame is {-111, 0x12,
            // 0x00, 0xFF, 0x00}.
            value[0] = (byte) (iValue & 0xff);
            if (register[1].length() < 3) {
                value[1] = 0;
            } else {
                value[1] = (byte) ((iValue >> 8) & 0xff);
            }
            // Sent through the application's usbDeviceHandler rather than this instance's
            // sendData.
            ColorcatchApplication.getInstance().usbDeviceHandler.sendData(
                    new byte[]{(byte) -111, address[0], address[1], value[0], value[1]});
        }
    }

    /**
     * Like sendRegisters16, but only the low byte of the value is sent, so a value of 0x1FF goes
     * out as 0xFF.
     */
    public final void sendRegisters8(){
        if (pendingRegs8 != null && pendingRegs8.size() > 0) {
            String[] register = pendingRegs8.get(0).split(" ");
            Logger.log(false, Log.VERBOSE, "NanoDevice",
                    String.format("Register 8 bits %s to set to %s", register[0], register[1]));
            byte[] address = new byte[2];
            byte[] value = new byte[1];
            int iAddress = Integer.parseInt(register[0].replace("REG=", "").replace("0x", "").trim(), 16);
            int iValue = Integer.parseInt(register[1], 16);

            address[0] = (byte) (iAddress & 0xff);
            if (register[0].length() < 3) {
                address[1] = 0;
            } else {
                address[1] = (byte) ((iAddress >> 8) & 0xff);
            }

            value[0] = (byte) (iValue & 0xff);
            ColorcatchApplication.getInstance().usbDeviceHandler.sendData(
                    new byte[]{(byte) -110, address[0], address[1], value[0]});
        }
    }

    /**
     * The device confirms with data command 34, which resets ledState and imageRequested and
     * notifies onStateChanged.
     */
    public void ledsOff() {
        Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set Leds off ");
        sendData(new byte[]{(byte) -94});
    }

    /**
     * The device confirms with data command 33, whose byte 9 becomes ledState.
     */
    public void ledsOn(byte color) {
        Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set Leds on ");
        sendData(new byte[]{(byte) -95, color});
    }

    /**
     *
     * @param newContext - the context registering the listener
     * @param newListener - sets the listener to interact with NanoDevice, null removes the current one
     */

    public void setListener(Context newContext, NanoListener newListener) {
        // A null context is ignored entirely, so neither setting nor clearing happens.
        if(newContext!=null) {
            String activityName = newContext.getClass().getSimpleName();
            if (newListener != null) {
                Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set " + newListener.getClass().getSimpleName() + " as NanoListener from activity " + activityName);
                this.context = newContext;
                listener = newListener;
            } else {
                Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set Nano listener to null from activity " + activityName);
                // Only the context that registered the listener can clear it, so one activity
                // unregistering cannot drop a listener installed by another; the stored context is
                // kept afterwards.
                if (context == newContext) {
                    listener = null;
                }
            }
        }
    }

    /**
     * Reached when the device replies with command 65 and sub command 63.
     */
    public final void notifyConnected() {
        if(listener!=null) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice", "We notify listener that usb is connected");
            listener.onConnectionChanged(true);
        }
        else{
            Logger.log(debug, Log.DEBUG, "NanoDevice", "We can't notify listener that usb is connected, because listener is null");
        }
    }

    public void startBatteryCheck() {
        // Requires the device state to be 3 (set by scheduleLedsOff); the started flag prevents a
        // second polling chain from being posted.
        if(!batteryHandler.batteryCheckStarted && deviceState.deviceState == 3) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice",
                        "++++++++++ We start Nano battery status check ++++++++++");
            batteryHandler.sendEmptyMessage(BatteryCheckHandler.START_CHECK);
        }
    }

    /**
     * Two-step: from the off state, the first call only switches the LEDs on with color 4, and the
     * caller must call again after onStateChanged to fetch the image. Any other ledState value
     * does nothing.
     */
    public void requestImage() {
        if (ledState == 4) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice", "startGetImage - leds are on, we try to get image");
            getImage();
        } else if (ledState == 0) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice", "startGetImage - leds are off, we try to set them on");
            ledsOn((byte) 4);
        }
    }

    /**
     * Locking transferThread serializes this with sendPacket and the loop's stop check; the reader
     * only exits after its current requestWait returns.
     */
    public void stopReceiving() {
        synchronized (transferThread) {
            transferThread.stopRequested = true;
            if (listener != null) {
                listener.onConnectionChanged(false);
            }
            stopBatteryCheck();
        }
    }

    /**
     * The battery handler is a final field, so it is never null here; STOP_CHECK also removes any
     * pending repost of the polling task.
     */
    public void stopBatteryCheck() {
        if (batteryHandler != null) {
            Logger.log(debug, Log.VERBOSE, "NanoDevice", "---------- We stop Nano battery status check ----------");
            batteryHandler.sendEmptyMessage(BatteryCheckHandler.STOP_CHECK);
        }
    }

    /**
     * Switches the leds off once no data is being received,
     * polling every 500 ms and giving up after 20 attempts.
     */
    public void scheduleLedsOff() {
        // Moving the device state to 3 here is what later allows startBatteryCheck and each
        // battery poll to proceed.
        deviceState.deviceState = 3;
        final Timer timer = new Timer();
        // Runs on the Timer's own thread after 500 ms and then every 500 ms, so ledsOff and its
        // synchronous write run there too.
        timer.scheduleAtFixedRate(new TimerTask() {
            public int attempts = 0;

            @Override
            public void run() {
                if (!dataHandler.receiving) {
                    ledsOff();
                    timer.cancel();
                } else if (++attempts > 20) {
                    timer.cancel();
                    // The timeout is only reported while the application still has a
                    // usbDeviceHandler with a device state.
                    if (ColorcatchApplication.getInstance().usbDeviceHandler != null
                            && ColorcatchApplication.getInstance().usbDeviceHandler.deviceState != null) {
                        Logger.reportException("NanoDevice", "Unable to set leds off - timeout",
                                new Throwable("Unable to set leds off - timeout - isGettingDatas status = "
                                        + dataHandler.receiving), true);
                    }
                }
            }
        }, 500L, 500L);
    }

    /**
     * Owns the read loop on the in endpoint and, through its monitor, serializes outgoing bulk
     * writes with the stop flag.
     */
    public class TransferThread extends Thread {
        /**
         * Guarded by this thread's monitor and checked once per loop pass before blocking in
         * requestWait.
         */
        public boolean stopRequested;
        /**
         * Allocated at the start of each long transfer with the announced payload size and handed
         * to the listener when an image transfer succeeds.
         */
        public ByteBuffer dataBuffer;
        /**
         * A single NanoMessage reused for every queued in request.
         */
        public NanoMessage clientPacket;
        /**
         * Chosen from DataHandler.lastCommand when a long transfer starts: -125 (getImage) selects
         * image mode and -62 (firmware read-back) selects firmware mode; any other command keeps
         * the previous value.
         */
        public int verifyMode;

        public TransferThread() {}

        /**
         * Blocks for up to 1000 ms; a negative bulkTransfer result counts as failure, while a
         * short positive count still returns true.
         */
        public boolean sendPacket(NanoMessage message) {
            synchronized (this) {

                Logger.log(debug, Log.VERBOSE, "NanoDevice", "Out Request client data set");
                byte[] messageData = message.getBytes();

                Logger.log(debug, Log.DEBUG, "NanoDevice", "Out message -- " + bytesToHex(messageData));
                int nbSend = connection.bulkTransfer(outEndpoint, messageData, messageData.length, 1000);
                Logger.log(debug, Log.DEBUG, "NanoDevice", "Out bulk transfer result = " + nbSend);
                if (nbSend < 0) {
                    Logger.log(debug, Log.ERROR, "NanoDevice", "Out request failed");
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public void run() {
            // The one-second delay runs before the first in request is queued.
            sleepMs(1000);
            clientPacket = new NanoMessage(inPacketSize);
            clientPacket.queueUsbRequest(obtainRequest());
            UsbRequest request;
            dataBuffer = null;
            NanoMessage currentMessage;
            Checksum crc32control = new Checksum();
            while (true) {
                synchronized (this) {
                    if (stopRequested) return;
                }
                // Blocks until any queued request on the connection completes; a null result ends
                // the thread.
                request = connection.requestWait();
                if (request == null) return;
                currentMessage = (NanoMessage) request.getClientData();
                final UsbEndpoint endpoint = request.getEndpoint();

                if (endpoint == inEndpoint) {

                    // Until command 56 has been handled, only packets with a short or full sync
                    // header are forwarded to MSG_READ and everything else is ignored.
                    if (dataHandler.startIdpsReceived) {

                        if (dataHandler.receiving) {
                            // the last packet of the transfer carries the validation and checksum bytes
                            if (dataBuffer.position() > (dataBuffer.capacity() - inPacketSize)) {
                                // Drops back from the maximum priority set at transfer start to
                                // MAX_PRIORITY - 5, which is the normal priority of 5.
                                setPriority(Thread.MAX_PRIORITY - 5);
                                // Acknowledges the long transfer with the command ID, message ID
                                // and type that MSG_OK recorded from its header packet.
                                if (dataHandler.pendingAck != DataHandler.NOTHING) {
                                    Logger.log(debug, Log.INFO, "NanoDevice", "We acked datas received -- dataBuffer position = " + dataBuffer.position());
                                    sendAckPacket(dataHandler.pendingAck, dataHandler.paramA, dataHandler.paramB, true);
                                    dataHandler.pendingAck = DataHandler.NOTHING;
                                }

                                Message nextMessage = Message.obtain(dataHandler, DataHandler.MSG_DATA_RECEIVED);

                                // Only the low byte of the running checksum is compared with
                                // trailer byte 1, and trailer byte 0 must equal SUCCESS_BYTE.
                                byte computedCheckSum = (byte) crc32control.getValue();
                                Logger.log(debug, Log.DEBUG, "NanoDevice", "Computed checksum = " + StringChecks.toHexString(computedCheckSum) + " -- checksum in msg = " + StringChecks.toHexString(currentMessage.getByteAt(1)));
                                Logger.log(debug, Log.DEBUG, "NanoDevice", "Validation byte = " + StringChecks.toHexString(currentMessage.getByteAt(0)));
                                Logger.log(debug, Log.INFO, "NanoDevice", "currentMessage = " + currentMessage.toHeaderHexDump());
                                if (computedCheckSum == currentMessage.getByteAt(1) && currentMessage.getByteAt(0) == DataHandler.SUCCESS_BYTE ) {
                                    if (verifyMode == DataHandler.IMAGE_RECEIVE_MODE) {
                                        nextMessage.arg1 = DataHandler.MSG_SUCCEED;
                                        dataHandler.handleMessage(nextMessage);
                                    } else if (verifyMode == DataHandler.FIRMWARE_WRITE_MODE) {
                                        if (dataHandler.matchesFirmwareBytes(dataBuffer.array())) {
                                            Logger.log(debug, Log.VERBOSE, "NanoDevice", "The eeprom content is equivalent to sent firmware");
                                        } else {
                                            Logger.log(debug, Log.WARN, "NanoDevice", "The eeprom content is not equivalent to sent firmware");
                                        }
                                    }
                                } else {
                                    Logger.log(debug, Log.WARN, "NanoDevice", "***************************************");
                                    Logger.log(debug, Log.WARN, "NanoDevice", "* Checksum failed or bad transmission *");
                                    Logger.log(debug, Log.WARN, "NanoDevice", "***************************************");

                                   if (verifyMode == DataHandler.IMAGE_RECEIVE_MODE) {
                                       nextMessage.arg1 = DataHandler.MSG_FAILED;
                                       dataHandler.handleMessage(nextMessage);
                                   }
                                }
                            } else {
                                // Data packets both extend the running checksum and are appended
                                // whole to dataBuffer.
                                byte[] datas = currentMessage.getBytes();
                                crc32control.update(datas, 0, datas.length);
                                dataBuffer.put(datas);
                            }
                        }
                        else {
                            // Message command from NANO
                            if(currentMessage.hasShortSync()){
                                // Long-format packets with a payload of 250 bytes or less are
                                // neither forwarded nor stored.
                                if (currentMessage.isLongFormat()) {
                                    Logger.log(debug, Log.DEBUG, "NanoDevice", "IN 2 : long command = " + currentMessage.toString() + " with dataSize = " + (currentMessage.getPayloadLength() + 2));
                                    int datasSize = currentMessage.getPayloadLength();
                                    if (datasSize > 250) {

                                        // Starts the running checksum afresh for this transfer,
                                        // feeding the header packet's bytes from offset 1.
                                        crc32control.reset();
                                        byte[] datas = currentMessage.getBytes();
                                        crc32control.update(datas, 1, datas.length);

                                        this.dataBuffer = ByteBuffer.allocate(datasSize);

                                        if (dataHandler.lastCommand == (byte) -125) {
                                            verifyMode = DataHandler.IMAGE_RECEIVE_MODE;
                                        } else if (dataHandler.lastCommand == (byte) -62) {
                                            verifyMode = DataHandler.FIRMWARE_WRITE_MODE;
                                        }

                                        Message nextMessage = Message.obtain(dataHandler, DataHandler.MSG_OK);
                                        nextMessage.obj = currentMessage;

                                        // MSG_OK sets receiving, which diverts the following
                                        // packets into the data branch above and records what to
                                        // ack at the end.
                                        dataHandler.handleMessage(nextMessage);
                                        // Raises this thread to maximum priority for the duration
                                        // of the bulk transfer.
                                        setPriority(Thread.MAX_PRIORITY);
                                    }
                                } else {
                                    Logger.log(debug, Log.INFO, "NanoDevice", "IN 2 : command = " + currentMessage.toString());
                                    Logger.log(debug, Log.INFO, "NanoDevice", " -- Last nano command = " + StringChecks.toHexString(dataHandler.lastCommand));
                                    postIncomingPacket(currentMessage);
                                }
                            }
                        }
                    }
                    else {
                        if(currentMessage.hasShortSync() || currentMessage.hasSyncHeader()) {
                            Logger.log(debug, Log.WARN, "NanoDevice", "IN 2 : startIdps not received - command = " + currentMessage.toString());
                            postIncomingPacket(currentMessage);
                        }
                    }

                    // return the request to the request pool
                    synchronized (requestPool) {
                        requestPool.add(request);
                    }

                    // queue the next request
                    clientPacket.queueUsbRequest(obtainRequest());
                }
                else if (endpoint == outEndpoint) {
                    // Nothing is queued on the out endpoint here, so this branch only logs.
                    Logger.log(Log.VERBOSE, "NanoDevice", "OUT : command = " + currentMessage.toString());
                }
            }
        }
    }

    /**
     * Periodically polls the nano battery level
     */
    public static class BatteryCheckHandler extends Handler {
        /**
         * Message codes for handleMessage: STOP_CHECK clears the started flag and removes pending
         * callbacks, START_CHECK sets it and runs a poll at once.
         */
        private static final int STOP_CHECK = 0;
        private static final int START_CHECK = 1;
        /**
         * Weak, so the repeatedly posted task does not keep the device alive; once it is
         * collected, the task stops reposting.
         */
        public WeakReference<NanoDevice> deviceRef;
        /**
         * Gates every run of the polling task and keeps startBatteryCheck from starting a second
         * chain.
         */
        public boolean batteryCheckStarted;

        public BatteryCheckHandler(NanoDevice device) {
            deviceRef = new WeakReference<>(device);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case STOP_CHECK:
                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set isBatteryCheckStarted to false");
                    batteryCheckStarted = false;
                    removeCallbacks(batteryCheckTask);
                    break;

                case START_CHECK:
                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "We set isBatteryCheckStarted to true");
                    batteryCheckStarted = true;
                    batteryCheckTask.run();
                    break;

                default:
                    break;
            }
        }

        /***
         * We check battery level of Nano every 30 seconds
         */
        public Runnable batteryCheckTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "on run isBatteryCheckStarted is set to " + batteryCheckStarted);
                    if (batteryCheckStarted) {
                        NanoDevice device = deviceRef.get();
                        if (device != null) {
                            if(!device.dataHandler.receiving && device.deviceState.deviceState == 3)
                                device.checkBattery();

                            postDelayed(batteryCheckTask, 30000);
                        }
                    }
                }
                catch(Exception e) {
                    Logger.log(Log.WARN, "NanoDevice", "Battery check failed", e);
                }

            }

        };
    }

    /**
     * Handles write & incoming messages
     */
    public static class DataHandler extends Handler {
        /**
         * what codes for handleMessage, while MSG_SUCCEED and MSG_FAILED travel in arg1 of
         * MSG_DATA_RECEIVED.
         */
        private static final int MSG_OK = 7;
        private static final int MSG_DATA_RECEIVED = 8;
        private static final int MSG_SUCCEED = 0;
        private static final int MSG_FAILED = 1;
        private static final int MSG_READ = 2;
        private static final int MSG_WRITE = 3;
        private static final byte SUCCESS_BYTE = 0x00;

        /**
         * Values for TransferThread.verifyMode, selecting how a completed long transfer is
         * checked.
         */
        private static final int IMAGE_RECEIVE_MODE = 0;
        private static final int FIRMWARE_WRITE_MODE = 1;

        /**
         * Sentinel in pendingAck meaning there is no long-transfer header left to acknowledge.
         */
        private static final byte NOTHING = -1;

        /**
         * True from MSG_OK until MSG_DATA_RECEIVED; while set, sendData and postIncomingPacket
         * drop input and the transfer thread appends packets to dataBuffer.
         */
        public boolean receiving;
        /**
         * First byte of the last command passed to MSG_WRITE; it decides the verify mode when a
         * long transfer begins.
         */
        public byte lastCommand;
        /**
         * Whole firmware image read from assets; its position marks how much has been sent, and
         * its bytes are the reference for the read-back comparison.
         */
        public ByteBuffer mDataBuffer;
        /**
         * Chunk size for firmware frames, taken from the sequence number of the device's data
         * command 64 reply.
         */
        public int packetSize;
        public boolean startIdpsReceived = false;

        public byte pendingAck = 0;
        public byte paramA = 0;
        public byte paramB = 0;

        /**
         * Frame counter written into each firmware frame as a 16-bit little-endian number, reset
         * to 0 after the last frame is confirmed.
         */
        public int actualFramePosition = 0;
        public final NanoDevice owner;

        public DataHandler(NanoDevice device) {
            owner = device;
        }

        // compare nanobuffer with the content of firmware update
        public final boolean matchesFirmwareBytes(byte[] dataBufferBytes) {
            // Copies the read-back buffer to the firmware length, truncating or zero-padding it,
            // so only the first capacity bytes are compared.
            byte[] firmwareBytes = Arrays.copyOf(dataBufferBytes, mDataBuffer.capacity());
            return Arrays.equals(firmwareBytes, mDataBuffer.array());
        }

        // send next firmware packet for update Nano
        public final void sendNextFirmwarePacket() {
            // Bytes still unsent; for a 1000-byte image and packetSize 256, frames 0 to 2 carry
            // 256 bytes and frame 3 carries the last 232, giving a 235-byte array.
            int actualPosition = mDataBuffer.capacity() - mDataBuffer.position();
            int byteLength = Math.min(actualPosition, packetSize);
            int lengthWithFrameMessage = byteLength + 3;
            byte[] datas = new byte[lengthWithFrameMessage];
            datas[0] = (byte) -63;
            datas[1] = (byte) (actualFramePosition & 0xff);
            datas[2] = (byte) ((actualFramePosition >> 8) & 0xff);
            actualFramePosition += 1;

            Logger.log(debug, Log.DEBUG, "NanoDevice", "mDataBuffer capacity = " + mDataBuffer.capacity() + " -- actualPosition = " + mDataBuffer.position() + " -- size = " + packetSize + " -- datas array size = " + datas.length);

            int index;
            // datas[3] -> firmware[0]
            for (index = 3; index < datas.length; index++) {
                datas[index] = mDataBuffer.get();
            }
            // Sent through sendData, so a frame is dropped if a long transfer is receiving at that
            // moment.
            owner.sendData(datas);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_WRITE:
                    NanoMessage nanoMessage = new NanoMessage(owner.outEndpoint.getMaxPacketSize());
                    byte[] commands = (byte[]) message.obj;
                    // commands must hold at least one byte; its first byte becomes lastCommand
                    // before the packet is written.
                    lastCommand = commands[0];
                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "MSG_WRITE : Last nano command = " + StringChecks.toHexString(lastCommand));
                    nanoMessage.buildPacket((byte) 67, commands);
                    owner.transferThread.sendPacket(nanoMessage);
                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "After msg write");
                    break;

                case MSG_READ:
                    NanoMessage resp = (NanoMessage) message.obj;
                    Logger.log(debug, Log.INFO, "NanoDevice", "We are treating message from nano");

                    byte commandId = resp.getCommandId();
                    switch (commandId) {
                        // Answered with a 5-byte reply message and no further state change.
                        case -18:
                            NanoMessage ack = new NanoMessage(5);
                            ack.setReplyMessage();
                            owner.transferThread.sendPacket(ack);
                            break;

                        case 17:
                            NanoMessage usbConn = new NanoMessage(9);
                            // Replies with command 18 and payload {0xff, 0xf9}, then immediately
                            // closes the session.
                            usbConn.buildCommand((byte) 18, resp.getMessageId(), resp.getMessageType(), new byte[] {
                                    (byte) 0xff,
                                    (byte) 0xf9
                            });
                            owner.transferThread.sendPacket(usbConn);
                            owner.sendCloseSession();
                            break;

                        case 56:
                            Logger.log(debug, Log.INFO, "NanoDevice", "We set startIDPSReceived to true");
                            // Switches the transfer thread from forwarding only synced packets to
                            // full command and long-transfer handling.
                            startIdpsReceived = true;
                            NanoMessage ackIdps = new NanoMessage(9);
                            // The second payload byte 0x38 is 56, the acknowledged command ID,
                            // matching the {status, commandId} layout of sendAckPacket.
                            ackIdps.buildCommand((byte) 2, resp.getMessageId(), resp.getMessageType(), new byte[] {
                                    (byte) 0x80,
                                    (byte) 0x38
                            });
                            owner.transferThread.sendPacket(ackIdps);
                            break;

                        case 65:
                            byte subCommand = resp.getSecondaryId();
                            switch (subCommand) {
                                case 63:
                                    owner.notifyConnected();
                                    break;
                                case 64:
                                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "Data session successfully closed");
                                    break;
                                case 67:
                                    break;
                                default:
                                    Logger.log(debug, Log.WARN, "NanoDevice", "Unknown returned command in colorcatch ack " + StringChecks.toHexString(subCommand));
                                    break;

                            }
                            break;

                        case 66:
                            byte dataCommand = resp.getHeaderId();
                            // Every data command is acknowledged before it is dispatched,
                            // including unknown ones.
                            owner.sendAckPacket(resp.getCommandId(), resp.getMessageId(), resp.getMessageType(), true);
                            switch (dataCommand) {
                                case 0:
                                    if (owner.listener != null)
                                        owner.listener.onRegisterData(resp);
                                    break;

                                case 2:
                                    break;

                                case 48:
                                    byte secondary = resp.getSecondaryId();
                                    Logger.log(debug, Log.DEBUG, "NanoDeviceButtonHandler", "Handler : Button status received - bit 0 = " + NanoDevice.getBit(secondary, 0) + " - bit 1 = " + NanoDevice.getBit(secondary, 1));

                                    if(owner.listener != null) {
                                        owner.imageRequested = false;
                                        // The button counts as pressed when bit 0 of the secondary
                                        // ID is 0; imageRequested is only cleared when a listener
                                        // is present.
                                        owner.listener.onButtonPressed(NanoDevice.getBit(secondary, 0) == 0);
                                    }
                                    else {
                                        Logger.log(debug, Log.DEBUG, "NanoDevice", "Unable to notify nanoListener from button status - listener is null");
                                    }
                                    break;

                                case 112:
                                    Logger.log(debug, Log.VERBOSE, "NanoDevice", "We received battery status");
                                    if (owner.listener != null) {
                                        // The primary ID is passed as an unsigned value, so a raw
                                        // byte of -56 arrives as 200.
                                        owner.listener.onBatteryLevel(ColorExtractor.unsignedByte(resp.getPrimaryId()));
                                    }
                                    break;

                                case 33:
                                    // Leds are on
                                    Logger.log(debug, Log.INFO, "NanoDevice", "Leds are on...");
                                    owner.ledState = resp.getByteAt(9);
                                    // The pause runs on the transfer thread before the listener is
                                    // told of the change.
                                    owner.sleepMs( 500);
                                    if (owner.listener != null) {
                                        Logger.log(debug, Log.VERBOSE, "NanoDevice", "... advice activity");
                                        owner.listener.onStateChanged();
                                    }
                                    break;

                                case 34:
                                    // Leds are off
                                    Logger.log(debug, Log.INFO, "NanoDevice", "Leds are Off");
                                    owner.ledState = 0;
                                    owner.imageRequested = false;
                                    owner.sleepMs(300);
                                    if (owner.listener != null) {
                                        Logger.log(debug, Log.VERBOSE, "NanoDevice", "... advice activity");
                                        owner.listener.onStateChanged();
                                    }
                                    break;

                                case 64:
                                    // The device announces the firmware chunk size here, and this
                                    // case also starts the upload by loading the whole asset into
                                    // memory and sending frame 0.
                                    packetSize = resp.getSequenceNumber();
                                    Logger.log(debug, Log.DEBUG, "NanoDevice", "Packet size for firmware update is = " + packetSize);
                                    try {
                                        Logger.log(debug, Log.DEBUG, "NanoDevice", "Trying to open firmware at path :" + "firmware/" + owner.firmwareName);
                                        InputStream is = ColorcatchApplication.getAppContext().getAssets().open("firmware/" + owner.firmwareName);

                                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                                        byte[] lbuffer = new byte[512];
                                        int nRead;
                                        while ((nRead = is.read(lbuffer, 0, lbuffer.length)) != -1) {
                                            buffer.write(lbuffer, 0, nRead);
                                        }

                                        Logger.log(debug, Log.VERBOSE, "NanoDevice", "Buffer size is : " + buffer.size());

                                        is.close();
                                        mDataBuffer = ByteBuffer.wrap(buffer.toByteArray());
                                        buffer.flush();
                                        buffer.close();

                                        sendNextFirmwarePacket();
                                    } catch (IOException e) {
                                        Logger.log(Log.ERROR, "NanoDevice", "Error occured when sending firmware to NANO", e);
                                    }
                                    break;

                                case 65:
                                    Logger.log(debug, Log.DEBUG, "NanoDevice", "We received EEPROM PACKET CONFIRM");
                                    // Continues while any byte is left unsent. Otherwise
                                    // the frame counter is reset and the written content is read
                                    // back for comparison.
                                    if (mDataBuffer.position() < mDataBuffer.capacity()) {
                                        Logger.log(debug, Log.DEBUG, "NanoDevice", "Trying to send next firmware packet to nano");
                                        sendNextFirmwarePacket();
                                    } else {
                                        actualFramePosition = 0;
                                        Logger.log(debug, Log.INFO, "NanoDevice", "All the firmware has been send to NANO - try to get EEPROM content");
                                        // Reading the EEPROM back with -62 triggers a long
                                        // transfer whose verify mode is firmware mode, leading to
                                        // matchesFirmwareBytes.
                                        owner.sendData(new byte[] {(byte) -62});
                                    }
                                    break;

                                case 16:
                                    // Pops from the queue whose head was last sent, then drains
                                    // onRegQueue before moving on to offRegQueue.
                                    List<String> regQueue = owner.onRegMode ? owner.onRegQueue : owner.offRegQueue;
                                    Logger.log(Log.VERBOSE, "NanoDevice", resp.toHexDump());
                                    regQueue.remove(0);

                                    if (owner.onRegQueue != null && !owner.onRegQueue.isEmpty()) {
                                        owner.sendOnRegister();
                                    } else {
                                        if (owner.offRegQueue != null && !owner.offRegQueue.isEmpty()) {
                                            owner.sendOffRegister();
                                        }
                                    }
                                    break;

                                case 17:
                                case 18:
                                    if (dataCommand == 17) {
                                        // The head entry was the register just confirmed; the 340
                                        // ms pause then separates it from the next write.
                                        owner.pendingRegs16.remove(0);
                                    } else {
                                        owner.pendingRegs8.remove(0);
                                    }
                                    owner.sleepMs(340);
                                    // 16-bit writes are always drained before 8-bit ones, and
                                    // onRegistersDone fires only when both queues are empty.
                                    if(owner.pendingRegs16 != null && !owner.pendingRegs16.isEmpty()) {
                                        owner.sendRegisters16();
                                    } else if (owner.pendingRegs8 != null && !owner.pendingRegs8.isEmpty()) {
                                        owner.sendRegisters8();
                                    } else {
                                        Logger.log(false, Log.VERBOSE, "NanoDevice", "no more register to set");
                                        if (owner.listener != null)
                                            owner.listener.onRegistersDone();
                                    }
                                    break;

                                case 19:
                                    owner.sleepMs(340);
                                    Logger.log(false, Log.VERBOSE, "NanoDevice", "CMD_IN_CAM_REG_CHANGED_CONFIRM");
                                    if(owner.listener != null)
                                        owner.listener.onRegistersDone();
                                    break;

                                default:
                                    Logger.log(debug, Log.WARN, "NanoDevice", "Unknown returned command in data transfert " + StringChecks.toHexString(dataCommand));
                                    break;

                            }
                            break;
                        default:
                            Logger.log(debug, Log.WARN, "NanoDevice", "Unknown command " + StringChecks.toHexString(commandId));
                            break;
                    }
                    break;

                case MSG_OK:
                    Logger.log(debug, Log.INFO, "NanoDevice", "We set receiving datas to true");
                    // Entered when the transfer thread sees a long header; the header's IDs are
                    // kept so the trailer can be acknowledged.
                    receiving = true;
                    NanoMessage currentMessage = (NanoMessage) message.obj;
                    if (currentMessage != null) {
                        pendingAck = currentMessage.getCommandId();
                        paramA = currentMessage.getMessageId();
                        paramB = currentMessage.getMessageType();
                    }
                    else {
                        pendingAck = NOTHING;
                    }
                    break;
                case MSG_DATA_RECEIVED:
                    // Ends the transfer: clears the ack sentinel and receiving flag so writes and
                    // commands flow again, and hands the listener the filled buffer or null on
                    // failure.
                    pendingAck = NOTHING;
                    Logger.log(debug, Log.INFO, "NanoDevice", "We set receiving datas to false");
                    receiving = false;
                    owner.imageRequested = false;
                    if (owner.listener != null) {
                        if (message.arg1 == MSG_SUCCEED)
                            owner.listener.onEepromData(owner.transferThread.dataBuffer);
                        else
                            owner.listener.onEepromData(null);
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks fired from DataHandler and stopReceiving, mostly on the transfer thread, for
     * connection changes, LED state, button, battery, register and transfer results.
     */
    public static interface NanoListener {
        /**
         * Called when the pending register writes are done
         */
        void onStateChanged();

        /**
         * Receives a register value returned by the nano
         *
         * @param resp the message holding the register value
         */
        void onRegisterData(NanoMessage resp);

        /**
         * Called when the button status is received
         *
         * @param active true when bit 0 of the button status is cleared
         */
        void onButtonPressed(boolean active);

        /**
         * Called when the pending register writes are done
         */
        void onRegistersDone();

        /**
         * Receives the battery level reported by the nano
         *
         * @param batteryLevel the battery level
         */
        void onBatteryLevel(int batteryLevel);

        /**
         * Receives the data buffer read from the nano, or null when the transfer failed
         *
         * @param dataBuffer final buffer
         */
        void onEepromData(ByteBuffer dataBuffer);

        /**
         * Receives true when the device answers the session packet with command 65 and sub command
         * 63, and false from stopReceiving.
         */
        void onConnectionChanged(boolean connected);
    }
}
