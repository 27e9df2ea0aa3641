/*
 * Hands out the iterator from EmptyIterables.emptyIterator() on each call.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements Iterable<Object> {
    @Override
    public final Iterator<Object> iterator() {
        return EmptyIterables.emptyIterator();
    }
}
