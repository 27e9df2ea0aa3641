package unnamed;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

/** Stand-in for TelemetryLoggingClient as TelemetryClient2 names it; only the members the copies in unnamed use. */
public interface TelemetryClient {
    Task<Void> send(TelemetryData telemetryData);
}
