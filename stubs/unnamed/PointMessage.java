package unnamed;

/** Stand-in for a generated measurement message that ProtoMessage holds (its fields are not read); only the members the copies in unnamed use. */
public final class PointMessage extends GeneratedMessage<PointMessage, PointMessageBuilder> implements MessageLite {
    private static final PointMessage DEFAULT_INSTANCE = new PointMessage();

    public static PointMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
