/*
 * Sends TelemetryData over a binder bound to the client telemetry service interface: the data is
 * written into a parcel from obtainData and passed to transact with code 1.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryServiceProxy extends BaseProxy {
    public TelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public final void sendTelemetryData(TelemetryData telemetryData) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, telemetryData);
        transact(1, parcel);
    }
}
