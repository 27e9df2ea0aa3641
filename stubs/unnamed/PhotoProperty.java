package unnamed;

/** Stand-in for the ez-vcard Photo property, made from a URL or data; only the members the copies in unnamed use. */
public class PhotoProperty extends Entity {
    /**
     * Both constructors drop their arguments, unlike ez-vcard's Photo, which keeps them.
     */
    public PhotoProperty(String url, EntityId contentType) {
    }

    public PhotoProperty(byte[] data, EntityId contentType) {
    }
}
