package unnamed;

import com.google.android.gms.common.internal.TelemetryData;

/** Stand-in for the remote call that sends one TelemetryData; only the members the copies in unnamed use. */
public final class TelemetryRequest {
    public TelemetryRequest(TelemetryData data) {
    }
}
