/*
 * A MeasurementTask that, when register runs, gets the host's service and subscribes the stored
 * event listener proxy to its measurement events.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class MeasurementListenerRegistrar extends MeasurementTask {
    public final MeasurementHost owner;
    public final MeasurementEventListenerProxy listener;

    @Override
    public final void register() {
        // checkNotNull throws NullPointerException when the host has no service, so registration
        // fails loudly instead of being skipped.
        Preconditions.checkNotNull(MeasurementHost.getService(this.owner)).registerOnMeasurementEventListener(this.listener);
    }

    public MeasurementListenerRegistrar(MeasurementHost host, MeasurementEventListenerProxy listener) {
        super(host, true);
        this.owner = host;
        this.listener = listener;
    }
}
