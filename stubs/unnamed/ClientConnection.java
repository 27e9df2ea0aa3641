package unnamed;

/** Stand-in for one connection of GoogleApiManager: its manager, API key and client; only the members the copies in unnamed use. */
public class ClientConnection {
    public ApiManager manager;
    public Object apiKey;
    public com.google.android.gms.common.api.a.f client;

    public static Object getApiKey(ClientConnection connection) {
        return connection.apiKey;
    }

    public static void setConnected(ClientConnection connection, boolean connected) {
    }

    public static com.google.android.gms.common.api.a.f getClient(ClientConnection connection) {
        return connection.client;
    }

    public static void onClientReady(ClientConnection connection) {
        TaskOwner owner = connection.manager.connections.get(connection.apiKey);
        if (owner != null) {
            TaskOwner.runTask(owner);
        }
    }
}
