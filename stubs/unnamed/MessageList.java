package unnamed;

/** Stand-in for the protobuf-lite ProtobufList as ProtoMessage names it; only the members the copies in unnamed use. */
public interface MessageList<E> extends ProtoList<E> {
}
