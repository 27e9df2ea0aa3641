package unnamed;

/** Stand-in for the measurement SDK client task base as the event-parameter task names it; only the members the copies in unnamed use. */
public abstract class AnalyticsTask extends MeasurementTask {
    public AnalyticsTask(MeasurementClient client, boolean reportFailure) {
        super(client, reportFailure);
    }

    public void applyParameters() {
    }
}
