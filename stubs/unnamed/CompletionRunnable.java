package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Stand-in for the tasks library runnable that hands a finished task to a completion listener; only the members the copies in unnamed use. */
public final class CompletionRunnable implements Runnable {
    public final ExecutorOnCompleteListener owner;
    public final Task task;

    public CompletionRunnable(ExecutorOnCompleteListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (ExecutorOnCompleteListener.getLock(owner)) {
            OnCompleteListener listener = ExecutorOnCompleteListener.getListener(owner);
            if (listener != null) {
                listener.onComplete(task);
            }
        }
    }
}
