package unnamed;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that resumes the delegate; only the members the copies in unnamed use. */
public final class ResumeAction implements PendingAction {
    public ResumeAction(LifecycleDelegate owner) {
    }

    @Override
    public int getLevel() {
        return 5;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        delegate.onResume();
    }
}
