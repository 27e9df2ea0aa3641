package unnamed;

/** Stand-in for a generated measurement message that EventBatch holds (its fields are not read); only the members the copies in unnamed use. */
public final class EventItem extends GeneratedMessage<EventItem, EventItemBuilder> implements MessageLite {
    /**
     * No dispatchMethod override here, so the inherited one gives null: an EventItemBuilder starts
     * with a null instance and createBuilder returns null, unlike a generated protobuf-lite
     * message.
     */
    private static final EventItem DEFAULT_INSTANCE = new EventItem();

    public static EventItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
