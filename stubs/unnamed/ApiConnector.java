package unnamed;

/** Stand-in for the API connector an ApiClientRegistration ties to its client; only the members the copies in unnamed use. */
public class ApiConnector {
}
