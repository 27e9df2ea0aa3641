package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for maps-utils MapObjectManager: the objects on a map grouped in collections; only the members the copies in unnamed use. */
public abstract class MapObjectRegistry<O, C extends MapObjectRegistry.Collection> {
    public final MapHandle map;
    public final Map<O, C> collectionsByObject = new HashMap<>();

    public MapObjectRegistry(MapHandle map) {
        this.map = map;
        // Runs at once, before any subclass field initializers, whereas maps-utils
        // MapObjectManager posts this to the main looper.
        bindListeners();
    }

    public abstract void bindListeners();

    public abstract void removeMarker(O object);

    public class Collection {
        public final Set<O> objects = new LinkedHashSet<>();

        public void add(O object) {
            objects.add(object);
            collectionsByObject.put(object, (C) this);
        }
    }
}
