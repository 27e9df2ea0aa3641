package unnamed;

/** Stand-in for the ez-vcard media type of a binary property; only the members the copies in unnamed use. */
public class EntityId {
    /**
     * Both factories ignore their arguments and give a new, empty object, while ez-vcard media
     * types keep the value, media type and extension.
     */
    public static EntityId create(String mediaType, String value, String extension) {
        return new EntityId();
    }

    public static EntityId of(String mediaType, String value, String extension) {
        return new EntityId();
    }
}
