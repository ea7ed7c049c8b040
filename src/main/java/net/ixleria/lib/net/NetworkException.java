package net.ixleria.lib.net;

/**
 * A failed network request: an HTTP status other than 200, or the I/O error behind it.
 */
public class NetworkException extends Exception {

    private int mStatusCode;

    /** No cause is set here, so a caller may still call initCause once. */
    public NetworkException() {
        super();
    }

    public NetworkException(int statusCode) {
        super();
        mStatusCode = statusCode;
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    /** Names the status code, when one is set, so that printStackTrace shows it. */
    @Override
    public String getMessage() {
        // 0 means no status was set. The message then falls back to Throwable's, which for the
        // cause constructor is cause.toString().
        return mStatusCode != 0 ? "status code " + mStatusCode : super.getMessage();
    }
}
