/*
 * Converts an IBinder into a BillingService: null yields null, a same-process implementation
 * registered under the descriptor is returned as is, and anything else is wrapped in a
 * BillingServiceProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BillingServiceStub extends BinderStub implements BillingService {

    public static BillingService asInterface(IBinder impl) {
        if (impl == null) return null;
        IInterface realIface = impl.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        if (realIface instanceof BillingService) return (BillingService) realIface;
        return new BillingServiceProxy(impl);
    }
}
