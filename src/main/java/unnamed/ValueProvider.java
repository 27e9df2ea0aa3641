package unnamed;

/**
 * Supplies a value of type V on demand.
 */
public interface ValueProvider<V> {

    /**
     * Return the provided value.
     *
     * @return the value
     */
    V get();

}
