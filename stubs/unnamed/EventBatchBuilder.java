package unnamed;

/** Stand-in for the generated builder of EventBatch; only the members the copies in unnamed use. */
public final class EventBatchBuilder extends GeneratedBuilder<EventBatch, EventBatchBuilder> {
    public EventBatchBuilder(BuilderMarker marker) {
        super(EventBatch.getDefaultInstance());
    }
}
