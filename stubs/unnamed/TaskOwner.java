package unnamed;

import com.google.android.gms.common.ConnectionResult;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Stand-in for the GoogleApiManager per-API queue of pending calls, run once its client connects; only the members the copies in unnamed use. */
public class TaskOwner {
    public final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    public void onConnectionFailed(ConnectionResult result, Exception exception) {
    }

    public static void runTask(TaskOwner owner) {
        Runnable task;
        while ((task = owner.pending.poll()) != null) {
            task.run();
        }
    }
}
