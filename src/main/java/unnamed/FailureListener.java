package unnamed;

import androidx.annotation.NonNull;

/**
 * Callback invoked with the exception when an operation fails.
 */
public interface FailureListener {
    /**
     * @param exception The exception that caused the error.
     */
    void onFailure(@NonNull Exception exception);
}
