package unnamed;

/** Stand-in for the unescaping of a vCard text value read by XmlVCardScribe; only the members the copies in unnamed use. */
public final class XmlText {
    public static String normalize(String value) {
        StringBuilder text = new StringBuilder(value.length());
        boolean escaped = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (escaped) {
                text.append(c == 'n' || c == 'N' ? '\n' : c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
