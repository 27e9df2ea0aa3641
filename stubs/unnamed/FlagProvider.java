package unnamed;

/** Stand-in for the click-identifier flag interface that FlagProviderFactory implements; only the members the copies in unnamed use. */
public interface FlagProvider {
    boolean isEnabled();
}
