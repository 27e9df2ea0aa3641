package unnamed;

/** Stand-in for the DeferredLifecycleHelper listener: it sets the created delegate and replays the queued actions on it; only the members the copies in unnamed use. */
public final class DelegateCallback<T extends LifecycleProvider> implements LifecycleCallback<T> {
    public final LifecycleDelegate owner;

    public DelegateCallback(LifecycleDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onDelegateCreated(T delegate) {
        LifecycleDelegate.setDelegateOf(owner, delegate);
        for (Object action : LifecycleDelegate.getPendingOf(owner)) {
            ((PendingAction) action).apply(delegate);
        }
        LifecycleDelegate.getPendingOf(owner).clear();
        LifecycleDelegate.clearSavedStateOf(owner, null);
    }
}
