package unnamed;

/** Stand-in for the generated builder of MetadataMessage; only the members the copies in unnamed use. */
public final class MetadataMessageBuilder extends GeneratedBuilder<MetadataMessage, MetadataMessageBuilder> {
    public MetadataMessageBuilder(BuilderMarker marker) {
        super(MetadataMessage.getDefaultInstance());
    }
}
