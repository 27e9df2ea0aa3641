/*
 * When run, reports a new SIGN_IN_REQUIRED ConnectionResult to the listener fetched from the
 * stored owner, which packages that report as a Runnable that can be executed later.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailureRunnable implements Runnable {
    public final ConnectionOwner owner;

    public final void run() {
        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
        ConnectionOwner.getListener(this.owner).reportFailure(result);
    }

    public ConnectionFailureRunnable(ConnectionOwner owner) {
        super();
        this.owner = owner;
    }
}
