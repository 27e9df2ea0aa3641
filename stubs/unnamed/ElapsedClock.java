package unnamed;

import android.os.SystemClock;

/** Stand-in for the elapsed-time source read by ElapsedTimeSupplier; only the members the copies in unnamed use. */
public final class ElapsedClock {
    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
