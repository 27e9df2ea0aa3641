package unnamed;

/** Stand-in for the lifecycle delegate state handed to a PageViewListener; only the members the copies in unnamed use. */
public interface PageViewState {
}
