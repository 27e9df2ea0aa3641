package unnamed;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the intent and bind flags of a GMS service connection; only the members the copies in unnamed use. */
public class ConnectionRequest {
    public String action;
    public String packageName;
    public int bindFlags;

    public Intent getStartServiceIntent(Context context) {
        return new Intent(action).setPackage(packageName);
    }

    public int getBindFlags() {
        return bindFlags;
    }
}
