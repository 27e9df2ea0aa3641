package unnamed;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the sign-in coordinator that reports connection failures to its listener; only the members the copies in unnamed use. */
public class ConnectionOwner {
    public Listener listener;

    public static Listener getListener(ConnectionOwner owner) {
        return owner.listener;
    }

    public interface Listener {
        void reportFailure(ConnectionResult result);
    }
}
