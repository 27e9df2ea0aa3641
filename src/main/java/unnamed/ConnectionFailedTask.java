/*
 * Handles a connection result for a client connection, run as a task. It looks up the task owner
 * registered under the connection's api key in the manager's connections. A failed result goes
 * straight to that owner. On success the connection is marked connected, then the client either
 * reports readiness or is asked for its service.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailedTask implements Runnable {
    public final ConnectionResult result;

    public final ClientConnection owner;

    public ConnectionFailedTask(ClientConnection owner, ConnectionResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        TaskOwner taskOwner = (TaskOwner)ApiManager.getConnections(owner.manager).get(ClientConnection.getApiKey(owner));
        // With no owner registered for this api key, the result is dropped.
        if (taskOwner == null) {
            return;
        }
        if (!this.result.isSuccess()) {
            taskOwner.onConnectionFailed(this.result, null);
        } else {
            ClientConnection.setConnected(owner, true);
            if (ClientConnection.getClient(owner).o()) {
                ClientConnection.onClientReady(owner);
            } else {
                // A SecurityException is turned into a connection failure on the owner instead of
                // escaping from run.
                try {
                    ClientConnection.getClient(owner).c(null, ClientConnection.getClient(owner).b());
                } catch (SecurityException e) {
                    ClientConnection.getClient(owner).d("Failed to get service from broker.");
                    taskOwner.onConnectionFailed(new ConnectionResult(10), null);
                }
            }
        }
    }
}
