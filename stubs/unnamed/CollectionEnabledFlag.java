package unnamed;

/** Stand-in for the generated flag class behind ServiceFlags; it reads its flag's default, off; only the members the copies in unnamed use. */
public final class CollectionEnabledFlag implements ServiceValues {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
