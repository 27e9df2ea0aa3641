package unnamed;

/** Stand-in for the generated builders' constructor marker; only the members the copies in unnamed use. */
public final class BuilderMarker {
}
