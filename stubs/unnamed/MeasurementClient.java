package unnamed;

import android.os.Bundle;
import com.google.android.gms.dynamic.IObjectWrapper;

/** Stand-in for the measurement SDK client that holds the connected measurement service (obfuscated in play-services-measurement-sdk-api); only the members the copies in unnamed use. */
public class MeasurementClient {
    public Service service;

    public static Service getService(MeasurementClient client) {
        return client.service;
    }

    public static Service serviceOf(MeasurementClient client) {
        return client.service;
    }

    public interface Service {
        void onActivityResumed(IObjectWrapper activity, long elapsedTime);
        void setUserId(String userId, long timestamp);
        void getTestFlag(MeasurementResultReceiver receiver, int flag);
        void registerOnMeasurementEventListener(MeasurementEventListenerProxy listener);
        void endAdUnitExposure(String adUnitId, long timestamp);
        void setDefaultEventParameters(Bundle parameters);
        void logHealthData(int level, String message, IObjectWrapper first, IObjectWrapper second, IObjectWrapper third);
    }
}
