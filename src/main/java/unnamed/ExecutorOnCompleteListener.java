/*
 * Forwards task completion to a wrapped listener through a chosen executor. onComplete checks
 * under lock that the listener is still set and, if so, submits a CompletionRunnable holding this
 * object and the task. The static getters let that runnable reach the listener and the lock.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ExecutorOnCompleteListener<TResult> implements OnCompleteListener<TResult> {
	public final Executor executor;
	@Nullable
	@GuardedBy("mLock")
	public OnCompleteListener<TResult> listener;
	public final Object lock = new Object();
	
	public ExecutorOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
		this.executor = executor;
		this.listener = listener;
	}
	
	@Override
	public final void onComplete(@NonNull Task<TResult> task) {
		// Only the null check runs under the lock, and the executor call happens after the lock is
		// released.
		synchronized (this.lock) {
			if (this.listener == null) {
				return;
			}
		}
		
		this.executor.execute(new CompletionRunnable(this, task));
	}
	
	public static OnCompleteListener getListener(ExecutorOnCompleteListener owner) {
		return owner.listener;
	}
	
	public static Object getLock(ExecutorOnCompleteListener owner) {
		return owner.lock;
	}
}
