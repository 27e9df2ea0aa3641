package unnamed;

/** Stand-in for the remote-config provider RemoteConfigCallable reads from; only the members the copies in unnamed use. */
public interface ConfigProvider {
}
