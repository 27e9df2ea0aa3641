package unnamed;

/** Stand-in for the generated flag class behind ConfigFlags; it reads its flag's default, off; only the members the copies in unnamed use. */
public final class TruncateFixFlag implements ConfigValues {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
