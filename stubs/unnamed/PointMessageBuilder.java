package unnamed;

/** Stand-in for the generated builder of PointMessage; only the members the copies in unnamed use. */
public final class PointMessageBuilder extends GeneratedBuilder<PointMessage, PointMessageBuilder> {
    public PointMessageBuilder(BuilderMarker marker) {
        super(PointMessage.getDefaultInstance());
    }
}
