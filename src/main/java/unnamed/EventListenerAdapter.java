/*
 * Passes measurement events on to a RemoteEventHandler. When that call throws RemoteException, it
 * logs a warning through the MeasurementRuntime read from the service, and skips the log if that
 * runtime is null; other exceptions propagate.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class EventListenerAdapter implements OnEventListener {
    public final RemoteEventHandler listener;
    public final AppMeasurementDynamiteService service;
    public EventListenerAdapter(AppMeasurementDynamiteService service, RemoteEventHandler listener) {
        this.service = service;
        this.listener = listener;
    }



    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        try {
            this.listener.onEvent(origin, name, params, timestamp);
        } catch (RemoteException e) {

            MeasurementRuntime runtime = service.a;
            if (runtime != null) {
                runtime.logger().warn().log("Event listener threw exception", e);
            }
        }
    }
}
