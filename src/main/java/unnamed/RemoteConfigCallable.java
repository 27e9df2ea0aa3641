/*
 * Deferred factory: each call() builds a new RemoteConfigModule named "internal.remoteConfig"
 * around a RemoteConfigFunction bound to the stored provider and config name.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class RemoteConfigCallable implements Callable {
    public final ConfigProvider outer;
    public final String configName;

    public RemoteConfigCallable(ConfigProvider outer, String configName) {
        this.outer = outer;
        this.configName = configName;
    }

    public final Object call() {
        return new RemoteConfigModule("internal.remoteConfig", new RemoteConfigFunction(outer, configName));
    }
}
