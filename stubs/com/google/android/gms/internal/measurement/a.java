package com.google.android.gms.internal.measurement;

import unnamed.Provider;
import unnamed.ValueProvider;

/**
 * Stand-in for the supplier helpers of play-services-measurement-base under the short name the
 * copies in unnamed use (no served build holds it): b wraps an instance, a memoizes a supplier.
 */
public final class a {
    public static <T> Provider<T> b(final T instance) {
        return new Provider<T>() {
            @Override
            public T get() {
                return instance;
            }
        };
    }

    public static <T> Provider<T> a(final ValueProvider<T> supplier) {
        return new Provider<T>() {
            private boolean loaded;
            private T value;

            @Override
            public synchronized T get() {
                if (!loaded) {
                    value = supplier.get();
                    loaded = true;
                }
                return value;
            }
        };
    }
}
