/*
 * Bidirectional list-style iterator over positions 0 to size-1: subclasses supply get(i), and the
 * cursor sits between elements, moving forward in next and back in previous.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class IndexedIterator<E> extends UnmodifiableIterator<E> {
    public final int size;
    public int position;

    public IndexedIterator(int size, int position) {
        // The start position is checked against size before any field is set, so a bad start fails
        // at construction.
        Preconditions.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    public abstract E get(int i);

    @Override
    public final boolean hasNext() {
        return this.position < this.size;
    }

    @Override
    public final E next() {
        if (hasNext()) {
            // Returns the element at the old position and then advances; with size 3 and position
            // 2, next returns get(2) and position becomes 3, ending iteration.
            int i = this.position;
            this.position = i + 1;
            return get(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.position;
    }

    @Override
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override
    public final E previous() {
        if (hasPrevious()) {
            // Steps back before reading, so previous right after next returns the same element
            // again.
            this.position--;
            return get(this.position);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        return this.position - 1;
    }
}
