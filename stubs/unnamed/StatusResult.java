package unnamed;

/** Stand-in for a Play services call status; only the members the copies in unnamed use. */
public class StatusResult {
}
