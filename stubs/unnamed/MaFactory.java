package unnamed;

import android.content.Context;

/** Stand-in for what ServiceFactory builds from a context and two executors; only the members the copies in unnamed use. */
public class MaFactory {
    public final Context context;
    public final Executor2 first;
    public final Executor2 second;

    public MaFactory(Context context, Executor2 first, Executor2 second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }
}
