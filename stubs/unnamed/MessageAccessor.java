package unnamed;

/** Stand-in for the protobuf-lite MessageLiteOrBuilder interface; only the members the copies in unnamed use. */
public interface MessageAccessor {
}
