package unnamed;

/** Stand-in for the measurement SDK client as the analytics tasks name it; only the members the copies in unnamed use. */
public class AnalyticsClient extends MeasurementClient {
}
