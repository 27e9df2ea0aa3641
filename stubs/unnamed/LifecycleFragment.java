package unnamed;

import android.os.Bundle;

/** Stand-in for the Play services lifecycle fragment: its lifecycle state and saved state; only the members the copies in unnamed use. */
public class LifecycleFragment {
    public int lifecycleState;
    public Bundle savedState;

    public static int getLifecycleState(LifecycleFragment fragment) {
        return fragment.lifecycleState;
    }

    public static Bundle getSavedState(LifecycleFragment fragment) {
        return fragment.savedState;
    }
}
