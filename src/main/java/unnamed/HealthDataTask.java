/*
 * Holds a message and one data object. When endExposure runs, it forwards them to the client's
 * service as a health-data log entry, each wrapped by ObjectWrapper.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class HealthDataTask extends ClientTask {
    public final Object data;
    public final AnalyticsClient client;
    public final String message;

    public HealthDataTask(AnalyticsClient client, boolean flag, int level, String message, Object arg1, Object arg2, Object arg3) {
        super(client, false);
        this.client = client;
        this.message = message;
        this.data = arg1;
    }

    @Override
    public final void endExposure() {
        // Level 5 is passed as a fixed value, and the last two slots receive wrapped nulls.
        Preconditions.checkNotNull(AnalyticsClient.getService(this.client))
                .logHealthData(5, this.message, ObjectWrapper.wrap(this.data), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
    }
}
