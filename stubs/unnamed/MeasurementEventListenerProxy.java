package unnamed;

/** Stand-in for the measurement event listener proxy; only the members the copies in unnamed use. */
public class MeasurementEventListenerProxy {
}
