/*
 * FutureTask with an ordering in which high-priority tasks sort before the others. Within the same
 * priority, a lower creation index sorts first, giving first-in-first-out order. Indexes come from
 * a counter shared through WorkerScheduler, and a failure is logged through the scheduler's
 * services before the task completes exceptionally.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import com.google.android.gms.common.internal.Preconditions;

public final class PrioritizedFutureTask<V> extends FutureTask<V> implements Comparable {

	public final long index;
	public final boolean highPriority;
	public final String name;

	public final WorkerScheduler executor;

	public PrioritizedFutureTask(WorkerScheduler executor, Callable callable, boolean isHighPriority, String name) {
	    super(callable);
		this.executor = executor;
		Preconditions.checkNotNull ("Task exception on worker thread");
		this.index = WorkerScheduler.getTaskIndexCounter ().getAndIncrement ();
		this.name = "Task exception on worker thread";
		this.highPriority = isHighPriority;
		// Reaching Long.MAX_VALUE is logged because the next getAndIncrement wraps the shared
		// counter to Long.MIN_VALUE.
		if (index == Long.MAX_VALUE) {
			executor.services.getLogger().error().log("Tasks index overflow");
		}
	}

	public PrioritizedFutureTask(WorkerScheduler executor, Runnable runnable, boolean isHighPriority, String name) {
        // A Runnable has no result, so the future completes with null.
        super(runnable, null);
        this.executor = executor;
        // Throws NullPointerException for a null name.
        Preconditions.checkNotNull (name);
        this.index = WorkerScheduler.getTaskIndexCounter ().getAndIncrement ();
        this.name = name;
		this.highPriority = isHighPriority;
		if (index == Long.MAX_VALUE) {
			executor.services.getLogger().error().log("Tasks index overflow");
		}
	}

	@Override
	public final int compareTo(@NonNull Object otherObj) {
		PrioritizedFutureTask other = (PrioritizedFutureTask) otherObj;
		// Priority is compared before index, so a high-priority task created later still sorts
		// ahead of a normal one created earlier.
		if (this.highPriority != other.highPriority) {
			return this.highPriority ? -1 : 1;
		} else if (this.index < other.index) {
			return -1;
		} else if (this.index > other.index) {
			return 1;
		} else {
			executor.services.getLogger().warning().logValue("Two tasks share the same index. index", this.index);
			return 0;
		}
	}

	@Override
	public final void setException(Throwable exception) {
		// The task name is logged with the throwable before the future records it, so the failure
		// is reported even if get is never called.
		executor.services.getLogger().error().logValue(this.name, exception);
		super.setException(exception);
	}
}
