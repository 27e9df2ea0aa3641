package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for GoogleApiManager: its client connections by API key; only the members the copies in unnamed use. */
public class ApiManager {
    public final Map<Object, TaskOwner> connections = new ConcurrentHashMap<>();

    public static Map<Object, TaskOwner> getConnections(ApiManager manager) {
        return manager.connections;
    }
}
