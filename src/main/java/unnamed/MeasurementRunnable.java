/*
 * Worker job that first prepares the measurement service's worker and then passes it the zzp
 * parameters.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzp;

public final class MeasurementRunnable implements Runnable {
	public final zzp params;
	public final MeasurementService owner;

	public MeasurementRunnable(MeasurementService eventLoggerImplNew , zzp params) {
		this.owner = eventLoggerImplNew;
		this.params = params;
	}

	@Override
	public final void run() {
		// ensureInitialized runs first so that handleParams always sees an initialized worker.
		MeasurementService.getWorker(owner).ensureInitialized();
		MeasurementService.getWorker(owner).handleParams(params);
	}
}
