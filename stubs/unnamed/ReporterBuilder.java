package unnamed;

/** Stand-in for the report sender builder ReporterFactory creates; only the members the copies in unnamed use. */
public class ReporterBuilder {
    public ReporterBuilder setLogListener(ReporterFactory.LogListener logListener) {
        return this;
    }
}
