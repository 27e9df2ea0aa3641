/*
 * Runs a continuation once a Task has finished and links the Task it returns to a TaskSource. The
 * continuation from TaskSource.getContinuation receives the finished task's result. The returned
 * task's success, failure and cancel outcomes reach the source through listeners on the DEFAULT
 * executor. Errors end the source at once.
 */
package unnamed;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;
import com.google.android.gms.tasks.Task;

public final class TaskContinuationRunnable implements Runnable {
    public final Task task;
    public final TaskSource source;

    @Override
    public final void run() {
        Task next;
        try {
            next = TaskSource.getContinuation(this.source).then(this.task.getResult());
        } catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                this.source.setException((Exception) e.getCause());
            } else {
                this.source.setException(e);
            }
            return;
        } catch (CancellationException e) {
            this.source.setCancelled();
            return;
        } catch (Exception e) {
            this.source.setException(e);
            return;
        }

        // With no task to listen to, a null return fails the source instead of leaving it
        // unfinished.
        if (next == null) {
            this.source.setException(new NullPointerException("Continuation returned null"));
            return;
        }

        // The source is registered for all three outcomes, so whichever way the next task ends
        // reaches it.
        next.addOnSuccessListener(ContinuationExecutors.DEFAULT, source);
        next.addOnFailureListener(ContinuationExecutors.DEFAULT, source);
        next.addOnCanceledListener(ContinuationExecutors.DEFAULT, source);
    }

    public TaskContinuationRunnable(TaskSource source, Task task) {
        this.source = source;
        this.task = task;
    }
}
