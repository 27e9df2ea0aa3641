package unnamed;

/** Stand-in for a generated measurement message that SettingsMessage holds (its fields are not read); only the members the copies in unnamed use. */
public final class MetadataMessage extends GeneratedMessage<MetadataMessage, MetadataMessageBuilder> implements MessageLite {
    /**
     * No dispatchMethod override here, so a MetadataMessageBuilder starts with a null instance,
     * unlike a generated protobuf-lite message.
     */
    private static final MetadataMessage DEFAULT_INSTANCE = new MetadataMessage();

    public static MetadataMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
