/*
 * Stores several values per key in a delegate map from key to list, passing keys through
 * normalizeKey on each public lookup. getList hands out live WrappedList views that write through:
 * a view whose list turns non-empty puts that list into the map, and one that turns empty removes
 * its key. A view made before its key existed re-reads the map on each access while it is empty,
 * so it picks up a list that add creates later. Sublists and iterators remember the list they
 * started from and throw ConcurrentModificationException if it was swapped out.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 *
 * A map that holds a list of values for each key.
 *
 */
public class MultiValueMap<K, V> implements Iterable<Map.Entry<K, List<V>>> {
    /**
     * Static accessor the inner views use to reach the enclosing instance's delegate map.
     */
    public static Map getMap(MultiValueMap multiMap) {
        return multiMap.map;
    }

    /**
     * List view over the values of one key. A root view (null parent) owns the key's list, while a
     * sublist view points at the root view and hands its map bookkeeping to it.
     */
    public class WrappedList extends AbstractCollection<V> implements List<V> {

        /**
         * Backing list; for a root view, refresh replaces it with the map's list while it is
         * empty.
         */
        public List<V> list;

        public final MultiValueMap<K, V>.WrappedList parent;

        /**
         * The root view's list at the time this sublist was made; refresh throws if the root later
         * holds a different list.
         */
        public final List<V> expectedList;

        public final K key;

        /**
         * The parent is either null or a root view, which subList ensures by always passing the
         * root.
         */
        public WrappedList(K key1, List<V> list1, MultiValueMap<K, V>.WrappedList parent) {
            key = key1;
            list = list1;
            this.parent = parent;
            this.expectedList = parent == null ? null : parent.getDelegate();
        }

        /**
         * Called after a list goes from empty to non-empty; the walk ends at the root, which
         * stores its list under the key. For example, getList("k") on an absent key followed by
         * add("x") puts that new list into the map.
         */
        public void linkToParent() {
            if (parent != null) {
                parent.linkToParent();
            } else {
                getMap(MultiValueMap.this).put(key, list);
            }
        }

        /**
         * wasEmpty is read before inserting, so the root is linked only for the first element.
         */
        public void add(int index, V element) {
            refresh();
            boolean wasEmpty = getDelegate().isEmpty();
            getDelegate().add(index, element);
            if (wasEmpty) {
                linkToParent();
            }
        }

        /**
         * size() refreshes first, so an empty root view adopts a list added to the map in the
         * meantime before inserting.
         */
        public boolean addAll(int index, Collection<? extends V> c) {
            if (c.isEmpty()) {
                return false;
            }
            int size = size();
            boolean changed = getDelegate().addAll(index, c);
            if (changed && size == 0) {
                linkToParent();
            }
            return changed;
        }

        /**
         * For a sublist this clears its range in the root's list, and the root then drops the key
         * only if nothing remains.
         */
        public void clear() {
            if (size() == 0) {
                return;
            }
            list.clear();
            removeFromParentIfEmpty();
        }

        public boolean contains(Object o) {
            refresh();
            return list.contains(o);
        }

        public boolean containsAll(Collection<?> c) {
            refresh();
            return list.containsAll(c);
        }

        /**
         * Compares the backing list with o, so a view equals any List holding the same elements in
         * the same order; hashCode uses the list's hash to match.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            refresh();
            return list.equals(o);
        }

        public V get(int index) {
            refresh();
            return getDelegate().get(index);
        }

        /**
         * Sublists refresh the root first and fail if its list changed since they were made. A
         * root view swaps in the map's list only while its own list is empty, so a non-empty view
         * keeps its list even if the key was replaced in the map.
         */
        public void refresh() {
            if (parent != null) {
                parent.refresh();
                if (parent.getDelegate() != expectedList) {
                    throw new ConcurrentModificationException();
                }
            } else if (list.isEmpty()) {
                List<V> newList = MultiValueMap.this.map.get(key);
                if (newList != null) {
                    list = newList;
                }
            }
        }

        public int hashCode() {
            refresh();
            return list.hashCode();
        }

        public int indexOf(Object o) {
            refresh();
            return getDelegate().indexOf(o);
        }

        public Iterator<V> iterator() {
            refresh();
            return new WrappedListIterator();
        }

        /**
         * Counterpart of linkToParent: only the root removes the key, and only when its own list
         * is empty, so removing from a sublist drops the key once the whole key list is empty.
         */
        public void removeFromParentIfEmpty() {
            if (parent != null) {
                parent.removeFromParentIfEmpty();
            } else if (list.isEmpty()) {
                getMap(MultiValueMap.this).remove(key);
            }
        }

        public int lastIndexOf(Object o) {
            refresh();
            return getDelegate().lastIndexOf(o);
        }

