package unnamed;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that starts the delegate; only the members the copies in unnamed use. */
public final class StartAction implements PendingAction {
    public StartAction(LifecycleDelegate owner) {
    }

    @Override
    public int getLevel() {
        return 4;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        delegate.onStart();
    }
}
