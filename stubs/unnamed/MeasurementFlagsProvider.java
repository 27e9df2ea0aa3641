package unnamed;

/** Stand-in for the engagement flag interface that MeasurementFlags2 implements; only the members the copies in unnamed use. */
public interface MeasurementFlagsProvider {
    boolean zza();
}
