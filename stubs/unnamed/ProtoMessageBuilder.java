package unnamed;

/** Stand-in for the generated builder of ProtoMessage; only the members the copies in unnamed use. */
public final class ProtoMessageBuilder extends GeneratedBuilder<ProtoMessage, ProtoMessageBuilder> {
    public ProtoMessageBuilder(BuilderMarker marker) {
        super(ProtoMessage.getDefaultInstance());
    }
}
