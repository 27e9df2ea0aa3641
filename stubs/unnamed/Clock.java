package unnamed;

/** Stand-in for the clock interface that SystemClockSource implements (common.util.Clock has a fourth method); only the members the copies in unnamed use. */
public interface Clock {
    long currentTimeMillis();

    long elapsedRealtime();

    long nanoTime();

    static long now() {
        return System.currentTimeMillis();
    }
}
