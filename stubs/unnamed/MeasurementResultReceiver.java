package unnamed;

import android.os.Bundle;

/** Stand-in for the measurement result receiver binder interface; only the members the copies in unnamed use. */
public interface MeasurementResultReceiver {
    void receive(Bundle result);
}
