package unnamed;

/** Stand-in for a measurement flag definition as FlagValueSupplierA/B/C name it; only the members the copies in unnamed use. */
public class MeasurementFlag<T> {
}
