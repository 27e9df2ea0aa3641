/*
 * Measurement task that sets the user ID on the measurement service when it executes, using the
 * timestamp kept by the superclass. A missing service makes Preconditions.checkNotNull throw
 * NullPointerException.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class SetUserIdTask extends MeasurementTask {
    public final String userId;
    public final MeasurementClient owner;

    public SetUserIdTask (MeasurementClient eventLoggerImplNew , String userId) {
        super (eventLoggerImplNew , true);
        this.owner = eventLoggerImplNew;
        this.userId = userId;
    }

    @Override
    public void execute () {
        Preconditions.checkNotNull (MeasurementClient.getService (owner)).setUserId (userId , timestamp);
    }
}
