package unnamed;

/** Stand-in for the ez-vcard Photo property: a URL or data with its media type; only the members the copies in unnamed use. */
public class PhotoProperty extends Entity {
    public final String url;
    public final byte[] data;
    public final EntityId contentType;

    public PhotoProperty(String url, EntityId contentType) {
        this.url = url;
        this.data = null;
        this.contentType = contentType;
    }

    public PhotoProperty(byte[] data, EntityId contentType) {
        this.url = null;
        this.data = data;
        this.contentType = contentType;
    }
}
