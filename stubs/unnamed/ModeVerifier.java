package unnamed;

/** Stand-in for the generated enum verifier of EventBatch's mode field; only the members the copies in unnamed use. */
public final class ModeVerifier {
    public static final ModeVerifier INSTANCE = new ModeVerifier();
}
