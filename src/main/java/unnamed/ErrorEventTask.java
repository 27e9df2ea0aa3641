/*
 * Logs an event through the measurement engine. run builds the event from the stored origin, name
 * and params, stamped with the engine clock's current time, then checks it is non-null and passes
 * it to handleEvent with the same origin.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzat;
import com.google.android.gms.common.internal.Preconditions;

public final class ErrorEventTask implements Runnable {
    public final Bundle params;
    public final String origin;
    public final String eventName;
    public final MeasurementOwner service;

    @Override
    public final void run() {
        // "auto" and the two trailing flags are the same for every event this task creates.
        zzat event = this.service.engine.getUtils().createEvent(this.origin, this.eventName, this.params, "auto", this.service.engine.getClock().currentTimeMillis(), false, true);
        this.service.engine.handleEvent(Preconditions.checkNotNull(event), this.origin);
    }

    public ErrorEventTask(MeasurementOwner owner, String origin, String eventName, Bundle params) {
        this.service = owner;
        this.origin = origin;
        // the given name is ignored, this task always logs the error event
        eventName = "_err";
        this.eventName = eventName;
        this.params = params;
    }
}
