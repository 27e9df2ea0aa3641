/*
 * Exception that carries only a message, passed unchanged to BaseException.
 */
package unnamed;

public class MeasurementException extends BaseException {
    public MeasurementException(String msg) {
        super(msg);
    }
}
