package unnamed;

/** Stand-in for the flag interface that ServiceFlags supplies; only the members the copies in unnamed use. */
public interface ServiceValues {
    boolean isEnabled();
}
