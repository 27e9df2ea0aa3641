package unnamed;

/**
 * Holder for a {@link Runnable}.
 */
public final class RunnableHolder {

    /**
     * A mutable field, so the runnable can be assigned or replaced after the holder has been
     * shared.
     */
    public Runnable runnable;
}
