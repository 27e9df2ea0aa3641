/*
 * Creates a TelemetryClient3 for an API from the standard client arguments, casting the generic
 * options to ServiceOptions.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class ServiceClientBuilder extends com.google.android.gms.common.api.a.a_2 {
    @Override
    public final com.google.android.gms.common.api.a.f a(Context context, Looper looper, ClientSettings settings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // A non-ServiceOptions value fails with ClassCastException here.
        ServiceOptions serviceOptions = (ServiceOptions) options;
        // Every argument is handed on unchanged.
        return new TelemetryClient3(context, looper, settings, serviceOptions, connectionCallbacks, connectionFailedListener);
    }
}
