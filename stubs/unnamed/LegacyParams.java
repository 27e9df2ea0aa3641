package unnamed;

import com.github.mangstadt.vinnie.Utils;

/** Stand-in for the old-style (vCard 2.1) parameter clean-up of vinnie's reader: whitespace may surround the "="; only the members the copies in unnamed use. */
public final class LegacyParams {
    public static String decodeValue(String value) {
        return Utils.ltrim(value);
    }

    public static String decodeName(String name) {
        return Utils.rtrim(name);
    }
}
