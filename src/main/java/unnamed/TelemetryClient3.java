/*
 * Service client for a client telemetry service. It supplies the interface descriptor and start
 * action, reports that it uses client telemetry, passes its options as a Bundle of extra
 * arguments, and returns a fixed minimum version and feature list. asInterface turns the bound
 * IBinder into a TelemetryServiceProxy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class TelemetryClient3 extends ServiceClient {

    public final ServiceOptions telemetryConfig;

    @Override
    public final @Nullable IInterface asInterface(IBinder service) {
        if (service == null) {
            return null;
        }
        // A null binder yields null. A local object for this descriptor is reused when it is
        // already a TelemetryServiceProxy; any other binder is wrapped in a new proxy.
        IInterface local = service.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return local instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) local : new TelemetryServiceProxy(service);
    }

    public TelemetryClient3(Context context, Looper looper, ClientSettings clientSettings,
                            ServiceOptions telemetryConfig, ConnectionCallbacks callbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, callbacks, connectionFailedListener);

        this.telemetryConfig = telemetryConfig;
    }

    @Override
    public final Bundle getExtraArgs() {
        return this.telemetryConfig.toBundle();
    }

    @NonNull
    @Override
    public final String getServiceDescriptor() {
        // Must match the descriptor queried in asInterface.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @NonNull
    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return TelemetryFeatures.FEATURES;
    }

}
