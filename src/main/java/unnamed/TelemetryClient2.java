/*
 * Telemetry client whose send wraps TelemetryData in a TelemetryRequest and submits it through the
 * inherited c call. The static fields build, from a new key and a ServiceClientBuilder, the object
 * named "ClientTelemetry.API", which the constructor hands to the parent together with the given
 * options.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient2 extends com.google.android.gms.common.api.b<ServiceOptions> implements TelemetryClient {
    public static final int PROTOCOL_VERSION = 0;
    public static final com.google.android.gms.common.api.a.g<TelemetryClient3> CLIENT_KEY =
            new com.google.android.gms.common.api.a.g<>();
    public static final com.google.android.gms.common.api.a.a_2<TelemetryClient3, ServiceOptions> BUILDER =
            new ServiceClientBuilder();
    public static final com.google.android.gms.common.api.a<ServiceOptions> API =
            new com.google.android.gms.common.api.a<>("ClientTelemetry.API", BUILDER,
                    CLIENT_KEY);

    public TelemetryClient2(Context context, ServiceOptions options) {
        super(context, API, options, com.google.android.gms.common.api.b.a.c);
    }

    @Override
    public final Task<Void> send(TelemetryData telemetryData) {
        // Each send builds a new call with the client telemetry feature and auto-resolve off, then
        // returns the Task that c gives back for it.
        ApiCall.Builder builder = ApiCall.builder();
        builder.setFeatures(TelemetryFeatures.CLIENT_TELEMETRY_FEATURE);
        builder.setAutoResolve(false);
        builder.setRequest(new TelemetryRequest(telemetryData));
        return c(builder.build());
    }
}
