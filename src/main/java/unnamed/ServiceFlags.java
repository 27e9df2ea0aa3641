/*
 * Provides ServiceValues from one shared instance whose supplier wraps a CollectionEnabledFlag in
 * the constructor; get returns the supplier's value and static isEnabled reads it through
 * INSTANCE.
 */
package unnamed;

public final class ServiceFlags implements Provider<ServiceValues> {
    public static final ServiceFlags INSTANCE = new ServiceFlags();
    public final Provider<ServiceValues> supplier;

    public ServiceFlags() {
        Provider mySupplier = com.google.android.gms.internal.measurement.a.b(new CollectionEnabledFlag());
        supplier = com.google.android.gms.internal.measurement.a.a(mySupplier);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final ServiceValues get() {
        return this.supplier.get();
    }
}
