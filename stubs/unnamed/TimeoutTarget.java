package unnamed;

/** Stand-in for the target a TimeoutWatchdog times out; only the members the copies in unnamed use. */
public interface TimeoutTarget {
    void timedOut();
}
