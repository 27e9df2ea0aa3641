package unnamed;

import android.os.Bundle;
import android.os.IInterface;

/** Stand-in for the IBundleReceiver binder interface; only the members the copies in unnamed use. */
public interface BundleReceiver extends IInterface {
    void sendBundle(Bundle bundle);
}
