package unnamed;

/** Stand-in for an ez-vcard extended (X-) property with its name; only the members the copies in unnamed use. */
public class ExtendedProperty extends TextElement {
    public final String propertyName;

    public ExtendedProperty(String propertyName, String value) {
        super(value);
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
