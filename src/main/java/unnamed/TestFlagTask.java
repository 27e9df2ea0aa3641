/*
 * Measurement task that asks the measurement service for the test flag chosen by flag and has the
 * answer sent to target.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class TestFlagTask extends MeasurementTask {
    public final int flag;
    public final MeasurementResultReceiver target;
    public final MeasurementClient owner;

    public TestFlagTask (MeasurementClient eventLoggerImplNew , MeasurementResultReceiver receiver , int j) {
        super (eventLoggerImplNew , true);
        this.owner = eventLoggerImplNew;
        this.target = receiver;
        this.flag = j;
    }

    @Override
    public void execute () {
        Preconditions.checkNotNull (MeasurementClient.getService (owner)).getTestFlag (target , flag);
    }

    @Override
    public final void onFailure () {
        // On failure the receiver is given null, so it still receives an answer when the service
        // call does not happen.
        target.receive (null);
    }
}
