package unnamed;

/** Stand-in for the report sender builder ReporterFactory creates; only the members the copies in unnamed use. */
public class ReporterBuilder {
    public ReporterFactory.LogListener logListener;

    public ReporterBuilder setLogListener(ReporterFactory.LogListener logListener) {
        this.logListener = logListener;
        return this;
    }
}
