package unnamed;

/** Stand-in for the fields of one table entry; only the members the copies in unnamed use. */
public class RecordHeader {
    public long type;
    public long offset;
    public long address;
    public long size;
}
