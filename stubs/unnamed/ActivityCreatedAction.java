package unnamed;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that inflates the delegate; only the members the copies in unnamed use. */
public final class ActivityCreatedAction implements PendingAction {
    public final Activity activity;
    public final Bundle options;
    public final Bundle savedInstanceState;

    public ActivityCreatedAction(LifecycleDelegate owner, Activity activity, Bundle options, Bundle savedInstanceState) {
        this.activity = activity;
        this.options = options;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        delegate.onInflate(activity, options, savedInstanceState);
    }
}
