/*
 * Returns the first element of an iterable, or the default when it has none; a null iterable
 * throws.
 */
package unnamed;

import java.util.Iterator;

public final class Iterables {
    public static <T> T firstOrNull(Iterable<T> iterable, T defaultValue) {
        Iterator<T> it = iterable.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return defaultValue;
    }
}
