package unnamed;

/** Stand-in for the protobuf-lite MessageLiteOrBuilder interface of ColorPalette; only the members the copies in unnamed use. */
public interface ProtoMessageView {
}
