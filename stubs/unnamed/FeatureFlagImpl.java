package unnamed;

/** Stand-in for the generated flag class behind FeatureFlags2; it reads its flag's default, off; only the members the copies in unnamed use. */
public final class FeatureFlagImpl implements FeatureFlag {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
