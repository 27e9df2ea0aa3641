package unnamed;

/** Stand-in for the response handed to an ApiClient.ResultHandler; only the members the copies in unnamed use. */
public class StatusResponse {
    public StatusResponse(StatusResult status) {
    }
}
