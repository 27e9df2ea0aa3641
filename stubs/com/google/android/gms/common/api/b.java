/*
 * Unlike GoogleApi, whose constructor keeps the context, api and options, this one ignores them.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for GoogleApi under the short name of a play-services-base build that no served
 * artifact holds (b.a = Settings, b.a.c = its defaults). No Play services run here, so a call
 * fails with API_NOT_CONNECTED.
 */
public abstract class b<O> {
    public b(Context context, com.google.android.gms.common.api.a<O> api, O options, a settings) {
    }

    public <T> Task<T> c(Object call) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }

    public static final class a {
        public static final a c = new a();
    }
}
