package unnamed;

/** Stand-in for the GeneratedMessageLite base as SettingsMessage names it; only the members the copies in unnamed use. */
public abstract class ProtoMessageBase<M extends ProtoMessageBase<M, B>, B extends GeneratedBuilder<M, B>> extends GeneratedMessage<M, B> {
    public static <T extends ProtoMessageBase<?, ?>> void registerDefault(Class<T> type, T instance) {
        registerDefaultInstance(type, instance);
    }
}
