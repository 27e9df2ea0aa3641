package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;

/** Stand-in for the sign-in client (obfuscated in play-services-base) that ConnectorBuilder builds; its options bundle carries the account of its settings; only the members the copies in unnamed use. */
public class ClientConstants extends com.google.android.gms.common.api.a.f {
    public static final int VALUE = 0;

    /**
     * Arguments are dropped; the Play services sign-in client stores settings and options.
     */
    public ClientConstants(Context context, Looper looper, boolean requiresSignIn, ClientSettings settings, Bundle options,
            com.google.android.gms.common.api.c.a callbacks, com.google.android.gms.common.api.c.b listener) {
    }

    public static Bundle optionsFromSettings(ClientSettings settings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", settings.getAccount());
        return bundle;
    }
}
