/*
 * Unlike the library's Api, whose constructor keeps the name, builder and key, this constructor
 * ignores all three.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Api under the short names of a play-services-base build that no served artifact
 * holds (a = Api, a.a_2 = AbstractClientBuilder, a.f = Client, a.g = ClientKey); only what the
 * copies in unnamed use.
 */
public final class a<O> {
    public <C extends f> a(String name, a_2<C, O> builder, g<C> key) {
    }

    public abstract static class a_2<T extends f, O> {
        public T a(Context context, Looper looper, ClientSettings settings, O options,
                ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

        public T b(Context context, Looper looper, ClientSettings settings, O options,
                c.a callbacks, c.b listener) {
            return a(context, looper, settings, options, callbacks, listener);
        }
    }

    public abstract static class f {
        public boolean o() {
            return false;
        }

        public Set<Scope> b() {
            return Collections.emptySet();
        }

        public void c(Object accountAccessor, Set<Scope> scopes) {
        }

        public void d(String reason) {
        }
    }

    public static final class g<C extends f> {
    }
}