        public ListIterator<V> listIterator() {
            refresh();
            return new WrappedListIterator();
        }

        /**
         * An out-of-range index throws before the map is touched; with elements left, the
         * bookkeeping call does nothing.
         */
        public V remove(int index) {
            refresh();
            V value = getDelegate().remove(index);
            removeFromParentIfEmpty();
            return value;
        }

        /**
         * An empty argument returns false early without refreshing.
         */
        public boolean removeAll(Collection<?> c) {
            if (c.isEmpty()) {
                return false;
            }
            refresh();
            boolean changed = list.removeAll(c);
            if (changed) {
                removeFromParentIfEmpty();
            }
            return changed;
        }

        public boolean retainAll(Collection<?> c) {
            refresh();
            boolean changed = list.retainAll(c);
            if (changed) {
                removeFromParentIfEmpty();
            }
            return changed;
        }

        public V set(int index, V element) {
            refresh();
            return getDelegate().set(index, element);
        }

        public int size() {
            refresh();
            return list.size();
        }

        /**
         * Passes the root as parent whether called on a root view or on a sublist, so nesting
         * never goes beyond one level and every view shares the root's key:
         * getList("k").subList(0,2).subList(0,1) has the root view as its parent.
         */
        public List<V> subList(int fromIndex, int toIndex) {
            refresh();
            return new WrappedList(getKey(), getDelegate().subList(fromIndex, toIndex), getParent() == null ? this : getParent());
        }

        public String toString() {
            refresh();
            return list.toString();
        }

        public ListIterator<V> listIterator(int index) {
            refresh();
            return new WrappedListIterator(index);
        }

        public boolean remove(Object o) {
            refresh();
            boolean removed = list.remove(o);
            if (removed) {
                removeFromParentIfEmpty();
            }
            return removed;
        }

        /**
         * Links to the map only when this add turned an empty list into a one-element list.
         */
        public boolean add(V o) {
            refresh();
            boolean wasEmpty = list.isEmpty();
            boolean changed = list.add(o);
            if (changed && wasEmpty) {
                linkToParent();
            }
            return changed;
        }

        public boolean addAll(Collection<? extends V> c) {
            if (c.isEmpty()) {
                return false;
            }
            int oldSize = size();
            boolean changed = list.addAll(c);
            if (changed && oldSize == 0) {
                linkToParent();
            }
            return changed;
        }

        public MultiValueMap<K, V>.WrappedList getParent() {
            return parent;
        }

        public List<V> getDelegate() {
            return list;
        }

        public K getKey() {
            return key;
        }

        /**
         * Iterator over the list captured at creation. Every method except remove first checks,
         * through refresh, that the view still holds that list and throws
         * ConcurrentModificationException if it does not.
         */
        public class WrappedListIterator implements ListIterator<V> {
            public final List<V> list;

            public final ListIterator<V> iterator;

            public WrappedListIterator() {
                list = WrappedList.this.list;
                iterator = list.listIterator();
            }

            public ListIterator<V> delegate() {
                checkForComodification();
                return iterator;
            }

            /**
             * wasEmpty is taken before the insert, so the first element added through the iterator
             * links the list into the map.
             */
            public void add(V o) {
                boolean wasEmpty = WrappedList.this.isEmpty();
                delegate().add(o);
                if (wasEmpty) {
                    WrappedList.this.linkToParent();
                }
            }

            public void checkForComodification() {
                WrappedList.this.refresh();
                if (WrappedList.this.list != list) {
                    throw new ConcurrentModificationException();
                }
            }

            public boolean hasNext() {
                checkForComodification();
                return iterator.hasNext();
            }

            public boolean hasPrevious() {
                return delegate().hasPrevious();
            }

            public V next() {
                checkForComodification();
                return iterator.next();
            }

            public int nextIndex() {
                return delegate().nextIndex();
            }

            public V previous() {
                return delegate().previous();
            }

            public int previousIndex() {
                return delegate().previousIndex();
            }

            /**
             * Removing the last element through the iterator drops the key from the map.
             */
            public void remove() {
                iterator.remove();
                WrappedList.this.removeFromParentIfEmpty();
            }

            public void set(V o) {
                delegate().set(o);
            }

            public WrappedListIterator(int index) {
                list = WrappedList.this.list;
                iterator = list.listIterator(index);
            }
        }
    }

    /**
     * Delegate map from normalized key to its value list; WrappedList views write into these lists
     * directly.
     */
    public final Map<K, List<V>> map;

    /**
     * Create a new multi value map backed by a {@link LinkedHashMap}.
     */
    public MultiValueMap() {
        this(new LinkedHashMap<K, List<V>>());
    }

