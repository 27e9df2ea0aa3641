package unnamed;

/** Stand-in for a measurement flag definition as the flag-default suppliers name it; only the members the copies in unnamed use. */
public class ConfigFlag<T> {
}
