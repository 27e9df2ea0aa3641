package unnamed;

/** Stand-in for a generated measurement message that ConfigMessage holds (its fields are not read); only the members the copies in unnamed use. */
public final class ConfigHeader extends GeneratedMessage<ConfigHeader, ConfigHeaderBuilder> implements MessageLite {
    private static final ConfigHeader DEFAULT_INSTANCE = new ConfigHeader();

    public static ConfigHeader getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
