/*
 * Tracks one binding to a service for a ServiceManager and passes the system's callbacks on to
 * each registered client connection. bind asks the manager's connection tracker to bind and, on
 * success, sends a delayed handler message; onServiceConnected, onServiceDisconnected and unbind
 * each cancel that message. state becomes 3 when bind starts and 1 once connected. It is 2
 * initially, after a failed bind, after unbind and after a disconnect. Both callbacks update
 * fields while holding the manager's lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ServiceConnectionHolder implements ServiceConnection, ServiceConnectionCallbacks {
    public boolean bound;
    public ComponentName componentName;
    public final ConnectionRequest request;
    /**
     * Keys are the client connections and values are the delegates that receive the callbacks;
     * adding a key again replaces its delegate.
     */
    public final Map connections;
    @Nullable
    public IBinder binder;
    public int state;
    public final ServiceManager owner;

    public final int getState() {
        return this.state;
    }

    @Nullable
    public final IBinder getBinder() {
        return this.binder;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final void addConnection(ServiceConnection connection, ServiceConnection delegate, String callerName) {
        this.connections.put(connection, delegate);
    }

    public final void removeConnection(ServiceConnection connection, String callerName) {
        this.connections.remove(connection);
    }

    public final boolean containsConnection(ServiceConnection connection) {
        return this.connections.containsKey(connection);
    }

    public final boolean isConnectionsEmpty() {
        return this.connections.isEmpty();
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final void bind(String callerName, @Nullable Executor executor) {
        this.state = 3;
        // The current VM policy is saved so the finally block can restore it even if binding
        // throws. When ApiLevels.isAtLeastS() is true, the policy is relaxed only for the duration
        // of the bind call.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        if (ApiLevels.isAtLeastS()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(policy);
            builder.permitUnsafeIntentLaunch();
            StrictMode.setVmPolicy(builder.build());
        }
        try {
            // This holder is passed as the ServiceConnection, so the system's callbacks arrive at
            // onServiceConnected and onServiceDisconnected here.
            this.bound = ServiceManager.getConnectionTracker(this.owner).bind(ServiceManager.getContext(this.owner), callerName,
                    this.request.getStartServiceIntent(ServiceManager.getContext(this.owner)), this, this.request.getBindFlags(), executor);
            if (this.bound) {
                // schedule a timeout in case the service never connects
                Message message = ServiceManager.getHandler(this.owner).obtainMessage(1, this.request);
                ServiceManager.getHandler(this.owner).sendMessageDelayed(message, ServiceManager.getBindTimeout(this.owner));
            } else {
                // After a failed bind, state returns to 2 and the tracker is still asked to unbind
                // this holder.
                this.state = 2;
                try {
                    ServiceManager.getConnectionTracker(this.owner).unbind(ServiceManager.getContext(this.owner), this);
                } catch (IllegalArgumentException e) {
                    // not registered, nothing to unbind
                }
            }
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    public final void unbind(String callerName) {
        // Any pending timeout message is removed first, so it cannot fire for a binding that has
        // already been released.
        ServiceManager.getHandler(this.owner).removeMessages(1, this.request);
        ServiceManager manager = this.owner;
        ServiceManager.getConnectionTracker(manager).unbind(ServiceManager.getContext(manager), (ServiceConnection)this);
        this.bound = false;
        this.state = 2;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (ServiceManager.getLock(this.owner)) {
            ServiceManager.getHandler(this.owner).removeMessages(1, this.request);
            this.binder = service;
            this.componentName = name;
            // Every delegate is notified before state becomes 1, and all of this happens while the
            // lock is held.
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceConnected(name, service);
            }
            this.state = 1;
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        synchronized (ServiceManager.getLock(this.owner)) {
            ServiceManager.getHandler(this.owner).removeMessages(1, this.request);
            // The binder is cleared but the component name is still recorded, and every delegate
            // receives the disconnect before state becomes 2.
            this.binder = null;
            this.componentName = name;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceDisconnected(name);
            }
            this.state = 2;
        }
    }

    public ServiceConnectionHolder(ServiceManager owner, ConnectionRequest request) {
        super();
        this.owner = owner;
        this.request = request;
        this.connections = new HashMap();
        this.state = 2;
    }
}
