package unnamed;

/** Stand-in for a measurement flag (obfuscated): a named value that reads its default while no configuration is loaded; only the members the copies in unnamed use. */
public class FlagValue<T> {
    public final T defaultValue;

    public FlagValue(String name, T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
