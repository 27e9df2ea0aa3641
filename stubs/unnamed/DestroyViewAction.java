package unnamed;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that destroys the delegate's view; only the members the copies in unnamed use. */
public final class DestroyViewAction implements PendingAction {
    public DestroyViewAction(LifecycleDelegate owner) {
    }

    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        delegate.onDestroyView();
    }
}
