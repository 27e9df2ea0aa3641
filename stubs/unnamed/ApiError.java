package unnamed;

/** Stand-in for the base ResponseException and VCardFormat extend, carrying a message; only the members the copies in unnamed use. */
public class ApiError extends Exception {
    public ApiError(String message) {
        super(message);
    }
}
