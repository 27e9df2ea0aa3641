package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Stand-in for the continueWithTask completion source: it completes with the outcome of the continuation task; only the members the copies in unnamed use. */
public class TaskSource implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    public SuccessContinuation<Object, Object> continuation;
    public final TaskCompletionSource<Object> completion = new TaskCompletionSource<>();

    public static SuccessContinuation<Object, Object> getContinuation(TaskSource source) {
        return source.continuation;
    }

    public void setException(Exception exception) {
        completion.trySetException(exception);
    }

    public void setCancelled() {
    }

    /**
     * Unlike Play services continueWithTask, the continuation is never run here; the incoming
     * result completes the task as is.
     */
    @Override
    public void onSuccess(Object result) {
        completion.trySetResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        setException(exception);
    }

    @Override
    public void onCanceled() {
        setCancelled();
    }
}
