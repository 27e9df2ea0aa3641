package unnamed;

/** Stand-in for the network checker base: its context host, checked once initialized; only the members the copies in unnamed use. */
public abstract class BaseNetworkChecker {
    public final NetworkContext host;
    public boolean initialized = true;

    public BaseNetworkChecker(NetworkContext host) {
        this.host = host;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public abstract boolean isNetworkRequired();
}
