package unnamed;

/** Stand-in for the datatransport backend registry; only the members the copies in unnamed use. */
public interface BackendRegistry {
}
