package unnamed;

/** Stand-in for the ez-vcard binary property scribe: how its values are made; only the members the copies in unnamed use. */
public abstract class BaseEntityType<T extends Entity, U> {
    /**
     * Both arguments are dropped; ez-vcard's scribe keeps class and name.
     */
    public BaseEntityType(Class<T> propertyClass, String propertyName) {
    }

    public abstract U createValue(String value);

    public abstract U createLabel(String label);

    public abstract U createKey(String key);

    public abstract T createFromString(String value, U contentType);

    public abstract T createFromBytes(byte[] data, U contentType);
}
