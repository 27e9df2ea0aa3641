/*
 * Turns a vCard XML property's text into a DocumentValue. The text is first normalized through
 * XmlText, then parsed, and a SAXException from parsing becomes a CannotParseException with code
 * 21.
 */
package unnamed;

import ezvcard.VCardVersion;
import ezvcard.io.CannotParseException;

import org.xml.sax.SAXException;

/**
 * Scribe for XML properties.
 */
public class XmlVCardScribe extends TextPropertyScribe<DocumentValue> {
  public XmlVCardScribe() {
    super(DocumentValue.class, "XML");
  }

  @Override
  public DocumentValue _parseText(String value, DataType dataType, PropertyParameters parameters, ParsingContext context) {
    value = XmlText.normalize(value);
    try {
      return new DocumentValue(value);
    } catch (SAXException e) {
      // Only the code is passed on, with no message arguments; the SAXException itself is not
      // attached.
      throw new CannotParseException(21, new Object[0]);
    }
  }

  @Override
  public DataType getSupportedVersion(VCardVersion oldVersion) {
    // Returns DEFAULT for every vCard version.
    return DataType.DEFAULT;
  }
}
