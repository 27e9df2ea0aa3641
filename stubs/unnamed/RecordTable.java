package unnamed;

/** Stand-in for the table an EntryRecord is read from: byte order, offset and entry size; only the members the copies in unnamed use. */
public class RecordTable {
    public boolean bigEndian;
    public long tableOffset;
    public long entrySize;
}
