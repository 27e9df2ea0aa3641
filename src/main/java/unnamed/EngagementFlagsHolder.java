/*
 * Exposes a static switch backed by a provider built from MeasurementFlags2. The constructor wraps
 * that provider through two helper calls, and both isEnabled and zza read through the resulting
 * delegate.
 */
package unnamed;

public final class EngagementFlagsHolder implements Provider<MeasurementFlagsProvider> {
    public static final EngagementFlagsHolder INSTANCE = new EngagementFlagsHolder();
    public final Provider<MeasurementFlagsProvider> delegate;

    public EngagementFlagsHolder() {
        Provider factory = com.google.android.gms.internal.measurement.a.b(new MeasurementFlags2());
        this.delegate = com.google.android.gms.internal.measurement.a.a(factory);
    }

    public static boolean isEnabled() {
        return INSTANCE.zza().zza();
    }

    @Override
    public final MeasurementFlagsProvider zza() {
        return this.delegate.zza();
    }
}
