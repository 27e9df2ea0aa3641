package unnamed;

import androidx.annotation.WorkerThread;

public abstract class BaseInitializer extends HostedComponent {

    public boolean initialized;

    public BaseInitializer(ComponentHost componentHost) {
        super(componentHost);
        // Every initializer registers itself with its host on construction, before any
        // initialization.
        host.registerComponent();
    }

    /**
     * Performs data initialization work.
     *
     * @see #requireInitialized()
     * @see #isInitialized()
     */
    @WorkerThread
    public void onInitialize() {
        // no-op
    }

    /**
     * Whether initialization shouldn't be run eagerly.
     * <p />
     * Deferred initialization can be triggered manually via
     * {@link #initialize()}.
     */
    public abstract boolean isDeferred();

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks this component as initialized unless {@link #isDeferred()} is {@code true}.
     */
    public final void initializeIfNeeded() {
        // Called a second time, this throws even for a deferred component that never ran.
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // Deferred components stay uninitialized here and must later call initialize().
        if (isDeferred()) {
            return;
        }

        // The eager path notifies the host without calling onInitialize.
        host.onComponentInitialized();
        initialized = true;
    }

    /**
     * Initialize explicitly.
     * <p />
     * Used when {@link #isDeferred()} is {@code true}.
     */
    public final void initialize() {
        // Calling this after an eager initializeIfNeeded throws, so each component runs exactly
        // one path.
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }

        // The host is notified and the flag set only after onInitialize returns; if it throws,
        // neither happens, so a retry is possible.
        onInitialize();
        host.onComponentInitialized();
        initialized = true;
    }

    /**
     * Assert that initialization was performed.
     *
     * @throws IllegalStateException if not initialized
     */
    public final void requireInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
