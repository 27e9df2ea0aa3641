package unnamed;

import android.os.IBinder;

/** Stand-in for the binder proxy of IGoogleCertificatesApi; only the members the copies in unnamed use. */
public class GoogleCertificatesApi extends BaseProxy implements CertificatesApi {
    public GoogleCertificatesApi(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }
}
