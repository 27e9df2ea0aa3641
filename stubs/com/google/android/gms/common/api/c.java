/*
 * Declares no members, while GoogleApiClient declares connect, disconnect and other abstract
 * methods.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Stand-in for GoogleApiClient under the short name of a play-services-base build that no
 * served artifact holds (c.a = ConnectionCallbacks, c.b = OnConnectionFailedListener).
 */
public abstract class c {
    public interface a extends ConnectionCallbacks {
    }

    public interface b extends OnConnectionFailedListener {
    }
}
