package unnamed;

import android.os.IInterface;

/** Stand-in for the IGoogleCertificatesApi binder interface; only the members the copies in unnamed use. */
public interface CertificatesApi extends IInterface {
}
