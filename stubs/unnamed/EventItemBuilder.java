package unnamed;

/** Stand-in for the generated builder of EventItem; only the members the copies in unnamed use. */
public final class EventItemBuilder extends GeneratedBuilder<EventItem, EventItemBuilder> {
    public EventItemBuilder(BuilderMarker marker) {
        super(EventItem.getDefaultInstance());
    }
}
