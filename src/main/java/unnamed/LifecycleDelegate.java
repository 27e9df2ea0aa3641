/*
 * Defers lifecycle calls to a provider that may not exist yet. While delegate is null, each
 * forwarded step becomes a PendingAction in a queue and initialize is invoked; once a delegate is
 * present, steps are applied to it at once. Saved-state bundles given before then are merged into
 * savedState. Without a delegate, pause, stop and destroy drop queued steps from the tail instead
 * of forwarding, and onCreateView shows a Play services error view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public abstract class LifecycleDelegate<T extends LifecycleProvider> {

    /**
     * Null until set through setDelegateOf; every lifecycle method branches on it.
     */
    public T delegate;
    /**
     * Created lazily on the first queued action, so it stays null until then.
     */
    public LinkedList<PendingAction> pendingActions;
    @Nullable
    public Bundle savedState;
    /**
     * The one callback instance passed to initialize on every queued action.
     */
    public final LifecycleCallback<T> lifecycleCallback = new DelegateCallback(this);

    /**
     * Called after each queued action while no delegate exists, so it may run many times before a
     * delegate arrives.
     */
    public abstract void initialize(@NonNull LifecycleCallback<T> lifecycleCallback);

    @NonNull
    public T getDelegate() {
        return this.delegate;
    }

    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The frame is returned at once; CreateViewAction fills it when applied to a delegate.
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        queueAction(bundle, new CreateViewAction(this, frame, inflater, container, bundle));
        // If the delegate is still null after queueAction ran initialize, the error UI is built
        // into the same frame.
        if (delegate == null) {
            showPlayServicesError(frame);
        }
        return frame;
    }

    public void showPlayServicesError(@NonNull FrameLayout layout) {
        buildErrorView(layout);
    }

    public void onCreate(@Nullable Bundle bundle) {
        this.queueAction(bundle, new CreateAction(this, bundle));
    }

    public void onActivityCreated(@NonNull Activity activity, @NonNull Bundle options, @Nullable Bundle savedInstanceState) {
        this.queueAction(savedInstanceState, new ActivityCreatedAction(this, activity, options, savedInstanceState));
    }

    public void onLowMemory() {
        if (this.delegate != null) {
            this.delegate.onLowMemory();
        }

    }

    public void onStart() {
        queueAction(null, new StartAction(this));
    }

    public void onResume() {
        if (this.delegate != null) {
            this.delegate.onResume();
        } else {
            // Without a delegate, the resume waits with the steps queued before it.
            this.queueAction(null, new ResumeAction(this));
        }

    }

    public void onPause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else {
            this.unwindTo(5);
        }

    }

    public void onDestroyView() {
        queueAction(null, new DestroyViewAction(this));
    }

    public void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            this.unwindTo(1);
        }

    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(outState);
        } else if (this.savedState != null) {
            outState.putAll(this.savedState);
        }

    }

    public void onStop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        } else {
            unwindTo(4);
        }

    }

    public final void unwindTo(int lifecycleState) {
        // Removes actions from the tail while their level is at least the given state and stops at
        // the first lower one. Example: levels 1, 2, 5 unwound to 4 leave 1, 2; levels 1, 5, 2
        // unwound to 4 remove nothing.
        while(!this.pendingActions.isEmpty() && this.pendingActions.getLast().getLevel() >= lifecycleState) {
            this.pendingActions.removeLast();
        }

    }

    public final void queueAction(@Nullable Bundle bundle, PendingAction pendingAction) {
        if (this.delegate != null) {
            // With a delegate the action runs immediately and the bundle is ignored.
            pendingAction.apply(this.delegate);
        } else {
            if (this.pendingActions == null) {
                this.pendingActions = new LinkedList();
            }

            this.pendingActions.add(pendingAction);
            if (bundle != null) {
                if (this.savedState == null) {
                    // The first bundle is cloned so later changes to the caller's bundle do not
                    // alter it; later bundles are merged, newer values replacing equal keys.
                    this.savedState = (Bundle)bundle.clone();
                } else {
                    this.savedState.putAll(bundle);
                }
            }

            this.initialize(this.lifecycleCallback);
        }

    }

    /**
     * Static accessors give other classes of the package access to the delegate, the queue and the
     * saved state.
     */
    public static LifecycleProvider getDelegateOf(LifecycleDelegate delegate) {
        return delegate.delegate;
    }

    public static LinkedList getPendingOf(LifecycleDelegate delegate) {
        return delegate.pendingActions;
    }

    public static void setDelegateOf(LifecycleDelegate delegate, LifecycleProvider lifecycleProvider) {
        delegate.delegate = lifecycleProvider;
    }

    public static void clearSavedStateOf(LifecycleDelegate lifecycleDelegate, Bundle bundle) {
        lifecycleDelegate.savedState = null;
    }

    /**
     * Builds a vertical LinearLayout with the error text for the current Play services status; -2
     * is WRAP_CONTENT for each view.
     */
    public static void buildErrorView(@NonNull FrameLayout parent) {
        final GoogleApiAvailabilityLight playServices = GoogleApiAvailabilityLight.getInstance();
        Context context = parent.getContext();
        int availability = playServices.isGooglePlayServicesAvailable(context);
        String errorString = ErrorText.getErrorString(context, availability);
        String actionString = ErrorText.getActionString(context, availability);
        final LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        parent.addView(layout);
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(errorString);
        layout.addView(textView);
        final Intent intent = playServices.getErrorResolutionIntent(context, availability, null);

        // A button with the action text is added only when Play services offers a resolution
        // intent; ErrorClickListener receives the context and that intent.
        if (intent != null) {
            Button button = new Button(context);
            button.setId(android.R.id.button1);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(actionString);
            layout.addView(button);
            button.setOnClickListener(new ErrorClickListener(context, intent));
        }

    }
}
