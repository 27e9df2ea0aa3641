/*
 * Wraps an XML DOM Document as an AbstractElement value, built either from a parsed string or from
 * a ready Document. Equality, the hash code and the map form all work on the string from
 * XmlUtils.toString, so two separately parsed documents with the same serialization compare equal
 * and hash alike.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import ezvcard.util.XmlUtils;

/**
 * Stores a value that is a DOM Document.
 */
public class DocumentValue extends AbstractElement {
    public Document document;

    /**
     * Constructs from an XML document string.
     */
    public DocumentValue(final String stringValue) throws SAXException {
        this(stringValue == null ? null : XmlUtils.toDocument(stringValue));
    }

    public DocumentValue(final Document value) {
        this.document = value;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        DocumentValue that = (DocumentValue) object;
        if (document == null) {
            if (that.document != null) {
                return false;
            }
        }
        else {
            if (that.document == null) {
                return false;
            }
            else {
                // If the serialized Documents look the same, then they most likely _are_ the same.
                if (!XmlUtils.toString(document).equals(XmlUtils.toString(that.document))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns a Map<string,object> representation of this instance.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        // A null document maps to the text "null" rather than to a null value.
        m.put("value", document == null ? "null" : XmlUtils.toString(document));
        return m;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        final int mult = 31;
        // Hashes the same serialized string that equals compares, so equal values get equal
        // hashes; a null document contributes 0.
        result = mult * result + ((document == null) ? 0 : XmlUtils.toString(document).hashCode());
        return result;
    }
}
