package unnamed;

import android.os.IInterface;

/** Stand-in for the IAdvertisingIdService binder interface; only the members the copies in unnamed use. */
public interface AdIdService extends IInterface {
}
