package unnamed;

/** Stand-in for the response handed to an ApiClient.ResultHandler, holding a status; only the members the copies in unnamed use. */
public class StatusResponse {
    public final StatusResult status;

    public StatusResponse(StatusResult status) {
        this.status = status;
    }
}
