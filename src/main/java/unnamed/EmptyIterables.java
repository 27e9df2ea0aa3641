package unnamed;

import java.util.Iterator;

/**
 * Utilities for empty Iterables and Iterators.
 */
public final class EmptyIterables {
    
    /**
     * Shared instances that hold no elements, so one copy serves every element type.
     */
    public static final Iterator<Object> EMPTY_ITERATOR = new EmptyIterator();

    
    public static final Iterable<Object> EMPTY_ITERABLE = new EmptyIterable();


    /**
     * Returns a singleton empty Iterable.
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> emptyIterable() {
        // The unchecked cast is safe in practice because the iterable never yields an element.
        return (Iterable<T>) EMPTY_ITERABLE;
    }


    /**
     * Returns a singleton empty Iterator.
     */
    @SuppressWarnings("rawtypes")
    public static Iterator emptyIterator() {
        return EMPTY_ITERATOR;
    }

}
