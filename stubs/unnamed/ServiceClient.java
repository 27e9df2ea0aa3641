/*
 * Declares a GmsClient-like base whose constructor ignores every argument, while GmsClient keeps
 * its context, looper, settings and callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/** Stand-in for GmsClient as the telemetry client copy names its members; only the members the copies in unnamed use. */
public abstract class ServiceClient extends com.google.android.gms.common.api.a.f {
    public ServiceClient(Context context, Looper looper, int serviceId, ClientSettings settings,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
    }

    public abstract IInterface asInterface(IBinder service);

    public abstract Bundle getExtraArgs();

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract boolean usesClientTelemetry();

    public abstract int getMinApkVersion();

    public abstract Feature[] getApiFeatures();
}
