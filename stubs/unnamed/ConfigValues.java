package unnamed;

/** Stand-in for the flag interface that ConfigFlags supplies; only the members the copies in unnamed use. */
public interface ConfigValues {
    boolean isEnabled();
}
