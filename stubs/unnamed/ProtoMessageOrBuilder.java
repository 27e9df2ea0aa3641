package unnamed;

/** Stand-in for the protobuf-lite MessageLiteOrBuilder interface of ProtoMessage; only the members the copies in unnamed use. */
public interface ProtoMessageOrBuilder {
}
