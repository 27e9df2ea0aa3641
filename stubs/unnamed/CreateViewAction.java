package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for the queued lifecycle call of LifecycleDelegate that puts the delegate's view in the frame; only the members the copies in unnamed use. */
public final class CreateViewAction implements PendingAction {
    public final FrameLayout frame;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    public final Bundle bundle;

    public CreateViewAction(LifecycleDelegate owner, FrameLayout frame, LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.frame = frame;
        this.inflater = inflater;
        this.container = container;
        this.bundle = bundle;
    }

    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public void apply(LifecycleProvider delegate) {
        frame.removeAllViews();
        frame.addView(delegate.onCreateView(inflater, container, bundle));
    }
}
