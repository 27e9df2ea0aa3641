package unnamed;

import ezvcard.VCardVersion;

/** Stand-in for the ez-vcard property scribe as XmlVCardScribe names it; only the members the copies in unnamed use. */
public abstract class TextPropertyScribe<T> {
    public final Class<T> propertyClass;
    public final String propertyName;

    public TextPropertyScribe(Class<T> propertyClass, String propertyName) {
        this.propertyClass = propertyClass;
        this.propertyName = propertyName;
    }

    public abstract T _parseText(String value, DataType dataType, PropertyParameters parameters, ParsingContext context);

    public abstract DataType getSupportedVersion(VCardVersion version);
}
