package unnamed;

/** Stand-in for the flag interface that FeatureFlags2 supplies; only the members the copies in unnamed use. */
public interface FeatureFlag {
    boolean isEnabled();
}
