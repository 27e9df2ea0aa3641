package unnamed;

import android.os.Handler;

/** Stand-in for the GoogleApiManager handler; only the members the copies in unnamed use. */
public class ServiceHandler {
    public final Handler handler;

    public ServiceHandler(Handler handler) {
        this.handler = handler;
    }

    public static Handler getHandler(ServiceHandler owner) {
        return owner.handler;
    }
}
