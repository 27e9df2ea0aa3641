package unnamed;

/** Stand-in for the datatransport work scheduler interface; only the members the copies in unnamed use. */
public interface TaskScheduler {
}
