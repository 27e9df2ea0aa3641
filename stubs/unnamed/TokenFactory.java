package unnamed;

/** Stand-in for the token factory a TokenHolder is made with; only the members the copies in unnamed use. */
public interface TokenFactory {
}
