/*
 * Builds flag values that keep only their default; the source URI and flag names are never read
 * here.
 */
package unnamed;

import android.net.Uri;

/** Stand-in for the measurement flag factory of one configuration package (obfuscated); only the members the copies in unnamed use. */
public class FlagFactory {
    public FlagFactory(Uri source) {
    }

    public FlagFactory build() {
        return this;
    }

    public FlagValue<Boolean> createBoolean(String name, boolean defaultValue) {
        return new FlagValue<>(name, defaultValue);
    }

    public FlagValue<Boolean> createFlag(String name, boolean defaultValue) {
        return createBoolean(name, defaultValue);
    }

    public FlagValue<Boolean> booleanFlag(String name, boolean defaultValue) {
        return createBoolean(name, defaultValue);
    }

    public FlagValue<Boolean> defineBoolean(String name, boolean defaultValue) {
        return createBoolean(name, defaultValue);
    }

    public FlagValue<Long> createLong(String name, long defaultValue) {
        return new FlagValue<>(name, defaultValue);
    }

    public FlagValue<Long> longFlag(String name, long defaultValue) {
        return createLong(name, defaultValue);
    }
}
