package unnamed;

/** Stand-in for the generated builder of ConfigEntry; only the members the copies in unnamed use. */
public final class ConfigEntryBuilder extends GeneratedBuilder<ConfigEntry, ConfigEntryBuilder> {
    public ConfigEntryBuilder(BuilderMarker marker) {
        super(ConfigEntry.getDefaultInstance());
    }
}
