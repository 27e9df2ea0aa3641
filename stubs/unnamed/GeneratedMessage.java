package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the protobuf-lite GeneratedMessageLite base of the measurement messages (shaded, obfuscated); only the members the copies in unnamed use. */
public abstract class GeneratedMessage<M extends GeneratedMessage<M, B>, B extends GeneratedBuilder<M, B>> {
    public static final Map<Class<?>, GeneratedMessage<?, ?>> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    public static <T extends GeneratedMessage<?, ?>> void registerDefaultInstance(Class<T> type, T instance) {
        DEFAULT_INSTANCES.put(type, instance);
    }

    public static <T> ProtoList<T> emptyList() {
        return new ProtoArrayList<>(false);
    }

    public static <T> ProtoList<T> emptyProtoList() {
        return emptyList();
    }

    public static <T> ProtoList<T> mutableCopy(ProtoList<T> list) {
        ProtoArrayList<T> copy = new ProtoArrayList<>(true);
        copy.addAll(list);
        return copy;
    }

    public static Object newMessageInfo(GeneratedMessage<?, ?> defaultInstance, String info, Object[] objects) {
        return new Object[] {defaultInstance, info, objects};
    }

    /**
     * Every request gives null here, so a subclass that does not override this gets a null
     * instance and builder, whereas generated protobuf-lite messages answer each request.
     */
    public Object dispatchMethod(int method, Object arg0, Object arg1) {
        return null;
    }

    public final B createBuilder() {
        return (B) dispatchMethod(5, null, null);
    }
}
