package unnamed;

/** Stand-in for the measurement SDK activity lifecycle callbacks that own a client; only the members the copies in unnamed use. */
public class ActivityCallbacks {
    public MeasurementClient client;
}
