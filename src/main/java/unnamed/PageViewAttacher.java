/*
 * Rebuilds a container's content whenever page state changes. onStateChanged clears the
 * FrameLayout, then inserts a new view created by the lifecycle delegate of the stored viewModel,
 * using the inflater, parent and saved state captured at construction.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class PageViewAttacher implements PageViewListener {

    public final LifecycleDelegate viewModel;

    public final FrameLayout container;

    public final LayoutInflater inflater;

    public final ViewGroup parent;

    public final Bundle savedState;

    public PageViewAttacher(LifecycleDelegate viewModel, FrameLayout container, LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        this.viewModel = viewModel;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.savedState = savedState;
    }

    @Override
    public final int getViewType() {
        // A fixed view type reported to PageViewListener callers.
        return 2;
    }

    @Override
    public final void onStateChanged(PageViewState pageViewState) {
        // Clearing first leaves the container with only the newly created view; without it, each
        // state change would add another view on top.
        container.removeAllViews();

        var lifecycleDelegate = LifecycleDelegate.getDelegateOf(viewModel);
        var view = lifecycleDelegate.onCreateView(inflater, parent, savedState);

        container.addView(view);
    }
}
