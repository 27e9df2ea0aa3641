package unnamed;

import android.content.Context;

/** Stand-in for the context holder a network checker reads; only the members the copies in unnamed use. */
public class NetworkContext {
    public Context context;

    public Context getContext() {
        return context;
    }
}
