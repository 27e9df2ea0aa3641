/*
 * Singleton provider whose get returns ElapsedClock.now(), boxed as an Object for callers.
 */
package unnamed;

public final class ElapsedTimeSupplier implements ValueProvider {
    /** Singleton instance. */
    public static final ElapsedTimeSupplier INSTANCE = new ElapsedTimeSupplier();

    @Override
    public final Object get() {
        ConfigFlag<Long> flag = ConfigFlags.LONG_FLAG;
        return ElapsedClock.now();
    }
}
