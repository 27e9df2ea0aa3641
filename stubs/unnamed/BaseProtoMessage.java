package unnamed;

/** Stand-in for the GeneratedMessageLite base as ProtoMessage names it; only the members the copies in unnamed use. */
public abstract class BaseProtoMessage<M extends BaseProtoMessage<M, B>, B extends GeneratedBuilder<M, B>> extends GeneratedMessage<M, B> {
    public static <T> MessageList<T> emptyList() {
        // A new list each call; protobuf-lite shares one immutable empty list.
        return new ProtoArrayList<>(false);
    }

    public static <T> MessageList<T> mutableCopy(MessageList<T> list) {
        ProtoArrayList<T> copy = new ProtoArrayList<>(true);
        copy.addAll(list);
        return copy;
    }

    public abstract Object dispatch(int method, Object arg0, Object arg1);

    @Override
    public Object dispatchMethod(int method, Object arg0, Object arg1) {
        return dispatch(method, arg0, arg1);
    }
}
