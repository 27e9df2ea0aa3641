/*
 * Runs a measurement task that reports an activity resume to the measurement service. The activity
 * is wrapped with ObjectWrapper and sent along with the elapsedTime kept by the superclass.
 */
package unnamed;

import android.app.Activity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ActivityResumeTask extends MeasurementTask {
    public final Activity activity;
    public final ActivityCallbacks owner;

    /**
     * The task is built on the client that callbacks holds, with true passed to the superclass;
     * owner is kept so execute can reach that client again.
     */
    public ActivityResumeTask (ActivityCallbacks callbacks , Activity activity) {
        super (callbacks.client , true);
        this.owner = callbacks;
        this.activity = activity;
    }

    @Override
    public void execute () {
        // Preconditions.checkNotNull throws NullPointerException when no service is available, so
        // the call fails loudly instead of being dropped.
        Preconditions.checkNotNull (MeasurementClient.getService (owner.client)).onActivityResumed (ObjectWrapper.wrap (activity) , elapsedTime);
    }
}
