package unnamed;

import android.os.Bundle;
import com.google.android.gms.measurement.internal.zzat;

/** Stand-in for the measurement service that owns the engine ErrorEventTask logs through; only the members the copies in unnamed use. */
public class MeasurementOwner {
    public Engine engine;

    public interface Engine {
        Utils getUtils();

        Clock getClock();

        void handleEvent(zzat event, String origin);
    }

    public interface Utils {
        zzat createEvent(String origin, String name, Bundle params, String source, long time, boolean sanitize, boolean checkOrigin);
    }
}
