package unnamed;

/** Stand-in for the remote-config lookup of one configuration name; only the members the copies in unnamed use. */
public class RemoteConfigFunction {
    public RemoteConfigFunction(ConfigProvider provider, String configName) {
    }
}
