/*
 * Resolves a typed flag value, preferring an explicit override, then a loaded value, then the
 * stored default. resolve returns the default at once when SharedTextureHolder.texture is null. On
 * the main thread it only reads the value cached earlier. On any other thread it first refreshes
 * the cached value of every flag from FlagRegistry by calling its loader, then loads its own value
 * directly. CACHING_LOCK is static, so all flags share it when their caches are read or written.
 */
package unnamed;

import androidx.annotation.GuardedBy;

import java.util.List;

public final class FlagCache<V> {
    public final String name;
    public final V defaultValue;
    public final ValueProvider<V> loader;
    public final V secondaryDefault;
    public final Object overrideLock = new Object();

    @GuardedBy("overrideLock")
    public volatile V overrideValue = null;

    public static final Object CACHING_LOCK = new Object();

    @GuardedBy("cachingLock")
    public volatile V cachedValue = null;

    /**
     * Both casts to V are unchecked, so an argument of the wrong type is not caught here.
     */
    public FlagCache(String name, Object defaultValue, Object secondaryDefault, ValueProvider loader, FlagOptions options) {
        this.name = name;
        this.defaultValue = (V) defaultValue;
        this.loader = loader;
        this.secondaryDefault = (V) secondaryDefault;
    }

    public final V resolve(V override) {
        synchronized (overrideLock) {
        }
        // A non-null override is returned before any loading or locking.
        if (override != null) {
            return override;
        }

        if (SharedTextureHolder.texture != null) {
            synchronized (CACHING_LOCK) {
                // The main thread never calls a loader and only reads the cache, for example null
                // gives defaultValue.
                if (ColorTexture.isMainThread()) {
                    return cachedValue == null ? defaultValue : cachedValue;
                }
            }
            try {
                // Refresh the cached value of every registered flag
                for (FlagCache flagHolder : (List<FlagCache>) FlagRegistry.getFlags()) {
                    if (ColorTexture.isMainThread()) {
                        throw new IllegalStateException(
                                "Refreshing flag cache must be done on a worker thread.");
                    }
                    // Stays null when a flag has no loader or its loader throws
                    // IllegalStateException, which resets that flag's cache to the default
                    // fallback.
                    Object flagValue = null;
                    try {
                        ValueProvider provider = flagHolder.loader;
                        if (provider != null) {
                            flagValue = provider.get();
                        }
                    } catch (IllegalStateException ignore) {
                    }
                    synchronized (CACHING_LOCK) {
                        flagHolder.cachedValue = flagValue;
                    }
                }
            } catch (SecurityException ignore) {
            }

            // This value comes from a fresh loader call, not from the cache just written, and
            // either exception yields defaultValue.
            ValueProvider<V> provider = loader;
            if (provider == null) {
                return defaultValue;
            } else {
                try {
                    return provider.get();
                } catch (SecurityException | IllegalStateException e) {
                    return defaultValue;
                }
            }
        }

        return defaultValue;
    }

    public final String getName() {
        return name;
    }
}
