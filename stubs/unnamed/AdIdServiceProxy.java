package unnamed;

import android.os.IBinder;

/** Stand-in for the binder proxy of IAdvertisingIdService; only the members the copies in unnamed use. */
public class AdIdServiceProxy extends BaseProxy implements AdIdService {
    public AdIdServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }
}
