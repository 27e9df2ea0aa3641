/*
 * Builds the client for this API. It casts the options to ClientOptions, then creates a
 * ClientConstants from the context, looper, callbacks and listener, with options derived from the
 * client settings.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import com.google.android.gms.common.internal.ClientSettings;

public final class ConnectorBuilder extends com.google.android.gms.common.api.a.a_2 {
   @Override
   public final com.google.android.gms.common.api.a.f b(Context context, Looper looper, ClientSettings settings, Object options,
         com.google.android.gms.common.api.c.a callbacks, com.google.android.gms.common.api.c.b listener) {
      // Fails early when the options are of another type
      ClientOptions clientOptions = (ClientOptions)options;
      return new ClientConstants(context, looper, true, settings, ClientConstants.optionsFromSettings(settings), callbacks, listener);
   }
}
