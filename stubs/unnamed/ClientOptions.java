package unnamed;

/** Stand-in for the sign-in client options that ConnectorBuilder casts to; only the members the copies in unnamed use. */
public final class ClientOptions {
}
