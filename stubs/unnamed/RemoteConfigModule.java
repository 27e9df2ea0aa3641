package unnamed;

/** Stand-in for a named measurement script module backed by a function; only the members the copies in unnamed use. */
public class RemoteConfigModule {
    public RemoteConfigModule(String name, RemoteConfigFunction function) {
    }
}
