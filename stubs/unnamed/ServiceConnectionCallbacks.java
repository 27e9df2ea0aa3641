package unnamed;

/** Stand-in for the connection callbacks of a GMS service connection; only the members the copies in unnamed use. */
public interface ServiceConnectionCallbacks {
}
