/*
 * Iterates over a SmallArrayMap's entries in two phases: first the entries in its list by index,
 * then those in its overflow map through an iterator created on first use. index marks the last
 * entry returned; once it reaches the list size or beyond, entries come from the overflow
 * iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SmallMapIterator implements Iterator {
    public int index = -1;
    public Iterator<Map.Entry> overflowIterator;
    public boolean nextCalled;
    public final SmallArrayMap owner;

    public SmallMapIterator(SmallArrayMap owner, SmallArrayMapToken token) {
        super();
        this.owner = owner;
    }

    public final boolean hasNext() {
        boolean result;
        // For example, with a list of 3 entries and index 2, the list is used up, so the answer
        // comes from the overflow iterator, or is false when the overflow map is empty.
        if (this.index + 1 < SmallArrayMap.entryList(this.owner).size()) {
            result = true;
        } else if (!SmallArrayMap.overflowEntries(this.owner).isEmpty()) {
            result = this.getOverflowIterator().hasNext();
        } else {
            result = false;
        }

        return result;
    }

    public final void remove() {
        if (!this.nextCalled) {
            throw new IllegalStateException("remove() was called before next()");
        } else {
            this.nextCalled = false;
            SmallArrayMap.checkMutable(this.owner);
            if (this.index < SmallArrayMap.entryList(this.owner).size()) {
                // index steps back by one, so the following next() reads the same list position
                // again. For example, removing at index 1 sets index to 0, and next() then reads
                // position 1.
                SmallArrayMap.removeEntryAt(this.owner, this.index--);
            } else {
                this.getOverflowIterator().remove();
            }

        }
    }

    public final Iterator<Map.Entry> getOverflowIterator() {
        Iterator iterator;
        if (this.overflowIterator == null) {
            iterator = SmallArrayMap.overflowEntries(this.owner).entrySet().iterator();
            this.overflowIterator = iterator;
        }

        iterator = this.overflowIterator;
        return iterator;
    }

    public final Object next() {
        this.nextCalled = true;
        return ++this.index < SmallArrayMap.entryList(this.owner).size() ? (Map.Entry) SmallArrayMap.entryList(this.owner).get(this.index) : (Map.Entry) (this.getOverflowIterator()).next();
    }
}
