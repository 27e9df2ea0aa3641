package unnamed;

/** Stand-in for the ez-vcard media type of a binary property: media type, type value, extension; only the members the copies in unnamed use. */
public class EntityId {
    public final String mediaType;
    public final String value;
    public final String extension;

    public EntityId(String mediaType, String value, String extension) {
        this.mediaType = mediaType;
        this.value = value;
        this.extension = extension;
    }

    public static EntityId create(String mediaType, String value, String extension) {
        return new EntityId(mediaType, value, extension);
    }

    public static EntityId of(String mediaType, String value, String extension) {
        return new EntityId(mediaType, value, extension);
    }
}
