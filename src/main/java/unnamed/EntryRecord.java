/*
 * Reads one fixed-size table entry from a file, in the table's byte order, using an 8-byte scratch
 * buffer. Four fields are read at byte offsets 0, 8, 16 and 40 from the entry's start.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EntryRecord extends RecordHeader {

    public EntryRecord(RecordReader raFile, RecordTable centralDirectory, long index) throws IOException {
        ByteBuffer entryRecordMemory;
        entryRecordMemory = ByteBuffer.allocate(8);
        entryRecordMemory.order(centralDirectory.bigEndian?ByteOrder.BIG_ENDIAN:ByteOrder.LITTLE_ENDIAN);

        // The entry start is tableOffset + index * entrySize; for example, offset 64, size 64 and
        // index 2 give byte 192.
        long entryRecordStartOffset = centralDirectory.tableOffset + index * centralDirectory.entrySize;

        this.type = raFile.readWord(entryRecordMemory, entryRecordStartOffset);
        this.offset = raFile.readLong(entryRecordMemory, entryRecordStartOffset + 8);
        this.address = raFile.readLong(entryRecordMemory, entryRecordStartOffset + 16);
        this.size = raFile.readLong(entryRecordMemory, entryRecordStartOffset + 40);
    }
}