    /**
     * Return the first value for the given key.
     *
     * @param key
     *     the key
     *
     * @return the first value for the specified key, or {@code null}
     */
    public V getFirst(K key) {
        K normalizedKey = normalizeKey(key);
        List<V> list = map.get(normalizedKey);
        return list == null ? null : list.get(0);
    }

    /**
     * Return a {@link List} of values for the given key.
     *
     * @param key
     *     the key
     *
     * @return a list of values for the specified key
     */
    public List<V> getList(K key) {
        K normalizedKey = normalizeKey(key);
        List<V> list = map.get(normalizedKey);
        // A missing key gets a fresh detached list that enters the map only when something is
        // added through the view.
        if (list == null) {
            list = new ArrayList<V>(0);
        }
        return new WrappedList(normalizedKey, list, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance with an identical map is never
        // equal to a base-class instance.
        if (getClass() != o.getClass()) {
            return false;
        }
        MultiValueMap<?, ?> other = (MultiValueMap<?, ?>) o;
        return map.equals(other.map);
    }

    /**
     * Add the given value to the list of values for the given key (which may be created if needed).
     *
     * @param key
     *     the key
     * @param value
     *     the value to add
     */
    public void add(K key, V value) {
        K normalizedKey = normalizeKey(key);
        List<V> list = map.get(normalizedKey);
        // Lists are created on the first value, so a key added this way is present only with at
        // least one value.
        if (list == null) {
            list = new ArrayList<V>();
            map.put(normalizedKey, list);
        }
        list.add(value);
    }

    /**
     * Remove all values for the given key.
     *
     * @param key
     *     the key
     *
     * @return the {@code non-null} values that were removed
     */
    public List<V> remove(K key) {
        K normalizedKey = normalizeKey(key);
        // The key is removed first, and the detached list is cleared after being copied, so root
        // views still holding it become empty and re-read the map on their next access.
        List<V> list = map.remove(normalizedKey);
        if (list == null) {
            return Collections.emptyList();
        }
        // The caller gets a snapshot that neither changes with the map nor can be modified.
        List<V> result = Collections.unmodifiableList(new ArrayList<V>(list));
        list.clear();
        return result;
    }

    @Override
    public Iterator<Map.Entry<K, List<V>>> iterator() {
        // Wraps each entry so value lists are handed out read-only; setValue and remove throw
        // UnsupportedOperationException.
        final Iterator<Map.Entry<K, List<V>>> entries = map.entrySet().iterator();
        return new Iterator<Map.Entry<K, List<V>>>() {

            @Override
            public Map.Entry<K, List<V>> next() {
                final Map.Entry<K, List<V>> entry = entries.next();
                return new Map.Entry<K, List<V>>() {

                    @Override
                    public List<V> getValue() {
                        return Collections.unmodifiableList(entry.getValue());
                    }

                    @Override
                    public List<V> setValue(List<V> value) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public K getKey() {
                        return entry.getKey();
                    }

                };
            }

            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

        };
    }

    /**
     * remove and add each normalize the key themselves. A null value leaves the key absent:
     * replaceValues("k", null) on k=[1,2] returns [1,2] and removes k.
     */
    public List<V> replaceValues(K key, V value) {
        List<V> oldValues = remove(key);
        if (value != null) {
            add(key, value);
        }
        return oldValues;
    }

    /**
     * Return a {@link Collection} of all values of this map.
     *
     * @return a {@code non-null} collection of values
     */
    public List<V> values() {
        // Concatenates each key's list in the map's iteration order, which is insertion order for
        // the default LinkedHashMap.
        List<V> result = new ArrayList<V>();
        for (List<V> key : map.values()) {
            result.addAll(key);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Get the total number of entries in the map including the size of each value.
     *
     * @return the total size of the map
     */
    public int size() {
        // Counts values, not keys: {a=[1,2], b=[3]} gives 3.
        int result = 0;
        for (List<V> list : map.values()) {
            result += list.size();
        }
        return result;
    }

    /**
     * Constructor with an underlying map that will be used as the delegate for the implementation.
     *
     * @param map
     *     a map
     */
    public MultiValueMap(Map<K, List<V>> map) {
        // The given map is used as it is, so lists already in it are read and modified by this
        // instance.
        super();
        this.map = map;
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    /**
     * Sub-classes can convert the key to a "canonical" representation, e.g. by normalizing the case. The default
     * implementation is the identity transformation.
     *
     * @param key
     *     the value passed into the public methods
     *
     * @return the normalized key to use internally
     */
    public K normalizeKey(K key) {
        // WrappedList does not call this, since it already holds the normalized key.
        return key;
    }

    @Override
    public String toString() {
        return map.toString();
    }

}
