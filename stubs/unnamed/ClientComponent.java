package unnamed;

/** Stand-in for a message field type LocationClientApi returns; only the members the copies in unnamed use. */
public interface ClientComponent {
}
