package unnamed;

import android.os.Bundle;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that creates the delegate; only the members the copies in unnamed use. */
public final class CreateAction implements PendingAction {
    public final Bundle bundle;

    public CreateAction(LifecycleDelegate owner, Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        delegate.onCreate(bundle);
    }
}
