package unnamed;

import android.content.Context;

/** Stand-in for what ServiceFactory builds from a context and two executors; only the members the copies in unnamed use. */
public class MaFactory {
    public MaFactory(Context context, Executor2 first, Executor2 second) {
    }
}
