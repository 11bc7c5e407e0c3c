// Stand-in for the host platform's class: an exception of the platform.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, String message) {
        super(message, cause);
    }
}
