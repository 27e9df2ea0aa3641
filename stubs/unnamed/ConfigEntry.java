package unnamed;

/** Stand-in for a generated measurement message that ConfigMessage holds (its fields are not read); only the members the copies in unnamed use. */
public final class ConfigEntry extends GeneratedMessage<ConfigEntry, ConfigEntryBuilder> implements MessageLite {
    private static final ConfigEntry DEFAULT_INSTANCE = new ConfigEntry();

    public static ConfigEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
