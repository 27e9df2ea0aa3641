package unnamed;

/** Stand-in for the protobuf-lite MessageLite interface; only the members the copies in unnamed use. */
public interface MessageLite {
}
