package unnamed;

/** Stand-in for the generated builder of ConfigHeader; only the members the copies in unnamed use. */
public final class ConfigHeaderBuilder extends GeneratedBuilder<ConfigHeader, ConfigHeaderBuilder> {
    public ConfigHeaderBuilder(BuilderMarker marker) {
        super(ConfigHeader.getDefaultInstance());
    }
}
