package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for an executor ServiceFactory hands on; only the members the copies in unnamed use. */
public interface Executor2 extends Executor {
}
