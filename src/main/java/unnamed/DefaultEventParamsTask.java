/*
 * Task that holds a Bundle and passes it to the service of its AnalyticsClient when
 * applyParameters runs.
 */
package unnamed;

import android.os.Bundle;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Sets the default event parameters on the client's service.
 */
public final class DefaultEventParamsTask extends AnalyticsTask {

    public final Bundle parameters;
    public final AnalyticsClient host;

    public DefaultEventParamsTask(AnalyticsClient client, Bundle bundle) {
        super(client, true);
        this.host = client;
        this.parameters = bundle;
    }

    @Override
    public final void applyParameters() {
        // checkNotNull throws if the client has no service, so the bundle is never sent to null.
        Preconditions.checkNotNull(AnalyticsClient.serviceOf(this.host)).setDefaultEventParameters(this.parameters);
    }
}
