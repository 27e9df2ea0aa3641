package unnamed;

import android.content.Context;

/** Stand-in for a resource loader for one id over a settings and a cache store; only the members the copies in unnamed use. */
public class ResourceLoader {
    public static ResourceLoader create(Context context, ConfigStore settings, ConfigStore cache, String id) {
        return new ResourceLoader();
    }
}
