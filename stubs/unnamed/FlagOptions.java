package unnamed;

/** Stand-in for the options argument of a measurement flag definition; only the members the copies in unnamed use. */
public class FlagOptions {
}
