package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import java.util.concurrent.Executor;

/** Stand-in for the GMS service connection manager: context, handler, lock, bind timeout and connection tracker; only the members the copies in unnamed use. */
public class ServiceManager {
    public Context context;
    public Handler handler;
    public final Object lock = new Object();
    public long bindTimeout;
    public final Tracker tracker = new Tracker();

    public static Context getContext(ServiceManager manager) {
        return manager.context;
    }

    public static Handler getHandler(ServiceManager manager) {
        return manager.handler;
    }

    public static Object getLock(ServiceManager manager) {
        return manager.lock;
    }

    public static long getBindTimeout(ServiceManager manager) {
        return manager.bindTimeout;
    }

    public static Tracker getConnectionTracker(ServiceManager manager) {
        return manager.tracker;
    }

    public static class Tracker {
        /**
         * Hands the intent straight to Context.bindService, ignoring callerName and executor;
         * ConnectionTracker may bind through the executor instead.
         */
        public boolean bind(Context context, String callerName, Intent intent, ServiceConnection connection, int flags, Executor executor) {
            return context.bindService(intent, connection, flags);
        }

        public void unbind(Context context, ServiceConnection connection) {
            context.unbindService(connection);
        }
    }
}
