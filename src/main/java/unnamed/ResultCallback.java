/*
 * Wraps each status result in a new StatusResponse and passes it to the stored ResultHandler.
 */
package unnamed;

public final class ResultCallback extends StatusCallbackBase {
    public final ApiClient.ResultHandler callback;

    public ResultCallback (ApiClient googleApi , ApiClient.ResultHandler handler) {
        this.callback = handler;
    }

    @Override
    public final void onResult (StatusResult status) {
        this.callback.handle (new StatusResponse (status));
    }
}
