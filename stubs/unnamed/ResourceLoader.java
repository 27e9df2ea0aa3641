package unnamed;

import android.content.Context;

/** Stand-in for a resource loader for one id over a settings and a cache store; only the members the copies in unnamed use. */
public class ResourceLoader {
    public final Context context;
    public final ConfigStore settings;
    public final ConfigStore cache;
    public final String id;

    public ResourceLoader(Context context, ConfigStore settings, ConfigStore cache, String id) {
        this.context = context;
        this.settings = settings;
        this.cache = cache;
        this.id = id;
    }

    public static ResourceLoader create(Context context, ConfigStore settings, ConfigStore cache, String id) {
        return new ResourceLoader(context, settings, cache, id);
    }
}
