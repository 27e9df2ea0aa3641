package unnamed;

import ezvcard.VCardVersion;

/** Stand-in for the ez-vcard property scribe as XmlVCardScribe names it; only the members the copies in unnamed use. */
public abstract class TextPropertyScribe<T> {
    public TextPropertyScribe(Class<T> propertyClass, String propertyName) {
    }

    public abstract T _parseText(String value, DataType dataType, PropertyParameters parameters, ParsingContext context);

    public abstract DataType getSupportedVersion(VCardVersion version);
}
