package unnamed;

/** Stand-in for the ez-vcard property scribe as EmailType names it; only the members the copies in unnamed use. */
public abstract class EntityType<T> {
    /**
     * Both arguments are dropped, whereas an ez-vcard scribe keeps its property class and name for
     * its getters.
     */
    public EntityType(Class<T> propertyClass, String propertyName) {
    }

    public abstract T createValue(String value);
}
