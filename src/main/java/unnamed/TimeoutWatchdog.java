/*
 * Thread that starts itself in its constructor and calls timedOut on its target once the timeout
 * passes, unless the latch is counted down first. The target is held weakly, so one that has been
 * garbage-collected is never called. Interrupting the thread fires the timeout early.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A watchdog that receives a timeout target and fires the timeout event on it after a certain time elapses
 */
public final class TimeoutWatchdog extends Thread {
    public final WeakReference<TimeoutTarget> target;
    public final long timeoutMillis;
    public final CountDownLatch latch;
    public boolean fired;

    /**
     * Constructor
     * @param target timeout target that the watchdog should fire its {@link TimeoutTarget#timedOut()} event to
     * @param millis number of milliseconds to wait before firing the {@link TimeoutTarget#timedOut()} event
     */
    public TimeoutWatchdog(TimeoutTarget target, long millis) {
        this.target = new WeakReference<>(target);
        this.timeoutMillis = millis;
        latch = new CountDownLatch(1);
        fired = false;
        // Starting here means the countdown begins at construction, with no separate start call.
        start();
    }

    public final void onTimeout() {
        TimeoutTarget t = target.get();
        if (t != null) {
            t.timedOut();
            // fired is set only after timedOut returns, and only when the target was still
            // reachable.
            fired = true;
        }
    }

    @Override
    public final void run() {
        try {
            // await returns true when the latch reaches zero in time, so only a timeout reaches
            // onTimeout; with millis 500 and no countdown, timedOut runs after about 500 ms.
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException e) {
            onTimeout();
        }
    }
}
