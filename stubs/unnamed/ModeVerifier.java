package unnamed;

/** Stand-in for the generated enum verifier of EventBatch's mode field: the modes are 1 and 2; only the members the copies in unnamed use. */
public final class ModeVerifier {
    public static final ModeVerifier INSTANCE = new ModeVerifier();

    public boolean isInRange(int number) {
        return number == 1 || number == 2;
    }
}
