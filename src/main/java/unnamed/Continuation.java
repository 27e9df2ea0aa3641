package unnamed;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;

/**
 * A continuation callback which is invoked with the result of a {@link ContinuationFn}.
 *
 * @param <TResult> the result type of the previous {@code ContinuationFn}.
 * @param <TContinuationResult> the result type returned by {@code then()}.
 */
public interface Continuation<TResult, TContinuationResult> {
    /**
     * Handles work to do after a {@link ContinuationFn} completes.
     *
     * @param task the previous task in the sequence.
     * @return a result for the next call in the sequence.
     * @throws Exception if the computation does not complete successfully.
     */
    TContinuationResult then(@NonNull Task<TResult> task)
            throws Exception;
}
