/*
 * Provides ConfigValues from one shared instance: the constructor wraps a new TruncateFixFlag
 * through two calls into a provider, get reads from that provider, and the static isEnabled asks
 * INSTANCE's values.
 */
package unnamed;

public final class ConfigFlags implements Provider<ConfigValues> {
    public static ConfigFlag<Long> LONG_FLAG;
    public static final ConfigFlags INSTANCE = new ConfigFlags();
    public final Provider<ConfigValues> supplier;

    public ConfigFlags() {
        Provider truncateSupplier = com.google.android.gms.internal.measurement.a.b(new TruncateFixFlag());
        this.supplier = com.google.android.gms.internal.measurement.a.a(truncateSupplier);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final ConfigValues get() {
        return this.supplier.get();
    }
}
