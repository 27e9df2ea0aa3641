/*
 * Keeps a running sum across update calls until reset. The checksum is read at the end.
 */
package unnamed;

/**
 * Checksum byte of a Nano frame: the two's complement of the sum of the covered bytes, so that
 * the covered bytes and the checksum add up to zero (modulo 256).
 */
public class PacketChecksum {
    private int sum;

    public void reset() {
        sum = 0;
    }

    public void update(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xff counts a byte such as 0xF0 as 240, not -16. The int may wrap on
            // long input, but wrapping keeps the low eight bits the value needs.
            sum += data[i] & 0xff;
        }
    }

    public long getValue() {
        // For bytes 0x10, 0x20 and 0xF0 the sum is 288, and (-288) & 0xff = 224 (0xE0). Then 288 +
        // 224 = 512, which is 0 modulo 256. The result is always in 0..255.
        return (-sum) & 0xff;
    }
}
