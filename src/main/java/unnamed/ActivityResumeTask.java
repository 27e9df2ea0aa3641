package unnamed;

import android.app.Activity;

public final class ActivityResumeTask extends MeasurementTask {
    public final Activity activity;
    public final ActivityCallbacks owner;

    public ActivityResumeTask (ActivityCallbacks callbacks , Activity activity) {
        super (callbacks.client , true);
        this.owner = callbacks;
        this.activity = activity;
    }

    @Override
    public void execute () {
        Checks.checkNotNull (MeasurementClient.getService (owner.client)).onActivityResumed (ObjectWrapperFactory.wrap (activity) , elapsedTime);
    }
}
