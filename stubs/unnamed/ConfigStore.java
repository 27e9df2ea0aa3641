package unnamed;

/** Stand-in for a configuration store a resource loader reads; only the members the copies in unnamed use. */
public interface ConfigStore {
}
