/*
 * Delegates unescaping to vinnie's VObjectPropertyValues.
 */
package unnamed;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

/** Stand-in for the unescaping of a vCard text value read by XmlVCardScribe: vinnie's; only the members the copies in unnamed use. */
public final class XmlText {
    public static String normalize(String value) {
        return VObjectPropertyValues.unescape(value);
    }
}
