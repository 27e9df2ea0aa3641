package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Receives values of type {@code S}.
 *
 * @param <S> type of the delivered value
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class ValueListener<S> {
    /**
     * Called with each delivered value.
     *
     * @param newValue the new value
     */
    public abstract void onValue(@NonNull S newValue);

    /**
     * Called before values arrive; subclasses override it only when they need setup.
     */
    public void onStart() {
        // Default implementation is a no-op.
    }
}
