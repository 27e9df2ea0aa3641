/*
 * Runs on the main thread and acts only while the callback's started flag is set. It then takes
 * the first matching response to the client's connection result: start GoogleApiActivity when h0
 * is true, call the availability helper's x when its b returns non-null, show a dialog when e0
 * equals 18, or else report the error.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.MainThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class ResolutionRunnable implements Runnable {

    public final ApiClientFailure apiClient;
    public final LifecycleCallback2 lifecycleCallback;

    @Override
    @MainThread
    public final void run() {
        // When started is false the run does nothing and the result is not acted on.
        if (lifecycleCallback.started) {
            ConnectionResult result = apiClient.getConnectionResult();
            if (result.h0()) {
                LifecycleCallback callback = lifecycleCallback;
                // g0 must be non-null or Checks.checkNotNull rejects it; the activity is started
                // with request code 1.
                callback.i.startActivityForResult(GoogleApiActivity.a(callback.b(), Checks.checkNotNull(result.g0()), apiClient.getClientKey(), false), 1);
            } else if (lifecycleCallback.availability.b(lifecycleCallback.b(), result.e0(), null) != null) {
                lifecycleCallback.availability.x(lifecycleCallback.b(), lifecycleCallback.i, result.e0(), 2, lifecycleCallback);
            } else if (result.e0() == 18) {
                Dialog dialog = lifecycleCallback.availability.s(lifecycleCallback.b(), lifecycleCallback);
                // The dialog and this runnable are handed to ResolutionDialogCallback, which t
                // receives along with the application context.
                lifecycleCallback.availability.t(lifecycleCallback.b().getApplicationContext(), new ResolutionDialogCallback(this, dialog));
            } else {
                // Fallback when no branch above matched.
                LifecycleCallback2.reportError(lifecycleCallback, result, apiClient.getClientKey());
            }
        }
    }

    public ResolutionRunnable(LifecycleCallback2 lifecycleCallback, ApiClientFailure apiClient) {
        this.lifecycleCallback = lifecycleCallback;
        this.apiClient = apiClient;
    }
}
