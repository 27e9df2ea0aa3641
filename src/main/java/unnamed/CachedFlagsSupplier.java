/*
 * Shared Flags provider whose get delegates to a provider built once, in the constructor, by
 * passing a new FlagsFactory through two wrapping calls. The static helpers always read through
 * the shared INSTANCE.
 */
package unnamed;

public final class CachedFlagsSupplier implements Provider<Flags> {
    public static final CachedFlagsSupplier INSTANCE = new CachedFlagsSupplier();

    public final Provider<Flags> provider;

    public CachedFlagsSupplier() {
        Provider factory = com.google.android.gms.internal.measurement.a.b(new FlagsFactory());
        provider = com.google.android.gms.internal.measurement.a.a(factory);
    }

    /**
     * Invokes {@link Flags#reset()} on the cached Flag
     *
     * @return {@link Boolean#TRUE}
     */
    public static boolean resetFlags() {
        // Calls isAvailable and drops its result, so the method returns true whatever the flags
        // hold.
        CachedFlagsSupplier.INSTANCE.get().isAvailable();
        return true;
    }

    /**
     * @return result of invoking {@link Flags#isEnabled()} on the cached Flag
     */
    public static boolean isFlagEnabled() {
        // Reports isPackageSideScreenEnabled on the shared instance's Flags.
        return CachedFlagsSupplier.INSTANCE.get().isPackageSideScreenEnabled();
    }

    @Override
    public final Flags get() {
        return this.provider.get();
    }
}
