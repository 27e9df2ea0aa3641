package unnamed;

/** Stand-in for the measurement SDK client as the listener tasks name it; only the members the copies in unnamed use. */
public class MeasurementHost extends MeasurementClient {
}
