/*
 * Holds a context and two ConfigStore instances and passes them, with a caller-supplied id, to
 * ResourceLoader.create, so the loaders it makes differ only by id.
 */
package unnamed;

import android.content.Context;

public class ResourceLoaderFactory {
    public final Context context;
    public final ConfigStore settings;
    public final ConfigStore cache;

    public ResourceLoaderFactory(Context context, ConfigStore settings, ConfigStore cache) {
        this.context = context;
        this.settings = settings;
        this.cache = cache;
    }

    public ResourceLoader createLoader(String id) {
        return ResourceLoader.create(this.context, this.settings, this.cache, id);
    }
}
