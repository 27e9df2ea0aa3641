package unnamed;

/** Stand-in for the DeferredLifecycleHelper listener (nothing here creates a delegate to hand it); only the members the copies in unnamed use. */
public final class DelegateCallback<T extends LifecycleProvider> implements LifecycleCallback<T> {
    public DelegateCallback(LifecycleDelegate owner) {
    }
}
