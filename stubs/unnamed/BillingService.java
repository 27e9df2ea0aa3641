package unnamed;

import android.os.IInterface;

/** Stand-in for the IInAppBillingService binder interface; only the members the copies in unnamed use. */
public interface BillingService extends IInterface {
}
