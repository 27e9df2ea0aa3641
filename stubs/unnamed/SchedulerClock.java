package unnamed;

/** Stand-in for the datatransport clock a scheduler is given; only the members the copies in unnamed use. */
public interface SchedulerClock {
}
