/*
 * Clock backed by the platform clocks and shared through one static instance; it holds no state,
 * so every call reads the clock directly.
 */
package unnamed;

import android.os.SystemClock;

import androidx.annotation.NonNull;

/**
 * implementing class for {@link Clock}
 */
public class SystemClockSource implements Clock {

    /**
     * singleton instance
     */
    public static final SystemClockSource INSTANCE = new SystemClockSource();

    /**
     * get singleton instance of system clock source
     * @return singleton instance of system clock source
     */
    @NonNull
    public static Clock getInstance() {
        return INSTANCE;
    }

    /**
     * @return {@link System#nanoTime()}
     * @see System#nanoTime()
     */
    @Override
    public final long nanoTime() {
        // Monotonic but with an arbitrary origin, so only the difference between two readings
        // means anything.
        return System.nanoTime();
    }

    /**
     * @return {@link SystemClock#elapsedRealtime()}
     * @see SystemClock#elapsedRealtime()
     */
    @Override
    public final long elapsedRealtime() {
        // Counts milliseconds since boot, including deep sleep, so intervals stay valid across
        // device sleep.
        return SystemClock.elapsedRealtime();
    }

    /**
     * @return {@link System#currentTimeMillis()}
     * @see System#currentTimeMillis()
     */
    @Override
    public final long currentTimeMillis() {
        // Wall-clock time can jump when the system clock is changed, so use the other two for
        // measuring intervals.
        return System.currentTimeMillis();
    }

}
