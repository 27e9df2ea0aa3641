/*
 * Singleton Provider whose get forwards to a delegate built from a new MeasurementFlags by the
 * helper's b and then a. enableService calls isComplete, discards its result and always returns
 * true. isServiceEnabled returns the delegate check's isFailed value.
 */
package unnamed;

/**
 * Provider for measurement service flags.
 */

public final class ServiceFlagsProvider implements Provider<CompletionCheck> {
    public static final ServiceFlagsProvider INSTANCE = new ServiceFlagsProvider();
    public final Provider<CompletionCheck> delegate = com.google.android.gms.internal.measurement.a.a(com.google.android.gms.internal.measurement.a.b(new MeasurementFlags()));

    public static boolean enableService() {
        INSTANCE.get().isComplete();
        return true;
    }

    public static boolean isServiceEnabled() {
        return INSTANCE.get().isFailed();
    }

    @Override
    public final CompletionCheck get() {
        return delegate.get();
    }
}
