package unnamed;

/** Stand-in for a lifecycle call queued until the delegate exists, with the lifecycle level it belongs to; only the members the copies in unnamed use. */
public interface PendingAction {
    int getLevel();

    void apply(LifecycleProvider delegate);
}
