package unnamed;

import java.util.ListIterator;

/** Stand-in for an unmodifiable list iterator: it refuses remove, set and add; only the members the copies in unnamed use. */
public abstract class UnmodifiableIterator<E> implements ListIterator<E> {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }
}
