package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** Stand-in for a positioned reader of 4- and 8-byte words in a file; only the members the copies in unnamed use. */
public class RecordReader {
    public FileChannel channel;

    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        buffer.limit(length);
        while (buffer.remaining() > 0) {
            int read = channel.read(buffer, offset);
            if (read == -1) {
                throw new EOFException();
            }
            offset += read;
        }
        buffer.position(0);
    }
}
