package unnamed;

import android.os.SystemClock;

/** Stand-in for the measurement SDK client task base (obfuscated), which stamps each task when it is made; only the members the copies in unnamed use. */
public abstract class MeasurementTask {
    public final long timestamp = System.currentTimeMillis();
    public final long elapsedTime = SystemClock.elapsedRealtime();
    public MeasurementTask(MeasurementClient client, boolean reportFailure) {
    }

    public void execute() {
    }

    public void register() {
    }

    public void onFailure() {
    }
}
