/*
 * Shares one provider of FlagProvider, built in the constructor from a FlagProviderFactory, and
 * reads its flag through a static shortcut.
 */
package unnamed;

public final class FlagSupplier implements Provider<FlagProvider> {
    public final Provider<FlagProvider> provider;
    public static final FlagSupplier INSTANCE = new FlagSupplier();

    public FlagSupplier() {
        Provider supplier = com.google.android.gms.internal.measurement.a.b(new FlagProviderFactory());
        this.provider = com.google.android.gms.internal.measurement.a.a(supplier);
    }

    public static boolean isEnabled() {
        // Resolves the FlagProvider through the shared instance on every call.
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final FlagProvider get() {
        // Delegates to the wrapped provider built in the constructor.
        return this.provider.get();
    }
}
