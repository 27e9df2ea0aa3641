package unnamed;

/** Stand-in for the remote-config lookup of one configuration name; only the members the copies in unnamed use. */
public class RemoteConfigFunction {
    public final ConfigProvider provider;
    public final String configName;

    public RemoteConfigFunction(ConfigProvider provider, String configName) {
        this.provider = provider;
        this.configName = configName;
    }
}
