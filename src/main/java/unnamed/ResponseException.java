/*
 * ApiError subtype carrying only a message, passed unchanged to the parent.
 */
package unnamed;

public class ResponseException extends ApiError {

    /**
     * Constructor
     * @param message error message
     */
    public ResponseException(String message) {
        super(message);
    }
}
