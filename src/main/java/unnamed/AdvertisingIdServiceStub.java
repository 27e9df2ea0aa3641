/*
 * Turns a raw binder into an AdIdService, reusing the same-process implementation when
 * queryLocalInterface finds one and otherwise wrapping the binder in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub for the advertising id service.
 */
public abstract class AdvertisingIdServiceStub extends BinderStub implements AdIdService {
    public static AdIdService asInterface(IBinder binder) {
        // A null binder yields null, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return queryLocalInterface instanceof AdIdService ? (AdIdService) queryLocalInterface : new AdIdServiceProxy(binder);
    }
}
