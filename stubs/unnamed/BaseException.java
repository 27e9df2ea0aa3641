package unnamed;

/** Stand-in for the measurement exception base; only the members the copies in unnamed use. */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
