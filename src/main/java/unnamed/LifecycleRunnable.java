/*
 * Brings a lifecycle callback that is added late up to the state its host fragment has already
 * reached. Run once, it calls the callback's steps in order up to that state.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class LifecycleRunnable implements Runnable {
    public final LifecycleCallback callback;
    public final String key;
    public final LifecycleFragment fragment;

    public LifecycleRunnable(LifecycleFragment fragment, LifecycleCallback callback, String key) {
        this.fragment = fragment;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        Bundle savedState;
        // Used when the fragment holds no saved state, so onCreate then receives null.
        Bundle noState = null;
        // Worked case: with state 3, onCreate, onStart and onResume run, and onStop and onDestroy
        // are skipped.
        if (LifecycleFragment.getLifecycleState(this.fragment) > 0) {
            LifecycleCallback target = this.callback;
            savedState = noState;
            if (LifecycleFragment.getSavedState(this.fragment) != null)
                savedState = LifecycleFragment.getSavedState(this.fragment).getBundle(this.key);
            target.onCreate(savedState);
        }
        if (LifecycleFragment.getLifecycleState(this.fragment) >= 2)
            this.callback.onStart();
        if (LifecycleFragment.getLifecycleState(this.fragment) >= 3)
            this.callback.onResume();
        if (LifecycleFragment.getLifecycleState(this.fragment) >= 4)
            this.callback.onStop();
        if (LifecycleFragment.getLifecycleState(this.fragment) >= 5)
            this.callback.onDestroy();
    }
}
