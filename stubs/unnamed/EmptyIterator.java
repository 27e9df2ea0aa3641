package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Stand-in for an iterator over nothing; only the members the copies in unnamed use. */
public final class EmptyIterator implements Iterator<Object> {
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
