/*
 * Wraps CRC32 so callers give an end index instead of a length; call reset before each new
 * transfer, since updates accumulate.
 */
package unnamed;

import java.util.zip.CRC32;

/**
 * CRC-32 of a buffered Nano transfer (header frame and data packets); update takes the range
 * from start (inclusive) to end (exclusive).
 */
public class Checksum {
    private final CRC32 crc = new CRC32();

    public void reset() {
        crc.reset();
    }

    public void update(byte[] data, int start, int end) {
        crc.update(data, start, end - start);
    }

    public long getValue() {
        return crc.getValue();
    }
}
