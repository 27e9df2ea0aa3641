/*
 * Binder stub base for the certificates API; asInterface turns an IBinder into a CertificatesApi.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesApiStub extends BinderStub implements CertificatesApi {
    protected GoogleCertificatesApiStub() {
        super(null);
    }

    public static CertificatesApi asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // A binder in the same process returns its local implementation directly; otherwise a
        // GoogleCertificatesApi proxy wraps the remote binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (queryLocalInterface instanceof CertificatesApi) {
            return (CertificatesApi) queryLocalInterface;
        }
        return new GoogleCertificatesApi(iBinder);
    }
}
