package unnamed;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the intent and bind flags of a GMS service connection; only the members the copies in unnamed use. */
public class ConnectionRequest {
    public final String action;
    public final String packageName;
    public final int bindFlags;

    public ConnectionRequest(String action, String packageName, int bindFlags) {
        this.action = action;
        this.packageName = packageName;
        this.bindFlags = bindFlags;
    }

    public Intent getStartServiceIntent(Context context) {
        return new Intent(action).setPackage(packageName);
    }

    public int getBindFlags() {
        return bindFlags;
    }
}
