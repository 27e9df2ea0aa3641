package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for the direct executor of the tasks library; only the members the copies in unnamed use. */
public final class ContinuationExecutors {
    public static final Executor DEFAULT = Runnable::run;
}
