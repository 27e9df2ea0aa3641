package unnamed;

/** Stand-in for the persisted measurement log state: initialized or not, and its sink; only the members the copies in unnamed use. */
public class LoggerState {
    public boolean initialized;
    public LogSink sink;

    public boolean isInitialized() {
        return initialized;
    }
}
