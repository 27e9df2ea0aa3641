/*
 * Singleton provider whose get returns Clock.now(), boxed as an Object for callers.
 */
package unnamed;

public final class TimestampSupplier implements ValueProvider {
    /** Singleton instance. */
    public static final TimestampSupplier INSTANCE = new TimestampSupplier();

    @Override
    public final Object get() {
        ConfigFlag<Long> flag = ConfigFlags.LONG_FLAG;
        return Clock.now();
    }
}
