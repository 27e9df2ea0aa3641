/*
 * Builder for ConfigMessage, seeded from its shared default instance; the constructor argument is
 * ignored.
 */
package unnamed;

public final class ConfigBuilder extends GeneratedBuilder<ConfigMessage, ConfigBuilder> implements MessageLite {

    public ConfigBuilder(BuilderMarker defaultInstanceFactory) {
        super(ConfigMessage.getDefaultInstance());
    }
}
