/*
 * Single shared ValueProvider whose get returns FlagValueSource's current value on each call.
 */
package unnamed;

public final class DefaultSupplier2 implements ValueProvider {
    public static final DefaultSupplier2 INSTANCE = new DefaultSupplier2();

    @Override
    public final Object get() {
        final FlagCache<Long> longCache = FlagRegistry.longCache;
        return FlagValueSource.currentValue();
    }
}
