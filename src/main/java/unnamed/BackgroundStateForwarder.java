/*
 * Listens for background-state changes and sends each one to the owning ServiceHandler's handler
 * as a message with what code 1 and the flag boxed as a Boolean object.
 */
package unnamed;

/**
 * Forwards background state changes to the owner's handler.
 */

public final class BackgroundStateForwarder implements BackgroundMonitor.BackgroundListener {
    public final ServiceHandler owner;

    public BackgroundStateForwarder(ServiceHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onBackgroundStateChanged(boolean isBackground) {
        ServiceHandler svcHandler = owner;
        // The same handler both builds the message with obtainMessage and queues it, so the change
        // is delivered through that handler's queue, not handled directly in this callback.
        ServiceHandler.getHandler(svcHandler).sendMessage(ServiceHandler.getHandler(svcHandler).obtainMessage(1, Boolean.valueOf(isBackground)));
    }
}
