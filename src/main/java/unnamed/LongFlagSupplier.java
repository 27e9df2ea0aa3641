/*
 * Stateless ValueProvider singleton; each get call returns FeatureFlags.longValue() read anew,
 * with nothing stored here.
 */
package unnamed;

public final class LongFlagSupplier implements ValueProvider {
    public static final LongFlagSupplier INSTANCE = new LongFlagSupplier();

    public LongFlagSupplier() {
    }

    @Override
    public final Object get() {
        FlagCache<Long> flagCache = FlagRegistry.longFlag;
        return FeatureFlags.longValue();
    }
}
