package unnamed;

public final class Retry {

    public static <TInput, TResult, TException extends Throwable> TResult retry(
            int maxAttempts,
            TInput initialInput,
            ThrowingFunction<TInput, TResult, TException> function,
            RetryPolicy<TInput, TResult> retryPolicy
    ) throws TException {
        if (maxAttempts < 1) {
            return function.apply(initialInput);
        }
        TResult result = null;
        TInput input = initialInput;

        while (true) {
            result = function.apply(input);
            input = retryPolicy.next(input, result);
            if (input == null || --maxAttempts < 1) {
                break;
            }
        }

        return result;
    }
}
