package unnamed;

/** Stand-in for a measurement flag as MeasurementFlags names it; only the members the copies in unnamed use. */
public class Flag<T> extends FlagValue<T> {
    public Flag(String name, T defaultValue) {
        super(name, defaultValue);
    }
}
