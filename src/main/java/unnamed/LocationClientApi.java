/*
 * Message type exposing a request, two client components, a version and a settable listener.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzix;

public interface LocationClientApi extends MessageLite {
    zzix getRequest();

    ClientComponent getSettings();

    ClientComponent getCallbacks();

    void setListener(com.google.android.gms.internal.measurement.d listener);

    int getVersion();
}
