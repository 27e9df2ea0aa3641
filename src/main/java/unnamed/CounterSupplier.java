/*
 * Singleton provider whose get returns the result of CachedFlagsSupplier.isFlagEnabled(), boxed as
 * an Object.
 */
package unnamed;

public final class CounterSupplier implements ValueProvider {
    /** Singleton instance. */
    public static final CounterSupplier INSTANCE = new CounterSupplier();

    @Override
    public final Object get() {
        ConfigFlag<Long> flag = ConfigFlags.LONG_FLAG;
        return CachedFlagsSupplier.isFlagEnabled();
    }
}
