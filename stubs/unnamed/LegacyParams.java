package unnamed;

/** Stand-in for the old-style (vCard 2.1) parameter clean-up: whitespace may surround the "="; only the members the copies in unnamed use. */
public final class LegacyParams {
    public static String decodeValue(String value) {
        int start = 0;
        while (start < value.length() && Character.isWhitespace(value.charAt(start))) {
            start++;
        }
        return value.substring(start);
    }

    public static String decodeName(String name) {
        int end = name.length();
        while (end > 0 && Character.isWhitespace(name.charAt(end - 1))) {
            end--;
        }
        return name.substring(0, end);
    }
}
