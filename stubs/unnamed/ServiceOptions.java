package unnamed;

import android.os.Bundle;

/** Stand-in for TelemetryLoggingOptions: the API name sent with each telemetry request; only the members the copies in unnamed use. */
public final class ServiceOptions {
    public String api;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (api != null) {
            bundle.putString("api", api);
        }
        return bundle;
    }
}
