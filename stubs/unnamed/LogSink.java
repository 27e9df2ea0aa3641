package unnamed;

/** Stand-in for the persisted measurement log that LogErrorTask writes entries to; only the members the copies in unnamed use. */
public interface LogSink {
    void write(String entry, long count);
}
