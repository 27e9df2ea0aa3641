/*
 * Carries one ad unit id. When endExposure runs, it asks the client's service to end that unit's
 * exposure using the inherited timestamp, and checkNotNull throws if no service is returned.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class AdUnitExposureTask extends ClientTask {
    public final String adUnitId;
    public final AnalyticsClient client;

    public AdUnitExposureTask(AnalyticsClient client, String adUnitId) {
        super(client, true);
        this.client = client;
        this.adUnitId = adUnitId;
    }

    @Override
    public final void endExposure() {
        Preconditions.checkNotNull(AnalyticsClient.getService(this.client)).endAdUnitExposure(this.adUnitId, timestamp);
    }
}
