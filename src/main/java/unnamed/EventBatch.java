/*
 * Message holding a mode value, which starts at 1, and a list of event items. Its single default
 * instance is registered when the class loads. addItem appends to a given batch's list. newBuilder
 * and dispatchMethod hand out builders, fresh instances, message info and the default instance.
 */
package unnamed;

import java.util.Objects;

public final class EventBatch extends GeneratedMessage<EventBatch, EventBatchBuilder> implements MessageLite {

    private static final EventBatch DEFAULT_INSTANCE;

    static {
        EventBatch defaultInstance = new EventBatch();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessage.registerDefaultInstance(EventBatch.class, defaultInstance);
    }

    public static EventBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private int bitField0;
    private int mode;
    private ProtoList<EventItem> items;

    public EventBatch() {
        this.mode = 1;
        this.items = GeneratedMessage.emptyList();
    }

    public static void addItem(EventBatch eventBatch, EventItem value) {
        // A null item throws NullPointerException before the list is touched.
        Objects.requireNonNull(value);
        ProtoList<EventItem> items = eventBatch.items;
        // An unmodifiable list is swapped for a modifiable copy before the add, so later adds go
        // straight into that copy.
        if (!items.isModifiable()) {
            eventBatch.items = GeneratedMessage.mutableCopy(items);
        }
        eventBatch.items.add(value);
    }

    @Override
    public final Object dispatchMethod(int operationNumber, Object arg0, Object arg1) {
        // Same 1-based numbering as ConfigMessage: 1 returns byte 1, 3 returns message info with
        // the mode verifier and item class, 4 a new batch, 5 a builder and 6 the default; any
        // other number returns null.
        switch (operationNumber - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                Object[] objectsProgram = {"", "", ModeVerifier.INSTANCE, "", EventItem.class};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objectsProgram);
            case 3:
                return new EventBatch();
            case 4:
                return new EventBatchBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static EventBatchBuilder newBuilder() {
        // The builder is obtained through the default instance; the cast expects it to be an
        // EventBatchBuilder.
        return (EventBatchBuilder) DEFAULT_INSTANCE.createBuilder();
    }
}
