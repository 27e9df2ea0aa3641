package unnamed;

import android.os.IBinder;

/** Stand-in for the binder proxy of IInAppBillingService; only the members the copies in unnamed use. */
public class BillingServiceProxy extends BaseProxy implements BillingService {
    public BillingServiceProxy(IBinder remote) {
        super(remote, "com.android.vending.billing.IInAppBillingService");
    }
}
