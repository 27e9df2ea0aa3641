/*
 * Calls a function repeatedly and lets a retry strategy derive the next input from the last input
 * and result. It stops when the strategy returns null or the attempt budget runs out, and returns
 * the last result.
 */
package unnamed;

import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;

public final class Retry {

    public static <TInput, TResult, TException extends Throwable> TResult retry(
            int maxAttempts,
            TInput initialInput,
            Function<TInput, TResult, TException> function,
            RetryStrategy<TInput, TResult> retryPolicy
    ) throws TException {
        // A budget below 1 still makes exactly one call and never consults the strategy.
        if (maxAttempts < 1) {
            return function.apply(initialInput);
        }
        TResult result = null;
        TInput input = initialInput;

        while (true) {
            result = function.apply(input);
            input = retryPolicy.shouldRetry(input, result);
            // For example, maxAttempts 3 with a strategy that always retries gives three calls;
            // the strategy is also asked after the final call.
            if (input == null || --maxAttempts < 1) {
                break;
            }
        }

        return result;
    }
}
