package unnamed;

/** Stand-in for the ez-vcard property scribe as EmailType names it; only the members the copies in unnamed use. */
public abstract class EntityType<T> {
    public final Class<T> propertyClass;
    public final String propertyName;

    public EntityType(Class<T> propertyClass, String propertyName) {
        this.propertyClass = propertyClass;
        this.propertyName = propertyName;
    }

    public abstract T createValue(String value);
}
