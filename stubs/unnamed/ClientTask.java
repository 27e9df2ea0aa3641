package unnamed;

/** Stand-in for the measurement SDK client task base as the ad-exposure tasks name it; only the members the copies in unnamed use. */
public abstract class ClientTask extends MeasurementTask {
    public ClientTask(MeasurementClient client, boolean reportFailure) {
        super(client, reportFailure);
    }

    public void endExposure() {
    }
}
