/*
 * Builder hook that receives context, looper, settings, options and connection listeners for an
 * API client.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;

public final class PlaceholderClientBuilder extends com.google.android.gms.common.api.a.a_2 {
    @Override
    public final com.google.android.gms.common.api.a.f b(Context context, 
            Looper looper, ClientSettings settings, 
            Object options, 
            com.google.android.gms.common.api.c.a connectionCallbacks, 
            com.google.android.gms.common.api.c.b connectionFailedListener) {
          // Throws ClassCastException unless the options are a SignInOptions.
          SignInOptions signInOptions = (SignInOptions) options;
          int code = ClientConstants.VALUE;
            throw null;
    }
}
