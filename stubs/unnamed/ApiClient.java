package unnamed;

/** Stand-in for a Play services API client with its result handler interface; only the members the copies in unnamed use. */
public class ApiClient {
    public interface ResultHandler {
        void handle(StatusResponse response);
    }
}
