package unnamed;

import android.os.Handler;

/** Stand-in for the GoogleApiManager handler; only the members the copies in unnamed use. */
public class ServiceHandler {
    public Handler handler;

    public static Handler getHandler(ServiceHandler owner) {
        return owner.handler;
    }
}
