/*
 * Builds and reads framed packets held in a ByteBuffer. A frame starts with 0x55, optionally
 * preceded by 0xFF, and byte 1 holds a one-byte length. In long frames byte 1 is 0 and bytes 2 and
 * 3 carry a big-endian 16-bit length. buildPacket and buildCommand replace the buffer with a new
 * frame ending in a one-byte PacketChecksum value, and the getters read fields at fixed offsets
 * chosen by the frame form. The hex dumps restore the buffer position, but the revision and model
 * getters leave it moved.
 */
package unnamed;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class NanoMessage {

    private static final String TAG = "NanoMessage";
    /**
     * Each message has its own checksum object, reset before every frame so earlier frames do not
     * affect the value.
     */
    public final PacketChecksum crc;
    /**
     * The buffer is replaced, not reused, whenever a frame is built, and getBytes exposes its
     * backing array directly.
     */
    public ByteBuffer buffer;

    public NanoMessage(int size) {
        this.crc = new PacketChecksum();
        this.buffer = ByteBuffer.allocate(size);
    }

    // Big-endian unsigned 16-bit value from the first two bytes
    public static int readUint16(byte[] data) {
        // Each byte is masked with 255 before shifting so negative bytes do not sign-extend;
        // {0x12, 0x34} gives 0x1234 = 4660.
        return 0 | ((((int) data[0]) & 255) << 8) | (255 & ((int) data[1]));
    }

    public void setReplyMessage() {
        Logger.log(2, TAG, "We set reply message for IAP2");
        // Builds a fixed 5-byte short frame: the start byte, length 2 (5 minus 3, the same rule
        // buildCommand uses), two zero bytes, then the checksum of bytes 1 to 3.
        this.buffer = ByteBuffer.allocate(5);
        this.buffer.put((byte) 85);
        this.buffer.put((byte) 2);
        this.buffer.put((byte) 0);
        this.buffer.put((byte) 0);
        this.crc.reset();
        this.crc.update(this.buffer.array(), 1, 3);
        this.buffer.put((byte) ((int) this.crc.getValue()));
    }

    public String toHexDump() {
        StringBuilder hexDump = new StringBuilder();
        int position = this.buffer.position();
        // Absolute get(i) is used, so the loop covers the whole capacity, written or not. The
        // saved position is then put back for callers that write relatively.
        this.buffer.rewind();
        for (int i = 0; i < this.buffer.capacity(); i++) {
            hexDump.append(StringChecks.toHexString(this.buffer.get(i)));
        }
        this.buffer.position(position);
        return hexDump.toString();
    }

    public boolean hasSyncHeader() {
        // Java bytes are signed, so 0xFF compares as -1 and 0x55 as 85.
        return this.buffer.get(0) == -1 && this.buffer.get(1) == 85;
    }

    public boolean hasShortSync() {
        return this.buffer.get(0) == 85;
    }

    public boolean isLongFormat() {
        // True when the one-byte length is 0, the marker buildPacket writes before a 16-bit
        // length.
        return this.buffer.get(1) == 0;
    }

    public final int getPayloadSize() {
        // Reads the length byte unsigned and subtracts 6; a length byte of 30 gives 24.
        return (this.buffer.get(1) & 0xff) - 6;
    }

    public String toHeaderHexDump() {
        StringBuilder hexDump = new StringBuilder();
        int position = this.buffer.position();
        this.buffer.rewind();
        if (this.buffer.capacity() > 0) {
            // Dumps only the first two bytes, so the capacity must be at least 2.
            for (int i = 0; i < 2; i++) {
                hexDump.append(StringChecks.toHexString(this.buffer.get(i)));
            }
            this.buffer.position(position);
        } else {
            hexDump.append("empty message");
        }
        return hexDump.toString();
    }

    public byte[] getBytes() {
        return this.buffer.array();
    }

    public byte getCommandId() {
        // The 0xFF 0x55 form is tested first because its byte 1 is 0x55, which would make both the
        // long and the short offsets wrong. In that form the command sits at byte 4, after the
        // prefix, the length and the zero byte.
        if (this.buffer.get(0) == -1 && this.buffer.get(1) == 85) {
            return this.buffer.get(4);
        }
        // Long frames put the command at byte 5 because two length bytes follow the zero byte 1;
        // short frames put it at byte 3.
        if (isLongFormat()) {
            return this.buffer.get(5);
        }
        return this.buffer.get(3);
    }

    public byte getHeaderId() {
        // Fixed offset 8, the same for short and long frames.
        return this.buffer.get(8);
    }

    public byte getHeaderSubId() {
        return this.buffer.get(7);
    }

    public byte getMessageId() {
        // Long frames use offsets 6 and 7 and short ones use 4 and 5, which accounts for the two
        // extra length bytes; getMessageType uses the same shift.
        if (isLongFormat()) {
            return this.buffer.get(6);
        }
        return this.buffer.get(4);
    }

    public byte getMessageType() {
        if (isLongFormat()) {
            return this.buffer.get(7);
        }
        return this.buffer.get(5);
    }

    public byte getByteAt(int i) {
        return this.buffer.get(i);
    }

    public int getSequenceNumber() {
        // Byte 10 is passed as the high byte and byte 9 as the low byte, so the field is
        // little-endian; byte 9 = 0x34 and byte 10 = 0x12 give 4660.
        return readUint16(new byte[]{this.buffer.get(10), this.buffer.get(9)});
    }

    public byte getPrimaryId() {
        return this.buffer.get(9);
    }

    public byte getSecondaryId() {
        return this.buffer.get(9);
    }

    public byte[] getHardwareRevision() {
        // Each revision is three bytes, at offsets 9, 12 and 15, and is read only when the payload
        // size is positive, otherwise null. The relative get leaves the position just past the
        // bytes read.
        if (getPayloadSize() > 0) {
            byte[] revision = new byte[3];
            this.buffer.position(9);
            this.buffer.get(revision);
            return revision;
        }
        return null;
    }

    public byte[] getSoftwareRevision() {
        if (getPayloadSize() > 0) {
            byte[] revision = new byte[3];
            this.buffer.position(12);
            this.buffer.get(revision);
            return revision;
        }
        return null;
    }

    public byte[] getBuildRevision() {
        if (getPayloadSize() > 0) {
            byte[] revision = new byte[3];
            this.buffer.position(15);
            this.buffer.get(revision);
            return revision;
        }
        return null;
    }

    public final int getTotalLength() {
        if (isLongFormat()) {
            // Long frames add 5 (start, zero marker, two length bytes and checksum) and short
            // frames add 3 (start, length byte and checksum). This reverses how buildPacket stores
            // its lengths.
            return readLength() + 5;
        }
        return readLength() + 3;
    }

    public final int readLength() {
        // With the 0xFF prefix, the length moves to byte 2.
        int length = this.buffer.get(1) & 0xff;
        if (this.buffer.get(0) == -1) {
            length = this.buffer.get(2) & 0xff;
        }
        if (length == 0) {
            // A zero length marks a long frame. getInt(0) reads bytes 0 to 3 big-endian, so its
            // low 16 bits are bytes 2 and 3; 0x01 0x02 gives 258.
            return this.buffer.getInt(0) & 0xffff;
        }
        return length;
    }

    public int getPayloadLength() {
        if (isLongFormat()) {
            // Only long frames report a payload length here, 7 less than the 16-bit length; short
            // frames give 0.
            return readLength() - 7;
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder hexDump = new StringBuilder();
        int position = this.buffer.position();
        this.buffer.rewind();
        // Short frames dump at most 512 bytes, while long frames always dump their first 20 bytes.
        int max = Math.min(getTotalLength(), 512);
        if (isLongFormat()) {
            max = 20;
        }
        for (int i = 0; i < max; i++) {
            hexDump.append(StringChecks.toHexString(this.buffer.get(i)));
        }
        this.buffer.position(position);
        return hexDump.toString();
    }

    public String getDeviceInfo() {
        // Builds a multi-line summary of the three revisions and, when one is present, the model
        // name.
        StringBuilder out = new StringBuilder();
        out.append("**************** Device infos *****************\n");
        out.append("Hardware rev = ").append(StringChecks.formatVersion(getHardwareRevision())).append("\n");
        out.append("Software rev = ").append(StringChecks.formatVersion(getSoftwareRevision())).append("\n");
        out.append("").append(StringChecks.formatVersion(getBuildRevision())).append("\n");
        String modelName = getModelName();
        if (modelName != null) {
            String[] colorcatchModel = modelName.split("");
            if (colorcatchModel.length > 0) {
                out.append("Colorcatch model : ").append(colorcatchModel[0]).append("\n");
                if (colorcatchModel.length > 1) {
                    out.append("N° de série : ").append(colorcatchModel[1]).append("\n");
                }
            }
        }
        out.append("");
        return out.toString();
    }

    public final String getModelName() {
        if (getPayloadSize() <= 0) {
            return null;
        }
        // The name fills payloadSize minus 10 bytes starting at offset 18. A length byte of 40
        // gives 34 - 10 = 24 bytes, indices 18 to 41, decoded as UTF-8.
        byte[] asciiName = new byte[(getPayloadSize() - 10)];
        this.buffer.position(18);
        this.buffer.get(asciiName);
        return new String(asciiName, StandardCharsets.UTF_8);
    }

    public void buildPacket(byte command, byte[] header) {
        int payloadSize = header == null ? 0 : header.length;
        // Nine fixed bytes surround the payload: start, length, zero, command, two counter bytes,
        // 0, 1 and the checksum. A 10-byte payload gives 19 bytes and a length byte of 16.
        int messageSize = payloadSize + 9;
        // Long frames carry a zero length byte followed by a 16-bit length
        if (payloadSize + 6 > 252) {
            // Payloads of 247 bytes or more switch to the long form; 247 gives 258 bytes and a
            // 16-bit length of 253.
            messageSize += 2;
        }
        this.buffer = ByteBuffer.allocate(messageSize);
        this.buffer.put((byte) 85);
        if (payloadSize + 6 > 252) {
            this.buffer.put((byte) 0);
            this.buffer.put((byte) ((messageSize - 5) >> 8));
            this.buffer.put((byte) (messageSize - 5));
        } else {
            this.buffer.put((byte) (messageSize - 3));
        }
        this.buffer.put((byte) 0);
        this.buffer.put(command);
        // Two bytes from BluetoothStates are written, then BluetoothStates.state is advanced by
        // one for every packet built.
        this.buffer.put(BluetoothStates.getHighByte());
        this.buffer.put(BluetoothStates.getLowByte());
        BluetoothStates.state = (BluetoothStates.state + 1);
        this.buffer.put((byte) 0);
        this.buffer.put((byte) 1);
        if (payloadSize > 0) {
            for (int i = 0; i < payloadSize; i++) {
                this.buffer.put(header[i]);
            }
        }
        this.crc.reset();
        // The checksum runs from index 1 to the last index while the final byte is still zero, so
        // the start byte is left out. The value is then narrowed to one byte and written into that
        // final slot.
        this.crc.update(this.buffer.array(), 1, this.buffer.array().length - 1);
        this.buffer.put((byte) ((int) this.crc.getValue()));
    }

    public void buildCommand(byte header, byte headerSub, byte message, byte[] payload) {
        int payloadSize = payload == null ? 0 : payload.length;
        // Seven fixed bytes surround the payload: start, length, zero, header, sub-header, message
        // and checksum, and only the one-byte length form is written. A 4-byte payload gives 11
        // bytes and a length byte of 8.
        int messageSize = payloadSize + 7;
        this.buffer = ByteBuffer.allocate(messageSize);
        this.buffer.put((byte) 85);
        this.buffer.put((byte) (messageSize - 3));
        this.buffer.put((byte) 0);
        this.buffer.put(header);
        this.buffer.put(headerSub);
        this.buffer.put(message);
        if (payloadSize > 0) {
            for (int i = 0; i < payloadSize; i++) {
                this.buffer.put(payload[i]);
            }
        }
        this.crc.reset();
        this.crc.update(this.buffer.array(), 1, this.buffer.array().length - 1);
        this.buffer.put((byte) ((int) this.crc.getValue()));
    }

    public boolean queueUsbRequest(UsbRequest request) {
        // Attaching this message as client data lets whoever takes back the completed request find
        // the message it belongs to; the whole capacity is queued.
        request.setClientData(this);
        return request.queue(this.buffer, this.buffer.capacity());
    }
}
