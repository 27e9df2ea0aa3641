package unnamed;

/** Stand-in for the token defaults TokenHolder reads; only the members the copies in unnamed use. */
public final class TokenDefaults {
    public static final int DEFAULT_VALUE = 0;
}
