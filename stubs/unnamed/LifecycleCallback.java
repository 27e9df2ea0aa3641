package unnamed;

/** Stand-in for OnDelegateCreatedListener as LifecycleDelegate names it; only the members the copies in unnamed use. */
public interface LifecycleCallback<T extends LifecycleProvider> {
}
