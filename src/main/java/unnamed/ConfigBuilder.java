package unnamed;

public final class ConfigBuilder extends GeneratedBuilder<ConfigProto, ConfigBuilder> implements MessageLite {

    public ConfigBuilder(BuilderMarker defaultInstanceFactory) {
        super(ConfigProto.getDefaultInstance());
    }
}
