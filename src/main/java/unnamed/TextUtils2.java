/*
 * String helpers. join writes each element's string form with the separator between elements; it
 * gives an empty string for an empty collection and "null" for null elements. toLowerCaseMap
 * returns a new map with keys and values lower-cased and nulls kept as null.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class TextUtils2 {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String join(Collection<?> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object value : collection) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(value);
            first = false;
        }
        return sb.toString();
    }

    public static Map<String, String> toLowerCaseMap(Map<String, String> map) {
        Map<String, String> res = new HashMap<>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Lower-casing uses the default locale. Keys that differ only in case collide, and the
            // later entry in iteration order wins.
            String key = entry.getKey() == null ? null : entry.getKey().toLowerCase();
            String value = entry.getValue() == null ? null : entry.getValue().toLowerCase();
            res.put(key, value);
        }

        return res;
    }
}
