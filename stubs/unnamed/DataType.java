package unnamed;

/** Stand-in for the ez-vcard data type of a property value; only the members the copies in unnamed use. */
public class DataType {
    public static final DataType DEFAULT = new DataType();
}
