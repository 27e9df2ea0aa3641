package unnamed;

/** Stand-in for the protobuf-lite MessageLiteOrBuilder interface of SettingsMessage; only the members the copies in unnamed use. */
public interface ProtoMessageContract {
}
