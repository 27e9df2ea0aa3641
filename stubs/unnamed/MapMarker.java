package unnamed;

/** Stand-in for a map marker as MarkerListenerBinder names it; only the members the copies in unnamed use. */
public interface MapMarker {
    void remove();
}
