package unnamed;

import android.os.IInterface;

/** Stand-in for the ISignInCallbacks binder interface; only the members the copies in unnamed use. */
public interface SignInCallbacks extends IInterface {
}
