/*
 * Client-side binder proxy whose sendBundle writes the given Bundle into a data parcel from
 * obtainData and sends it as transaction code 1 through transactVoid.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class BundleReceiverProxy extends BaseProxy implements BundleReceiver {
    public BundleReceiverProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    public final void sendBundle(Bundle bundle) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, bundle);
        transactVoid(1, parcel);
    }
}
