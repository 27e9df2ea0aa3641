/*
 * Holds one shared provider of FeatureFlag values. The constructor wraps a new FeatureFlagImpl
 * with two measurement helpers, get delegates to the result, and isEnabled reads the flag through
 * the shared instance.
 */
package unnamed;

public final class FeatureFlags2 implements ValueProvider<FeatureFlag> {
    public static final FeatureFlags2 instance = new FeatureFlags2();

    public final ValueProvider<FeatureFlag> delegate;

    public FeatureFlags2() {
        ValueProvider provider = com.google.android.gms.internal.measurement.a.b(new FeatureFlagImpl());
        this.delegate = com.google.android.gms.internal.measurement.a.a(provider);
    }

    public static boolean isEnabled() {
        return instance.get().isEnabled();
    }

    @Override
    public final FeatureFlag get() {
        return delegate.get();
    }
}
